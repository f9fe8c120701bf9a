/*
 * Serializable bean with a single devicesn string, used as the PageList type argument in HttpApi
 * calls.
 */
package com.selverio.bluetoothpic.http.model;

import java.io.Serializable;

/**
 * 以本机标识登录设备平台的用户
 */
public class LoginUser implements Serializable {

	private String devicesn;

	public String getDevicesn() {
		return devicesn;
	}

	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}


}
