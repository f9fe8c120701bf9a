/*
 * Measures text from the paint's font metrics and measureText. Ascent is negative, so the height
 * is descent minus ascent and the baseline offset from the top is minus ascent.
 */
package com.dallavan.baselib.util;

import android.graphics.Paint;

/**
 * 按画笔当前字号量文字
 */
public class PaintUtil {

    /** 一行文字的高度（ascent 到 descent） */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** 文字顶部到基线的距离，drawText 时加在顶部 y 上 */
    public static float getTextBaseline(Paint paint) {
        return -paint.getFontMetrics().ascent;
    }

    public static float getTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }
}
