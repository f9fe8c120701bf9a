/*
 * Turns the map returned by an Alipay payment call into a listener callback, mapping its result
 * status to the SUCCSS or FAILED code. PayHandler creates one and posts the payment result to it
 * from a worker thread, so the callback runs on the thread whose looper this handler was bound to
 * when created.
 */
package com.quadedex.payment.hpaysdk.handler;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quadedex.payment.hpaysdk.common.ResultCode;
import com.quadedex.payment.hpaysdk.interfaces.HPayResultListener;

import java.util.Map;

public class AlipayResultHandler extends Handler {
    private HPayResultListener listener;

    public void setListener(HPayResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            // The listener is used without a null check, so setListener must run before a result
            // arrives.
            this.listener.result(ResultCode.SUCCSS.getCode(), "成功");
        } else {
            this.listener.result(ResultCode.FAILED.getCode(), "失败");
        }
    }
}
