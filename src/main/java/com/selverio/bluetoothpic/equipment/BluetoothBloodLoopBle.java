/*
 * Drives a BLE blood pressure monitor of device type 1 and starts connecting in the constructor.
 * Each JSON reading goes to its own OnBleBPDataBackListener, and destory stops and releases the
 * handle.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 血压计，建好即开始连接
 */
public class BluetoothBloodLoopBle extends BleDriver {

	public interface OnBleBPDataBackListener {
		void onBleBPDataBack(String json);
	}

	private final OnBleBPDataBackListener callback;

	public BluetoothBloodLoopBle(Context context, OnBleBPDataBackListener callback, String name, String mac) {
		super(context, 1);
		// The callback is assigned before start, so the listener exists before any reading can
		// arrive.
		this.callback = callback;
		start();
	}

	public void destory() {
		stop();
	}

	@Override
	public void onBleBPDataBack(String json) {
		if (callback != null) {
			callback.onBleBPDataBack(json);
		}
	}
}
