/*
 * Serializable record in which the measurement fields stay as text and only the reference bounds
 * are numeric.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 一次测量中的一项数值；upper/lower 为参考范围（整数或小数）
 */
public class Items implements Serializable {
	public String itemSn;
	public String itemTitle;
	public String measureValue;
	public String measureUnits;
	public String measureResult;
	public String measureTip;
	public Number upper;
	public Number lower;
}
