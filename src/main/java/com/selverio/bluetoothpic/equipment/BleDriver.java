/*
 * Runs one BLE measuring device of a fixed type through a DeviceHandleForBle and passes its JSON
 * readings to the subclass's listener method. start builds the handle only once and calls
 * handleStart on each call. stop disconnects and releases the handle, then clears it so a later
 * start builds a new one.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

/**
 * BLE 测量设备的共同部分：交给 DeviceHandleForBle 按类型搜索、连接、解码，读数与状态原样交回
 */
abstract class BleDriver implements DeviceHandleForBle.OnBleBPDataBackListener {

	private final Context context;
	private final int type;
	private DeviceHandleForBle handle;

	BleDriver(Context context, int type) {
		this.context = context;
		this.type = type;
	}

	void start() {
		if (handle == null) {
			handle = new DeviceHandleForBle(context, this, type);
		}
		handle.handleStart();
	}

	void stop() {
		if (handle != null) {
			handle.disconnect();
			handle.destory();
			handle = null;
		}
	}
}
