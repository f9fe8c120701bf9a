/*
 * Oximeter reading bean. BluetoothSpo2 sets both fields from decoded text, and either one is null
 * when that text lacks the item.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 血氧读数：饱和度 (%)、脉率
 */
public class Spo2 implements Serializable {

	private String spo2;
	private String pulse;

	public String getSpo2() {
		return spo2;
	}

	public void setSpo2(String spo2) {
		this.spo2 = spo2;
	}

	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}


}
