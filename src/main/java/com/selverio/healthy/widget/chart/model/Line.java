/*
 * Holds one chart line's points plus colors for values above, within and below a reference range.
 * getColorOf picks a point's color, with the point's own limits taking precedence over the line's.
 */
package com.selverio.healthy.widget.chart.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表上的一条线：点、颜色（高于上限、正常、低于下限）、参考范围与起始基线
 */
public class Line {

	public boolean hasLabels;
	public int axisValueCount;
	public float upperLimit;
	public float lowerLimit;
	public float baseValue;

	private final List<PointValue> values;
	private int colorAbove;
	private int color = lecho.lib.hellocharts.util.ChartUtils.DEFAULT_COLOR;
	private int colorBelow;
	private boolean hasPoints = true;
	private int pointRadius = 6;
	private int strokeWidth = 3;

	public Line(List<PointValue> values) {
		// A null list becomes an empty one; a given list is kept, not copied, so later changes to
		// it show in the line.
		this.values = values == null ? new ArrayList<PointValue>() : values;
	}

	public List<PointValue> getValues() {
		return values;
	}

	public void setColors(int above, int normal, int below) {
		this.colorAbove = above;
		this.color = normal;
		this.colorBelow = below;
	}

	public int getColor() {
		return color;
	}

	/**
	 * 点的颜色：高于上限、低于下限或正常（没有范围时为正常）
	 */
	public int getColorOf(PointValue value) {
		// Zero means no limit: a point limit of 0 falls back to the line's limit, and if that is
		// also 0 the check is skipped. With upperLimit 140, y 150 gives colorAbove and y 120 gives
		// the normal color.
		float upper = value.upperLimit != 0 ? value.upperLimit : upperLimit;
		float lower = value.lowerLimit != 0 ? value.lowerLimit : lowerLimit;
		if (upper != 0 && value.getY() > upper) {
			return colorAbove;
		}
		if (lower != 0 && value.getY() < lower) {
			return colorBelow;
		}
		return color;
	}

	public Line setHasPoints(boolean hasPoints) {
		this.hasPoints = hasPoints;
		return this;
	}

	public boolean hasPoints() {
		return hasPoints;
	}

	public Line setPointRadius(int pointRadius) {
		this.pointRadius = pointRadius;
		return this;
	}

	public int getPointRadius() {
		return pointRadius;
	}

	public Line setStrokeWidth(int strokeWidth) {
		this.strokeWidth = strokeWidth;
		return this;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}
}
