package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 设备回传的结果：code 0 为一次读数，负数为状态（-1 已连接，-2 连接中，-3 未连接/断开，-4 连接应答，-5 无法连接，-6 连接失败，-7 无配对设备，-8 数据错误，-9 未搜到，-10 提示文字）
 */
public class BluetoothData<T> implements Serializable {

	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}


}
