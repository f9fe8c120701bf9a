/*
 * Holds one prepayment record: amount, time and pay-mode code.
 */
package com.dallavan.prepay.model;

/**
 * 一笔预缴：金额、时间、支付方式（1支付宝 2微信 3银联）
 */
public class RecordDetailVo {
    public double payAmount;
    public String payTime;
    public int payMode;

    public String getPayTime() {
        return payTime;
    }

    public String getPayModeString() {
        // Any code other than 1, 2 or 3, including the unset default of 0, gives an empty label.
        switch (payMode) {
            case 1:
                return "支付宝";
            case 2:
                return "微信";
            case 3:
                return "银联";
            default:
                return "";
        }
    }
}
