/*
 * Chains two steps: it loads the dictionary through BluetoothDictionaryLoad, then opens
 * BluetoothBindingDialog with that JSON, the requested type and itself as listener. Dialog results
 * pass straight through to the optional OnBlueToothBindMessage.
 */
package com.selverio.bluetoothpic.operation.logic;

import android.content.Context;

import com.selverio.bluetoothpic.equipment.BluetoothBindingDialog;

/**
 * 绑定设备：先取蓝牙字典，再打开绑定对话框；结果经 OnBlueToothBindMessage 交回（0 已绑定，1 提示或失败，-1 取消）
 */
public class BluetoothBingding implements BluetoothBindingDialog.OnBlueToothBindCode {

	public interface OnBlueToothBindMessage {
		void onBlueToothBindMessage(int status, String info);
	}

	private final OnBlueToothBindMessage message;

	public BluetoothBingding(OnBlueToothBindMessage message) {
		this.message = message;
	}

	/**
	 * 绑定任意类型的设备
	 */
	public void onCreate(Context context) {
		onCreate(context, 0);
	}

	/**
	 * 绑定 type 类型的设备（0 为不限）
	 */
	public void onCreate(final Context context, final int type) {
		// The dialog opens from the loader's callback on the main thread, even after a failed
		// download, because the loader then returns the cached dictionary, which may be empty.
		new BluetoothDictionaryLoad().onCreate(context, new BluetoothDictionaryLoad.OnBlueToothReturnCode() {
			@Override
			public void onBlueToothReturnCode(String json) {
				new BluetoothBindingDialog(context, BluetoothBingding.this, type, json).show();
			}
		});
	}

	@Override
	public void onBlueToothBindCode(int i, String content) {
		// With a null listener, results from the dialog are dropped.
		if (message != null) {
			message.onBlueToothBindMessage(i, content);
		}
	}
}
