/*
 * Holds the fields of a payment result, all as strings, and passes them between Android components
 * as a Parcelable without any derived values or checks.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayResultVo implements Parcelable {
    public String TradeNo;// 交易订单号
    public String PayTradeNo; // 支付平台交易流水号
    public String OrderNo;
    public String Amt; // 订单金额
    public String PayTime;// 支付完成时间
    public String PayStatus; // 支付状态
    public String receipt_amount;// 实收金额

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * All seven strings are written in declaration order, and the Parcel constructor reads them
     * back in the same order. Because every field is a string, a mismatched order would not fail
     * but would silently swap values between fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.TradeNo);
        dest.writeString(this.PayTradeNo);
        dest.writeString(this.OrderNo);
        dest.writeString(this.Amt);
        dest.writeString(this.PayTime);
        dest.writeString(this.PayStatus);
        dest.writeString(this.receipt_amount);
    }

    public PayResultVo() {
    }

    protected PayResultVo(Parcel in) {
        this.TradeNo = in.readString();
        this.PayTradeNo = in.readString();
        this.OrderNo = in.readString();
        this.Amt = in.readString();
        this.PayTime = in.readString();
        this.PayStatus = in.readString();
        this.receipt_amount = in.readString();
    }

    public static final Creator<PayResultVo> CREATOR = new Creator<PayResultVo>() {
        @Override
        public PayResultVo createFromParcel(Parcel source) {
            return new PayResultVo(source);
        }

        @Override
        public PayResultVo[] newArray(int size) {
            return new PayResultVo[size];
        }
    };
}
