package com.quadedex.payment.hpaysdk.handler;

import java.util.Map;

/**
 * Alipay's answer to payV2: resultStatus ("9000" paid, "8000" being processed, "6001" cancelled
 * by the user, "4000" failed), the result text and a memo.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
