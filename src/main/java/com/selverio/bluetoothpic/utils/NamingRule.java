package com.selverio.bluetoothpic.utils;

/**
 * 本地保存的键名
 */
public class NamingRule {

	/** 已绑定设备列表（List<BluetoothInformationHttp> 的 JSON） */
	public static final String BLUETOOTHDEVICE = "bluetooth_device";
	/** 蓝牙字典（List<BindModel> 的 JSON） */
	public static final String BLUETOOTHTYPE = "bluetooth_type";
}
