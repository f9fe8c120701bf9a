/*
 * Reads a body-fat scale over the serial-port base class with the tag "FAT:HC-301B". Unlike the
 * other readers, it treats received text as JSON and maps it onto HC.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

import com.google.gson.Gson;
import com.selverio.bluetoothpic.model.HC;

/**
 * 经典蓝牙体脂秤（HC-301B）
 */
public class BluetoothHC extends SppDriver {

	public interface OnHCBack {
		void onBlueToothHCBack(String json);
	}

	private final OnHCBack callback;

	public BluetoothHC(Context context, OnHCBack callback, String name, String mac) {
		super(context, name, mac, "FAT:HC-301B");
		this.callback = callback;
	}

	public void onHCCreate() {
		start();
	}

	public void onHCDestroy() {
		stop();
	}

	@Override
	Object parse(String text) {
		// Gson fills the HC fields whose keys match and throws JsonSyntaxException on malformed
		// text. Empty text gives null.
		return new Gson().fromJson(text, HC.class);
	}

	@Override
	void deliver(String json) {
		if (callback != null) {
			callback.onBlueToothHCBack(json);
		}
	}
}
