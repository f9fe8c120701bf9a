/*
 * Converts the module's chart model into hellocharts lines and hands them to the base view.
 */
package com.selverio.healthy.widget.chart.view;

import android.content.Context;
import android.util.AttributeSet;

import com.selverio.healthy.widget.chart.model.Line;
import com.selverio.healthy.widget.chart.model.LineChartData;
import com.selverio.healthy.widget.chart.model.PointValue;

import java.util.ArrayList;
import java.util.List;

/**
 * hellocharts 的折线图，画本模块的 LineChartData：每条线按正常色画出，
 * 高于上限、低于下限的点另以各自的颜色画在上面（点与原线共用，动画一起走）
 */
public class LineChartView extends lecho.lib.hellocharts.view.LineChartView {

	public LineChartView(Context context) {
		super(context);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setLineChartData(LineChartData data) {
		List<lecho.lib.hellocharts.model.Line> lines = new ArrayList<lecho.lib.hellocharts.model.Line>();
		for (Line line : data.getLines()) {
			// Each line becomes one hellocharts line over a copy of its point list, drawn in the
			// normal color with the same point, stroke and label settings.
			lines.add(new lecho.lib.hellocharts.model.Line(new ArrayList<lecho.lib.hellocharts.model.PointValue>(line.getValues()))
					.setColor(line.getColor()).setHasPoints(line.hasPoints()).setPointRadius(line.getPointRadius())
					.setStrokeWidth(line.getStrokeWidth()).setHasLabels(line.hasLabels));
			for (PointValue value : line.getValues()) {
				int color = line.getColorOf(value);
				// Each point whose range color differs from the normal one adds a one-point line
				// with no segments, placed after the base line so it is drawn over it. A line with
				// points 120 and 150 and an upper limit of 140 yields two lines: the full one, and
				// 150 alone in colorAbove.
				if (color != line.getColor()) {
					List<lecho.lib.hellocharts.model.PointValue> single = new ArrayList<lecho.lib.hellocharts.model.PointValue>();
					single.add(value);
					lines.add(new lecho.lib.hellocharts.model.Line(single).setColor(color).setHasLines(false)
							.setPointRadius(line.getPointRadius()));
				}
			}
		}
		lecho.lib.hellocharts.model.LineChartData chartData = new lecho.lib.hellocharts.model.LineChartData(lines);
		chartData.setAxisXBottom(data.getAxisXBottom());
		chartData.setAxisYLeft(data.getAxisYLeft());
		super.setLineChartData(chartData);
	}
}
