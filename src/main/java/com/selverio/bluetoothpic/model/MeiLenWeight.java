/*
 * Single-string weight bean; no parsing or unit conversion happens here.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 美乐体重秤读数 (kg)
 */
public class MeiLenWeight implements Serializable {

	private String weight;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}


}
