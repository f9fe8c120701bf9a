/*
 * Temperature bean holding body and ambient values as strings. This matches the one-decimal text
 * DataUtil makes for the infrared thermometer, where raw 365 becomes "36.5".
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 体温读数：体温与环境温度 (℃)
 */
public class AnimalHeat implements Serializable {

	private String thermometer;
	private String environmentTemperature;

	public String getThermometer() {
		return thermometer;
	}

	public void setThermometer(String thermometer) {
		this.thermometer = thermometer;
	}

	public String getEnvironmentTemperature() {
		return environmentTemperature;
	}

	public void setEnvironmentTemperature(String environmentTemperature) {
		this.environmentTemperature = environmentTemperature;
	}


}
