package com.quadedex.payment.hpaysdk.interfaces;

/**
 * The app's callback for a gateway request, on the main thread. code is ResultCode's ("1001"
 * success, "1002" failure, "1003" sign not verified) or the gateway's own trade status.
 */
public interface HPayResultListener {
    void result(String code, String message);
}
