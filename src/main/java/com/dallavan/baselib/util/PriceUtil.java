/*
 * Formats an amount as a yuan string with exactly two decimals. That string can then be split into
 * size spans, or a range of any text can be coloured.
 */
package com.dallavan.baselib.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额显示：两位小数（四舍五入），前加 ¥，负数为 -¥
 */
public class PriceUtil {

    public static String formatPrice(double price) {
        // valueOf goes through Double.toString, so 2.675 becomes 2.68 rather than the 2.67 its
        // binary value would round to.
        BigDecimal value = BigDecimal.valueOf(price).setScale(2, RoundingMode.HALF_UP);
        // A value such as -0.001 rounds to 0.00, its signum is 0, and no minus sign appears.
        return (value.signum() < 0 ? "-¥" : "¥") + value.abs().toPlainString();
    }

    /**
     * 符号与小数部分用 smallSp，整数部分用 bigSp
     */
    public static SpannableStringBuilder formatPrice(double price, int smallSp, int bigSp) {
        String text = formatPrice(price);
        // For -¥12.50, yuan is 2 and dot is 4, giving small [0,2), big [2,4) and small [4,7).
        // Scale 2 guarantees the dot exists. The true flag means the sizes are in dip.
        int yuan = text.indexOf('¥') + 1;
        int dot = text.indexOf('.');
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new AbsoluteSizeSpan(smallSp, true), 0, yuan, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(bigSp, true), yuan, dot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(smallSp, true), dot, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * text 的 [start, end) 用 color 着色
     */
    public static SpannableStringBuilder colorSpan(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
