/*
 * Reads a thermometer over the serial-port base class, which is given the fixed tag "MEDXING-IRT".
 * This class only turns received text into an AnimalHeat and passes JSON strings to its callback.
 */
package com.selverio.bluetoothpic.equipment;

import android.content.Context;

import com.selverio.bluetoothpic.model.AnimalHeat;

/**
 * 经典蓝牙红外体温计
 */
public class BluetoothAnimalHeat extends SppDriver {

	public interface OnAnimalHeatHandlerBack {
		void onBlueToothAnimalHeatHandlerBack(String json);
	}

	private final OnAnimalHeatHandlerBack callback;

	public BluetoothAnimalHeat(Context context, OnAnimalHeatHandlerBack callback, String name, String mac) {
		super(context, name, mac, "MEDXING-IRT");
		this.callback = callback;
	}

	public void onAnimalHeatCreate() {
		start();
	}

	public void onAnimalHeatDestroy() {
		stop();
	}

	@Override
	Object parse(String text) {
		// Text without the temperature keyword yields null. Otherwise value index 0 fills the
		// thermometer field and index 1 the environment temperature.
		if (!text.contains("体温")) {
			return null;
		}
		AnimalHeat heat = new AnimalHeat();
		heat.setThermometer(value(text, 0));
		heat.setEnvironmentTemperature(value(text, 1));
		return heat;
	}

	@Override
	void deliver(String json) {
		// With a null callback the reading is dropped.
		if (callback != null) {
			callback.onBlueToothAnimalHeatHandlerBack(json);
		}
	}
}
