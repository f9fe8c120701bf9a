/*
 * Bean for one platform device that can claim an address. BluetoothRegisterDialog shows dvname and
 * model in each row and sends id as dvid when a row is picked; dvtype is not read there.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 平台上可认领该蓝牙地址的设备
 */
public class BluetoothRegisterHttp implements Serializable {

	private String id;
	private String dvname;
	private String dvtype;
	private String model;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDvname() {
		return dvname;
	}

	public void setDvname(String dvname) {
		this.dvname = dvname;
	}

	public String getDvtype() {
		return dvtype;
	}

	public void setDvtype(String dvtype) {
		this.dvtype = dvtype;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}


}
