/*
 * Carries a ResultCode with a free-text message; BaseHandler reads both from messages whose what
 * is not 0 and passes the status's code and the text to the listener.
 */
package com.quadedex.payment.hpaysdk.common;

public class ResultInfo {

    private ResultCode status;
    private String message;

    public ResultInfo (ResultCode status, String message) {
        this.status = status;
        this.message = message;
    }

    public ResultCode getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
