/*
 * Specialises SppDriver for a pulse oximeter using the "SPO2" frame key. Decoded text that carries
 * the saturation label becomes an Spo2 reading, and each status or reading JSON goes to the
 * optional callback.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

import com.selverio.bluetoothpic.model.Spo2;

/**
 * 经典蓝牙指夹血氧仪（HC-801B）
 */
public class BluetoothSpo2 extends SppDriver {

	public interface OnSpo2Back {
		void onBlueToothSpo2Back(String json);
	}

	private final OnSpo2Back callback;

	public BluetoothSpo2(Context context, OnSpo2Back callback, String name, String mac) {
		super(context, name, mac, "SPO2");
		this.callback = callback;
	}

	public void onSpo2Create() {
		start();
	}

	public void onSpo2Destroy() {
		stop();
	}

	@Override
	Object parse(String text) {
		// Text without the saturation label yields no reading, so SppDriver delivers nothing for
		// it.
		if (!text.contains("血氧")) {
			return null;
		}
		Spo2 spo2 = new Spo2();
		// For "血氧:97,脉率:72", item 0 gives spo2 "97" and item 1 gives pulse "72".
		spo2.setSpo2(value(text, 0));
		spo2.setPulse(value(text, 1));
		return spo2;
	}

	@Override
	void deliver(String json) {
		if (callback != null) {
			callback.onBlueToothSpo2Back(json);
		}
	}
}
