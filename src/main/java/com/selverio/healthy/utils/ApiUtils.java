/*
 * Android version checks, plus a toggle for the status-bar text colour of a given activity.
 */
package com.selverio.healthy.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class ApiUtils {

	public static boolean isLolinpop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isJellyBeanMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	/**
	 * 状态栏文字用深色（浅色背景时）或浅色
	 */
	public static void setStatusBarDarkMode(boolean dark, Activity activity) {
		// SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions keep their current
		// colour.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		// The current flags are read first, so only the light-status-bar bit changes and every
		// other system UI flag is kept.
		int flags = decor.getSystemUiVisibility();
		if (dark) {
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		} else {
			flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		}
		decor.setSystemUiVisibility(flags);
	}
}
