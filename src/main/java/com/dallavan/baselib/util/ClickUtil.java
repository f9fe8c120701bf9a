/*
 * Wraps a click listener so a view ignores clicks that come too soon after its last accepted
 * click.
 */
package com.dallavan.baselib.util;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击：同一个控件两次点击间隔不足 MIN_INTERVAL 毫秒时，后一次被忽略
 */
public class ClickUtil {

    private static final long MIN_INTERVAL = 500;

    public static void setOnClickListener(View view, final View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            // Kept in each wrapper, so each view has its own timer; -1 lets the first click
            // through.
            private long lastClickTime = -1;

            @Override
            public void onClick(View v) {
                long now = SystemClock.elapsedRealtime();
                // Example: clicks at 1000, 1300 and 1600 ms pass the first and third; the ignored
                // click does not reset the timer.
                if (lastClickTime >= 0 && now - lastClickTime < MIN_INTERVAL) {
                    return;
                }
                lastClickTime = now;
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
