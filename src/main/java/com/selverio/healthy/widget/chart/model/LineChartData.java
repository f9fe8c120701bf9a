/*
 * Plain holder that passes lines and two axes to LineChartView. The list is kept as given, and
 * unset axes stay null and are passed on unchanged.
 */
package com.selverio.healthy.widget.chart.model;

import lecho.lib.hellocharts.model.Axis;

import java.util.List;

/**
 * 折线图的数据：各条线与坐标轴
 */
public class LineChartData {

	private final List<Line> lines;
	private Axis axisXBottom;
	private Axis axisYLeft;

	public LineChartData(List<Line> lines) {
		this.lines = lines;
	}

	public List<Line> getLines() {
		return lines;
	}

	public void setAxisXBottom(Axis axis) {
		this.axisXBottom = axis;
	}

	public Axis getAxisXBottom() {
		return axisXBottom;
	}

	public void setAxisYLeft(Axis axis) {
		this.axisYLeft = axis;
	}

	public Axis getAxisYLeft() {
		return axisYLeft;
	}
}
