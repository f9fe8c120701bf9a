/*
 * Stores one text value per date key in its own private preferences file, written asynchronously
 * with apply.
 */
package com.selverio.healthy.utils;

import android.content.Context;

/**
 * 按日期（yyyy-MM-dd）保存每天的步数
 */
public class SPUtils {

	private static final String NAME = "jkjc_day_step";

	public static void setDayDate(Context context, String date, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(date, value).apply();
	}

	/**
	 * 没有记录时返回 ""
	 */
	public static String getDayDate(Context context, String date) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(date, "");
	}
}
