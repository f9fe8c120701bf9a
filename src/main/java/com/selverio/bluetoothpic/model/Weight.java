/*
 * Single-string weight bean, with no parsing or unit conversion in this class.
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 体重读数 (kg)
 */
public class Weight implements Serializable {

	private String weight;

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}


}
