/*
 * Reports Home presses by listening for the ACTION_CLOSE_SYSTEM_DIALOGS broadcast and reading its
 * reason extra. Calls must come in order: setOnHomePressedListener builds the receiver, startWatch
 * registers it with the stored context, and stopWatch unregisters it. Before a listener is set,
 * both startWatch and stopWatch do nothing. A missing reason, or any reason other than homekey and
 * recentapps, is ignored.
 */
package com.dallavan.baselib.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * 监听 Home 键：系统按 Home（短按）或最近任务（长按）时发出关闭系统对话框的广播
 */
public class HomeKeyWatcher {

    private static final String REASON = "reason";
    private static final String REASON_HOME_KEY = "homekey";
    private static final String REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeKeyWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String reason = intent.getStringExtra(REASON);
                // The listener is read from the field when each broadcast arrives, so a later null
                // listener silences the receiver.
                if (HomeKeyWatcher.this.listener == null || reason == null) {
                    return;
                }
                if (REASON_HOME_KEY.equals(reason)) {
                    HomeKeyWatcher.this.listener.onHomePressed();
                } else if (REASON_RECENT_APPS.equals(reason)) {
                    HomeKeyWatcher.this.listener.onHomeLongPressed();
                }
            }
        };
    }

    public void startWatch() {
        if (receiver == null) {
            return;
        }
        // The three-argument registerReceiver and RECEIVER_EXPORTED exist only from API 33, so
        // older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver == null) {
            return;
        }
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 未注册（startWatch 未调用）时无需注销
        }
    }
}
