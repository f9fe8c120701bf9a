/*
 * Drives a BLE thermometer of device type 10 and starts connecting inside the constructor. Each
 * JSON reading goes to OnHeatDataBackListener, and destory stops and releases the handle.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 红外体温计，建好即开始连接
 */
public class BluetoothAnimalHeatBle extends BleDriver {

	public interface OnHeatDataBackListener {
		void onHeatDataBack(String json);
	}

	private final OnHeatDataBackListener callback;

	public BluetoothAnimalHeatBle(Context context, OnHeatDataBackListener callback, String name, String mac) {
		super(context, 10);
		// The listener is set before start runs, so it is in place before any reading can be
		// delivered.
		this.callback = callback;
		start();
	}

	public void destory() {
		stop();
	}

	@Override
	public void onBleBPDataBack(String json) {
		if (callback != null) {
			callback.onHeatDataBack(json);
		}
	}
}
