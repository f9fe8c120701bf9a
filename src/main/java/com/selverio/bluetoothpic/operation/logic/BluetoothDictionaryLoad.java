/*
 * Runs two blocking platform calls one after the other on a worker thread, and caches each
 * successful content in Preference. It then posts to the main thread, where the callback gets
 * whatever dictionary text Preference holds at that moment, so a failed download falls back to the
 * last cached copy. The device list is cached but not passed to the callback.
 */
package com.selverio.bluetoothpic.operation.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selverio.bluetoothpic.http.DallavanNameValuePair;
import com.selverio.bluetoothpic.http.HttpApi;
import com.selverio.bluetoothpic.http.model.LoginUser;
import com.selverio.bluetoothpic.http.model.PageList;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;
import com.selverio.bluetoothpic.utils.Utils;

/**
 * 从设备平台取蓝牙字典（ecard.sem.device.dictionary）与本机已绑定的设备（ecard.sem.device.list），
 * 存进 Preference，再把字典 JSON 交回（取不到时交回本地已有的）
 */
public class BluetoothDictionaryLoad {

	public interface OnBlueToothReturnCode {
		void onBlueToothReturnCode(String json);
	}

	public void onCreate(final Context context, final OnBlueToothReturnCode callback) {
		// Preference and devicesn are captured on the calling thread before the worker starts.
		final Preference preference = new Preference(context);
		final String devicesn = Utils.getSysDeviceId(context);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				PageList<LoginUser> dictionary = new PageList<LoginUser>();
				HttpApi.getInstance().returnJson(dictionary, "ecard.sem.device.dictionary");
				// Only a completed call with non-null content replaces the cache; a platform error
				// leaves contentJson null and keeps the old value.
				if (dictionary.statue == 1 && dictionary.contentJson != null) {
					preference.setBluetoothInformation(NamingRule.BLUETOOTHTYPE, dictionary.contentJson);
				}
				// The bound-device list is fetched after the dictionary, whatever its outcome,
				// using this device's serial from Utils.getSysDeviceId.
				PageList<LoginUser> devices = new PageList<LoginUser>();
				HttpApi.getInstance().returnJson(devices, "ecard.sem.device.list",
						new DallavanNameValuePair("devicesn", devicesn));
				if (devices.statue == 1 && devices.contentJson != null) {
					preference.setBluetoothInformation(NamingRule.BLUETOOTHDEVICE, devices.contentJson);
				}
				main.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							// Reads back from Preference instead of dictionary.contentJson.
							// SharedPreferences apply() updates memory at once, so a value stored
							// a moment ago is already visible here.
							callback.onBlueToothReturnCode(preference.getBluetoothInformation(NamingRule.BLUETOOTHTYPE));
						}
					}
				});
			}
		}, "BluetoothDictionaryLoad").start();
	}
}
