/*
 * A hand-drawn wheel picker: selected is the index shown in the center row, and dragOffset shifts
 * all rows while a finger moves. Dragging past half a row steps selected and rebases the offset.
 * Lifting the finger snaps back to the center row with no fling, and callers read the choice with
 * getSelectedItem.
 */
package com.selverio.healthy.widget.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择一项，中间一项为选中项（后跟单位）
 */
public class LoopView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<String> items = new ArrayList<String>();
	private String unit = "";
	private int selected;
	private float dragOffset;
	private float lastY;

	public LoopView(Context context) {
		super(context);
		init();
	}

	public LoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setUnit(String unit) {
		this.unit = unit == null ? "" : unit;
		invalidate();
	}

	public void setItems(List<String> items) {
		this.items = items == null ? new ArrayList<String>() : items;
		// Keeps the old selection, clamped to the new list: selected 7 with 5 items becomes 4, and
		// an empty list gives 0.
		selected = Math.min(selected, Math.max(0, this.items.size() - 1));
		invalidate();
	}

	public void setInitPosition(int position) {
		setCurrentPosition(position);
	}

	public void setCurrentPosition(int position) {
		if (items.isEmpty()) {
			selected = 0;
		} else {
			// Clamps into range: with 5 items, 10 becomes 4 and -1 becomes 0.
			selected = Math.max(0, Math.min(items.size() - 1, position));
		}
		dragOffset = 0;
		invalidate();
	}

	public List<String> getDefaultList() {
		return items;
	}

	public int getSelectedItem() {
		return selected;
	}

	private float itemHeight() {
		// Five rows share the view's height, so 250 px gives 50 px rows; before layout, twice the
		// text size is used.
		return getHeight() > 0 ? getHeight() / (float) VISIBLE_ITEMS : paint.getTextSize() * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (items.isEmpty()) {
			return;
		}
		float h = itemHeight();
		float centerY = getHeight() / 2f;
		// Seven rows are drawn, one beyond each edge of the five, so rows sliding in during a drag
		// show too.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = selected + i;
			if (index < 0 || index >= items.size()) {
				continue;
			}
			float y = centerY + i * h + dragOffset;
			boolean center = i == 0;
			paint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
			String text = center ? items.get(index) + unit : items.get(index);
			// Subtracting half of ascent plus descent centers the text vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				dragOffset += event.getY() - lastY;
				lastY = event.getY();
				float h = itemHeight();
				// With 50 px rows, a 30 px drag down passes 25, so selected drops by one and the
				// offset becomes -20. At either end of the list the offset just keeps growing.
				while (dragOffset > h / 2 && selected > 0) {
					selected--;
					dragOffset -= h;
				}
				while (dragOffset < -h / 2 && selected < items.size() - 1) {
					selected++;
					dragOffset += h;
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragOffset = 0;
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
