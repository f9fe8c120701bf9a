/*
 * Single-string glucose bean; DataUtil's one-decimal text turns raw 56 into "5.6".
 */
package com.selverio.bluetoothpic.model;

import java.io.Serializable;

/**
 * 血糖读数 (mmol/L)
 */
public class BG implements Serializable {

	private String bg;

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}


}
