/*
 * Static helpers to read this app's version name and code, and to exit on a second back press.
 * exitApp keeps the time and page of the last back press in static fields. It holds the page
 * through a weak reference, which does not keep the page alive.
 */
package com.dallavan.baselib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.dallavan.baselib.R;

import java.lang.ref.WeakReference;

/**
 * 应用版本与退出
 */
public class AppUtil {

    private static final long EXIT_INTERVAL = 2000;
    /**
     * -1 until the first press; then the weak reference is still empty, so the page check alone
     * fails.
     */
    private static long lastBackTime = -1;
    /** 第一次按返回键的页面；换了页面重新计 */
    private static WeakReference<Activity> lastBackActivity = new WeakReference<>(null);

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Missing package info or a missing version name gives an empty string.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 连按两次返回键（2 秒内）退出：第一次提示，第二次结束页面
     */
    public static void exitApp(Activity activity) {
        long now = SystemClock.elapsedRealtime();
        // Example: presses at 10,000 and 11,500 ms on the same page finish it. A second press at
        // 12,500 ms, or on another page, only shows the prompt again and restarts the timer.
        if (lastBackActivity.get() == activity && now - lastBackTime < EXIT_INTERVAL) {
            // Cleared so a quick press after finishing starts over with a prompt.
            lastBackActivity = new WeakReference<>(null);
            activity.finish();
        } else {
            lastBackTime = now;
            lastBackActivity = new WeakReference<>(activity);
            ToastUtil.show(activity.getString(R.string.base_press_again_to_exit));
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
