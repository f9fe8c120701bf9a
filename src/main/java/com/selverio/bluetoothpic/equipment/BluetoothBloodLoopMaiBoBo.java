/*
 * Drives a pulse-wave blood pressure monitor with the same BLE device type 1 as
 * BluetoothBloodLoopBle. It differs only in its listener interface and in the teardown method
 * onDestory, and it also connects from the constructor.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * 脉搏波血压计（RBP1702010169），建好即开始连接
 */
public class BluetoothBloodLoopMaiBoBo extends BleDriver {

	public interface OnMaiBoBoBPDataBackListener {
		void onMaiBoBoBPDataBack(String json);
	}

	private final OnMaiBoBoBPDataBackListener callback;

	public BluetoothBloodLoopMaiBoBo(Context context, OnMaiBoBoBPDataBackListener callback, String name) {
		super(context, 1);
		this.callback = callback;
		start();
	}

	public void onDestory() {
		stop();
	}

	@Override
	public void onBleBPDataBack(String json) {
		if (callback != null) {
			callback.onMaiBoBoBPDataBack(json);
		}
	}
}
