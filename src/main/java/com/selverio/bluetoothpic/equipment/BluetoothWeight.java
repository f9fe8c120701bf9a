/*
 * Wraps BleDriver for a weight scale: bluetoothWeight starts the driver, onWeightDestroy stops it,
 * and JSON handed to the override goes to the optional callback.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 体重秤
 */
public class BluetoothWeight extends BleDriver {

	public interface OnWeightBack {
		void onBlueToothWeightBack(String json);
	}

	private final OnWeightBack callback;

	public BluetoothWeight(Context context, OnWeightBack callback, String name, String mac) {
		super(context, 4);
		this.callback = callback;
	}

	public void bluetoothWeight() {
		start();
	}

	public void onWeightDestroy() {
		stop();
	}

	@Override
	public void onBleBPDataBack(String json) {
		if (callback != null) {
			callback.onBlueToothWeightBack(json);
		}
	}
}
