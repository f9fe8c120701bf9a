/*
 * Runs a 60-second CountDownTimer with one-second ticks over a code button. Each tick disables the
 * button and shows the seconds left; finishing re-enables it with the get-code text. Callers start
 * it with the inherited start().
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * 获取短信验证码后的 60 秒倒计时：期间按钮不可点并显示剩余秒数，结束或 reset 后恢复
 */
public class VerifyCodeCountDown extends CountDownTimer {

    private static final long TOTAL = 60 * 1000;
    private static final long INTERVAL = 1000;

    private final Context context;
    private final TextView codeView;

    public VerifyCodeCountDown(Context context, TextView codeView) {
        super(TOTAL, INTERVAL);
        this.context = context;
        this.codeView = codeView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        codeView.setClickable(false);
        codeView.setEnabled(false);
        // Remaining millis round up: 59,400 ms plus 999 is 60,399, which divides to 60 seconds
        // shown.
        codeView.setText(context.getString(R.string.base_count_down_seconds, (int) ((millisUntilFinished + 999) / 1000)));
    }

    @Override
    public void onFinish() {
        codeView.setClickable(true);
        codeView.setEnabled(true);
        codeView.setText(context.getString(R.string.base_get_verify_code));
    }

    /**
     * 停止倒计时并恢复按钮
     */
    public void reset() {
        cancel();
        // cancel does not call onFinish, so onFinish is called directly to restore the button.
        onFinish();
    }
}
