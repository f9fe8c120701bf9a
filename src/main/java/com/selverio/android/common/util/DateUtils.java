package com.selverio.android.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text in the health platform's form "yyyy-MM-dd HH:mm:ss" unless a pattern is given.
 * Text that does not parse gives null (or 0 as a timestamp, or "" when converted).
 */
public class DateUtils {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String formatDate(Date date) {
        return formatDate(date, DEFAULT_PATTERN);
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatTime(long millis) {
        return formatTime(millis, DEFAULT_PATTERN);
    }

    public static String formatTime(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Milliseconds of a "yyyy-MM-dd HH:mm:ss" text. */
    public static long parseTimestamp(String text) {
        Date date = parseDate(text, DEFAULT_PATTERN);
        return date == null ? 0 : date.getTime();
    }

    /** Reads the text with one pattern and writes it with another. */
    public static String convertDateFormat(String text, String inPattern, String outPattern) {
        return formatDate(parseDate(text, inPattern), outPattern);
    }

    public static Date addDays(Date date, long days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, (int) days);
        return calendar.getTime();
    }

    /** Calendar days from start to end (negative when end is earlier), times of day ignored; 0 when either is missing (the charts' placeholder points have no date). */
    public static long daysBetween(Date start, Date end) {
        if (start == null || end == null) {
            return 0;
        }
        return Math.round((startOfDay(end) - startOfDay(start)) / 86400000.0);
    }

    private static long startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
