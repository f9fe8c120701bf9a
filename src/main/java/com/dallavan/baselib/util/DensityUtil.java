/*
 * Converts dp and sp to pixels with the system display metrics; adding 0.5 before the int cast
 * rounds positive results to the nearest pixel.
 */
package com.dallavan.baselib.util;

import android.content.res.Resources;

/**
 * dp/sp 与像素换算，使用系统的屏幕密度
 */
public class DensityUtil {

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
