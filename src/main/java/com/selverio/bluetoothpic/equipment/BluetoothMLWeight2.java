/*
 * Adapts the shared weight-scale driver to a second callback type. No Bluetooth name or address is
 * passed to the base class.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 体重秤（第二种），自行搜索
 */
public class BluetoothMLWeight2 extends BluetoothMeiLenWeight {

	public interface OnMLWeightBack2 {
		void onBlueToothMLWeightBackBack2(String json);
	}

	public BluetoothMLWeight2(Context context, OnMLWeightBack2 callback) {
		// A null callback stays null, so the base class forwards nothing.
		super(context, callback == null ? null : callback::onBlueToothMLWeightBackBack2, null, null);
	}
}
