/*
 * Holds every reading as text, so checks go through the String overloads in StandardValueUtils,
 * which return an empty status for null or non-numeric values.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 各项最近（或本次）测量值
 */
public class MeasureDataBean implements Serializable {
	public String systolic;
	public String diastolic;
	public String heartRate;
	public String step;
	public String fastingBlood;
	public String postprandialBlood;
	public String bmi;
	public String oxygenSaturation;
	public String temperature;
	public String height;
	public String weight;
}
