package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 体重秤，自行搜索
 */
public class BluetoothMLWeight extends BleDriver {

	public interface OnMLWeightBack {
		void onBlueToothMLWeightBackBack(String json);
	}

	private final OnMLWeightBack callback;

	public BluetoothMLWeight(Context context, OnMLWeightBack callback) {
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
			callback.onBlueToothMLWeightBackBack(json);
		}
	}
}
