/*
 * Carries encryptData, sign and outTradeNo between components as a Parcelable, with no logic
 * beyond that.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：支付订单对象
 */
public class PayOrderVo implements Parcelable {

    public String encryptData;
    public String outTradeNo;
    public String sign;

    public PayOrderVo() {
    }

    /**
     * The read order is encryptData, sign, outTradeNo, which differs from the field declaration
     * order but matches writeToParcel. Keep the two aligned, or sign and outTradeNo swap.
     */
    protected PayOrderVo(Parcel in) {
        encryptData = in.readString();
        sign = in.readString();
        outTradeNo = in.readString();
    }

    public static final Creator<PayOrderVo> CREATOR = new Creator<PayOrderVo>() {
        @Override
        public PayOrderVo createFromParcel(Parcel in) {
            return new PayOrderVo(in);
        }

        @Override
        public PayOrderVo[] newArray(int size) {
            return new PayOrderVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(encryptData);
        parcel.writeString(sign);
        parcel.writeString(outTradeNo);
    }
}
