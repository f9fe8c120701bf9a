/*
 * Both methods look a no-argument method up by name on btClass and invoke it on btDevice. Any
 * reflection failure is thrown to the caller, and the Boolean result is unboxed.
 */
package com.selverio.bluetoothpic.utils;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * 配对与解除配对（BluetoothDevice 的 createBond / 隐藏的 removeBond）
 */
public class ClsUtils {

	public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method method = btClass.getMethod("createBond");
		return (Boolean) method.invoke(btDevice);
	}

	public static boolean removeBond(Class<?> btClass, BluetoothDevice btDevice) throws Exception {
		Method method = btClass.getMethod("removeBond");
		return (Boolean) method.invoke(btDevice);
	}
}
