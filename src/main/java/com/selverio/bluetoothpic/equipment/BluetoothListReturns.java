/*
 * Registers for discovery broadcasts and starts classic Bluetooth discovery as soon as it is
 * constructed. Each device found is collected with its signal strength. When discovery finishes,
 * it unregisters and hands a copy of the list to the callback. Calling stop earlier unregisters
 * without giving any result.
 */
package com.selverio.bluetoothpic.equipment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.selverio.bluetoothpic.DeviceData;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索附近的经典蓝牙设备，搜索结束时交回找到的设备
 */
public class BluetoothListReturns {

	public interface OnBlueToothListBack {
		void onBlueToothListBack(List<DeviceData> devices);
	}

	private final Context context;
	private final OnBlueToothListBack callback;
	private final List<DeviceData> found = new ArrayList<DeviceData>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Short.MIN_VALUE marks a device whose broadcast carried no RSSI.
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
				if (device != null) {
					// No de-duplication is done, so a device reported twice is listed twice.
					found.add(new DeviceData(device, rssi, "", null));
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				// The receiver is unregistered before the callback runs, so the callback can start
				// a new search without getting a second result from this one.
				stop();
				if (callback != null) {
					// A copy is handed over, so the callback's list is not tied to found.
					callback.onBlueToothListBack(new ArrayList<DeviceData>(found));
				}
			}
		}
	};

	public BluetoothListReturns(Context context, OnBlueToothListBack callback) {
		this.context = context;
		this.callback = callback;
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The receiver is registered before discovery starts so that early ACTION_FOUND broadcasts
		// are caught. With no adapter, nothing is started here.
		context.registerReceiver(receiver, filter);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.startDiscovery();
		}
	}

	public void stop() {
		try {
			// unregisterReceiver throws IllegalArgumentException if the receiver is not
			// registered, so calling stop again after the automatic stop at finish is harmless.
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// 已注销
		}
	}
}
