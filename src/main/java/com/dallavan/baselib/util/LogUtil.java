/*
 * Writes debug and info log lines; String.valueOf turns a null message into the text null.
 */
package com.dallavan.baselib.util;

import android.util.Log;

/**
 * 日志
 */
public class LogUtil {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
