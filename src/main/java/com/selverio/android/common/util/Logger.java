package com.selverio.android.common.util;

import android.util.Log;

/**
 * Log output of the health kit under one tag. Debug and info lines are written only while debug
 * is on (AijkApi2.setDebug); warnings and errors always.
 */
public class Logger {

    private static final String TAG = "jkjc";

    private static boolean debug = false;

    public static void setDebug(boolean enable) {
        debug = enable;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        if (debug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void logWarning(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
