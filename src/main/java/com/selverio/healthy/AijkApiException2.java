/*
 * Checked exception that carries an error code alongside its message; getCode reads the code back.
 */
package com.selverio.healthy;

/**
 * 健康监测接口的错误：错误码与说明
 */
public class AijkApiException2 extends Exception {

	private final String code;

	public AijkApiException2(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
