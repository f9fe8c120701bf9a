/*
 * Bean for one dictionary entry, linking a Bluetooth name fragment to a device type and model. All
 * three fields are plain strings, with no matching logic here.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 蓝牙字典的一条：设备蓝牙名（片段）对应的设备类型与型号
 */
public class BindModel implements Serializable {

	private String btname;
	private String dvtype;
	private String model;

	public String getBtname() {
		return btname;
	}

	public void setBtname(String btname) {
		this.btname = btname;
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
