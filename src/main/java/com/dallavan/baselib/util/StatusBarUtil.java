/*
 * Toggles SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the window's decor view, OR-ing it in or masking it
 * out so other visibility flags stay as they are. Below API 23 both calls do nothing.
 */
package com.dallavan.baselib.util;

import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * 状态栏图标颜色：浅色背景用深色图标（light mode），深色背景用白色图标（dark mode）
 */
public class StatusBarUtil {

    public static void setLightMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static void setDarkMode(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
