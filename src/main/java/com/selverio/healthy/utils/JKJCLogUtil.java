/*
 * Writes each message to the Android log at info level.
 */
package com.selverio.healthy.utils;

import android.util.Log;

/**
 * 健康监测模块的日志
 */
public class JKJCLogUtil {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}
}
