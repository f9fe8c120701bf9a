/*
 * Wraps BleDriver for a weight scale: the create and destroy methods map to start and stop, and
 * JSON handed to the override is passed on to the optional callback.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 体重秤（美乐 VScale）；BluetoothMLWeight、BluetoothMLWeight2 同此，只是回调不同
 */
public class BluetoothMeiLenWeight extends BleDriver {

	public interface OnMeiLenWeightBack {
		void onBlueToothMeiLenWeightBack(String json);
	}

	private final OnMeiLenWeightBack callback;

	public BluetoothMeiLenWeight(Context context, OnMeiLenWeightBack callback, String name, String mac) {
		super(context, 4);
		this.callback = callback;
	}

	public void onMLWeightCreate() {
		start();
	}

	public void onMLWeightDestroy() {
		stop();
	}

	@Override
	public void onBleBPDataBack(String json) {
		if (callback != null) {
			callback.onBlueToothMeiLenWeightBack(json);
		}
	}
}
