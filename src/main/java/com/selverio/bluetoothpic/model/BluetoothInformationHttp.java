/*
 * Bean for one bound-device record. Every field is a string, so the connection mode in bind is the
 * text "0" or "1" rather than a number, and createdate is kept unparsed.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 已绑定的设备：蓝牙名、地址、连接方式（"0" BLE，"1" 经典）、设备类型、型号、绑定时间
 */
public class BluetoothInformationHttp implements Serializable {

	private String btcode;
	private String deviceaddress;
	private String bind;
	private String dvtype;
	private String model;
	private String createdate;

	public String getBtcode() {
		return btcode;
	}

	public void setBtcode(String btcode) {
		this.btcode = btcode;
	}

	public String getDeviceaddress() {
		return deviceaddress;
	}

	public void setDeviceaddress(String deviceaddress) {
		this.deviceaddress = deviceaddress;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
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

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	/**
	 * 连接方式，同 getBind()
	 */
	public String getType() {
		return bind;
	}

}
