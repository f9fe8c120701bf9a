/*
 * Blood-pressure bean holding systolic, diastolic and pulse as strings, matching the three
 * labelled values in DataUtil's BP:HC-503B text, for example 120, 80 and 72.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 血压读数：收缩压、舒张压、脉搏
 */
public class BP implements Serializable {

	private String sbp;
	private String dbp;
	private String pulse;

	public String getSbp() {
		return sbp;
	}

	public void setSbp(String sbp) {
		this.sbp = sbp;
	}

	public String getDbp() {
		return dbp;
	}

	public void setDbp(String dbp) {
		this.dbp = dbp;
	}

	public String getPulse() {
		return pulse;
	}

	public void setPulse(String pulse) {
		this.pulse = pulse;
	}


}
