/*
 * Thin wrapper over one private SharedPreferences file. Each call looks the file up again, and
 * writes use apply(), so they return before the data reaches disk.
 */
package com.selverio.bluetoothpic.preference;

import android.content.Context;

/**
 * 本地保存的蓝牙资料（已绑定设备列表、蓝牙字典），以 JSON 文本按 NamingRule 的键存放
 */
public class Preference {

	private static final String NAME = "jkjc_bluetooth";
	private final Context context;

	public Preference(Context context) {
		// Keeps the application context when there is one, so a passed Activity is not held.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 没有时返回 ""
	 */
	public String getBluetoothInformation(String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public void setBluetoothInformation(String key, String json) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, json).apply();
	}
}
