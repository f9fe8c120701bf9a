/*
 * Converts between date strings and Date or epoch millis with SimpleDateFormat in Locale.CHINA,
 * and compares yyyy-MM-dd strings by turning each into the epoch millis of its local midnight.
 * Every parse goes through parseDate(String, String), which yields null on empty or unparseable
 * text. parseDate(String) turns that null into 0, so the compare and add-day helpers treat a bad
 * date as the epoch. A new formatter is built on each call, so no formatter state is shared
 * between threads.
 */
package com.dallavan.baselib.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：日期字符串为 yyyy-MM-dd，比较只看日期
 */
public class DateUtil {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * 把 src 从 inPattern 转成 outPattern；src 为空时返回 ""，无法解析时原样返回
     */
    public static String formatDate(String src, String inPattern, String outPattern) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        // Parsing is lenient by default and reads only from the start of the text, so anything
        // after the pattern is ignored.
        Date date = parseDate(inPattern, src);
        return date == null ? src : formatDate(date, outPattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(Date date) {
        return formatDate(date, DATE_PATTERN);
    }

    public static String formatDate(String pattern, long millis) {
        return formatDate(new Date(millis), pattern);
    }

    public static String formatDate(long millis) {
        return formatDate(DATE_PATTERN, millis);
    }

    /**
     * 无法解析时返回 null
     */
    public static Date parseDate(String pattern, String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * yyyy-MM-dd 转为毫秒；无法解析时返回 0
     */
    public static long parseDate(String text) {
        Date date = parseDate(DATE_PATTERN, text);
        return date == null ? 0 : date.getTime();
    }

    /**
     * date 是否早于 other（都是 yyyy-MM-dd）
     */
    public static boolean isBefore(String date, String other) {
        return parseDate(date) < parseDate(other);
    }

    public static String getPreviousDay(String date) {
        return addDays(date, -1);
    }

    public static String getNextDay(String date) {
        return addDays(date, 1);
    }

    /**
     * 是今天或今天以后
     */
    public static boolean isTodayOrLater(String date) {
        return parseDate(date) >= today();
    }

    /**
     * 在今天以后（不含今天）
     */
    public static boolean isAfterToday(String date) {
        return parseDate(date) > today();
    }

    /**
     * Formatting now as yyyy-MM-dd and parsing it back drops the time of day and gives local
     * midnight, so a date string for today compares equal to this value.
     */
    private static long today() {
        return parseDate(formatDate(new Date()));
    }

    private static String addDays(String date, int days) {
        Calendar calendar = Calendar.getInstance();
        // An unparseable date sets the calendar to millis 0, so the result counts from the epoch.
        calendar.setTimeInMillis(parseDate(date));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatDate(calendar.getTime());
    }
}
