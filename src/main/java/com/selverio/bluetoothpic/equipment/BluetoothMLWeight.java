/*
 * Adapts the shared weight-scale driver to its own callback type. No Bluetooth name or address is
 * passed to the base class.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 体重秤，自行搜索
 */
public class BluetoothMLWeight extends BluetoothMeiLenWeight {

	public interface OnMLWeightBack {
		void onBlueToothMLWeightBackBack(String json);
	}

	public BluetoothMLWeight(Context context, OnMLWeightBack callback) {
		// A null callback stays null, so the base class forwards nothing.
		super(context, callback == null ? null : callback::onBlueToothMLWeightBackBack, null, null);
	}
}
