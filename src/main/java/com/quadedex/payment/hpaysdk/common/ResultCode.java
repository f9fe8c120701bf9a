/*
 * Enumerates the outcome codes reported to result listeners, each pairing a numeric string with a
 * short Chinese description; only the code has a getter.
 */
package com.quadedex.payment.hpaysdk.common;

public enum ResultCode {

    SUCCSS("1001", "成功"),
    FAILED("1002", "失败"),
    VERIFY_FAILED("1003", "验签失败");

    private String code;
    private String message;

    ResultCode(String code, String message){
        this.code = code;
        this.message = message;
    }

    public String getCode () {
        return this.code;
    }
}
