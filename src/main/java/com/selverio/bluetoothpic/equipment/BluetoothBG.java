/*
 * Reads a blood glucose meter over the serial-port base class with the tag "BG:HC-601B". It maps
 * received text to a BG and passes JSON strings to OnBGBack.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

import com.selverio.bluetoothpic.model.BG;

/**
 * 经典蓝牙血糖仪（HC-601B）
 */
public class BluetoothBG extends SppDriver {

	public interface OnBGBack {
		void onBlueToothBGBack(String json);
	}

	private final OnBGBack callback;

	public BluetoothBG(Context context, OnBGBack callback, String name, String mac) {
		super(context, name, mac, "BG:HC-601B");
		this.callback = callback;
	}

	public void onBGCreate() {
		start();
	}

	public void onBGDestroy() {
		stop();
	}

	@Override
	Object parse(String text) {
		// Text without the glucose keyword yields null. Otherwise only value index 0 is used, as
		// the glucose value.
		if (!text.contains("血糖")) {
			return null;
		}
		BG bg = new BG();
		bg.setBg(value(text, 0));
		return bg;
	}

	@Override
	void deliver(String json) {
		if (callback != null) {
			callback.onBlueToothBGBack(json);
		}
	}
}
