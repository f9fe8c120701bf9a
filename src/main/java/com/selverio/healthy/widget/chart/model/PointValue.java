/*
 * Adds per-point flags and limits to the hellocharts point; nonzero limits override the line's
 * limits in Line.getColorOf.
 */
package com.selverio.healthy.widget.chart.model;

/**
 * 图表上的一个点；marked 表示空腹血糖，upperLimit/lowerLimit 为这个点自己的参考范围
 */
public class PointValue extends lecho.lib.hellocharts.model.PointValue {

	public boolean marked;
	public float upperLimit;
	public float lowerLimit;

	public PointValue() {
	}

	public PointValue(float x, float y) {
		super(x, y);
	}
}
