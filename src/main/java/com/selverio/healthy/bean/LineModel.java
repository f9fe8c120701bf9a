/*
 * Bar data. create fills max, current and head; lineCurrent, lineText and present stay zero until
 * drawing code sets them.
 */
package com.selverio.healthy.bean;

/**
 * 周柱状图的一根柱子：当前值、最大值、标题，及绘制时的高度与比例
 */
public class LineModel {
	public int current;
	public int max;
	public int lineCurrent;
	public int lineText;
	public float present;
	public String head;

	public static LineModel create(int max, int current, String head) {
		LineModel model = new LineModel();
		model.max = max;
		model.current = current;
		model.head = head;
		return model;
	}
}
