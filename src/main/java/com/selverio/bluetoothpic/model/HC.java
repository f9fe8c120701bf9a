/*
 * Body-fat bean whose field names, including the spelling fatcontnet and the capital BMI, match
 * the keys DataUtil writes for FAT:HC-301B. For example, raw 0x00FA gives fatcontnet "25.0", while
 * metabolism stays a whole number.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 体脂秤读数：脂肪含量 (%)、体质指数、基础代谢、体型 (1-5)
 */
public class HC implements Serializable {

	private String fatcontnet;
	private String BMI;
	private String metabolism;
	private String bodytype;

	public String getFatcontnet() {
		return fatcontnet;
	}

	public void setFatcontnet(String fatcontnet) {
		this.fatcontnet = fatcontnet;
	}

	public String getBMI() {
		return BMI;
	}

	public void setBMI(String BMI) {
		this.BMI = BMI;
	}

	public String getMetabolism() {
		return metabolism;
	}

	public void setMetabolism(String metabolism) {
		this.metabolism = metabolism;
	}

	public String getBodytype() {
		return bodytype;
	}

	public void setBodytype(String bodytype) {
		this.bodytype = bodytype;
	}


}
