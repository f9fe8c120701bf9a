/*
 * Immutable name/value holder; HttpApi copies pairs into its parameter map in the order they were
 * passed.
 */
package com.selverio.bluetoothpic.http;

/**
 * 请求参数的一对名与值
 */
public class DallavanNameValuePair {

	private final String name;
	private final String value;

	public DallavanNameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
