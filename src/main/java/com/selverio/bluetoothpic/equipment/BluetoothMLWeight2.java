package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 体重秤（第二种），自行搜索
 */
public class BluetoothMLWeight2 extends BleDriver {

	public interface OnMLWeightBack2 {
		void onBlueToothMLWeightBackBack2(String json);
	}

	private final OnMLWeightBack2 callback;

	public BluetoothMLWeight2(Context context, OnMLWeightBack2 callback) {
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
			callback.onBlueToothMLWeightBackBack2(json);
		}
	}
}
