package com.quadedex.payment.hpaysdk;

import android.app.Activity;
import android.os.Message;
import android.util.Base64;

import com.quadedex.payment.hpaysdk.common.ResultCode;
import com.quadedex.payment.hpaysdk.common.ResultInfo;
import com.quadedex.payment.hpaysdk.common.util.HttpUtil;
import com.quadedex.payment.hpaysdk.crypto.CryptoUtil;
import com.quadedex.payment.hpaysdk.handler.PayHandler;
import com.quadedex.payment.hpaysdk.interfaces.HPayResultListener;

import java.nio.charset.Charset;

/**
 * Entry of the gateway SDK. An order that the hospital server made is its gateway request,
 * DES-encrypted with the app key (encryptData) and signed as MD5(encryptData + app key). The SDK
 * checks the sign, decrypts the request, posts it to the gateway on a worker thread and hands the
 * reply to PayHandler, which starts Alipay, WeChat or UnionPay for the reply's PayType. The
 * listener hears the outcome on the thread that called pay.
 */
public final class HPay {

    private HPay() {
    }

    public static void pay(Activity activity, final String gatewayUrl, String appKey, String encryptData,
                           String sign, HPayResultListener listener) {
        final PayHandler handler = new PayHandler();
        handler.setContext(activity);
        handler.setListener(listener);
        if (encryptData == null || sign == null || !CryptoUtil.encryptMd5(encryptData + appKey).equals(sign)) {
            Message.obtain(handler, 1, new ResultInfo(ResultCode.VERIFY_FAILED, "验签失败")).sendToTarget();
            return;
        }
        final String request;
        try {
            String key = Base64.encodeToString(appKey.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
            request = CryptoUtil.decrypt(encryptData, key, "UTF-8");
        } catch (RuntimeException e) {
            Message.obtain(handler, 1, new ResultInfo(ResultCode.FAILED, "订单解密失败")).sendToTarget();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String reply = HttpUtil.post(gatewayUrl, request);
                if (reply == null) {
                    Message.obtain(handler, 1, new ResultInfo(ResultCode.FAILED, "支付网关请求失败")).sendToTarget();
                } else {
                    Message.obtain(handler, 0, reply).sendToTarget();
                }
            }
        }).start();
    }
}
