/*
 * Mutable result holder that HttpApi fills in place. The typed data field is separate from the
 * JSON strings and is not touched by returnJson.
 */
package com.selverio.bluetoothpic.http.model;

/**
 * 设备平台的应答：statue 1 成功；成功时 contentJson 为内容（可无），errorJson 为 {code,msg}
 */
public class PageList<T> {

	public int statue;
	public String contentJson;
	public String errorJson;
	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
