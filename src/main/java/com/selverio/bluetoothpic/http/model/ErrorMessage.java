/*
 * Bean for a code/msg pair; its field names match the keys of the errorJson text that HttpApi
 * builds.
 */
package com.selverio.bluetoothpic.http.model;

import java.io.Serializable;

/**
 * 平台的错误应答：code "0" 为成功
 */
public class ErrorMessage implements Serializable {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}


}
