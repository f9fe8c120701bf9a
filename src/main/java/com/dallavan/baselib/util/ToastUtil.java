/*
 * Shows toasts with the application context through one shared Toast. The previous toast is
 * cancelled first, so rapid messages replace each other instead of queueing. An empty message, or
 * a missing application instance, shows nothing.
 */
package com.dallavan.baselib.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.dallavan.baselib.application.BaseApplication;

/**
 * 吐司提示，使用应用的上下文
 */
public class ToastUtil {

    private static Toast toast;

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(String msg, int duration) {
        if (TextUtils.isEmpty(msg) || BaseApplication.getInstance() == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(BaseApplication.getInstance(), msg, duration);
        toast.show();
    }
}
