/*
 * Carries an order string and an out trade number between components as a Parcelable, with no
 * other logic. The Parcel constructor reads orderStr and then outTradeNo, matching the order
 * writeToParcel writes them.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：支付订单对象
 */
public class PayOrder1Vo implements Parcelable {
    public String orderStr;
    public String outTradeNo;

    public PayOrder1Vo() {
    }

    protected PayOrder1Vo(Parcel in) {
        orderStr = in.readString();
        outTradeNo = in.readString();
    }

    /**
     * Recreates instances through the Parcel constructor, so the read and write order must stay
     * aligned.
     */
    public static final Creator<PayOrder1Vo> CREATOR = new Creator<PayOrder1Vo>() {
        @Override
        public PayOrder1Vo createFromParcel(Parcel in) {
            return new PayOrder1Vo(in);
        }

        @Override
        public PayOrder1Vo[] newArray(int size) {
            return new PayOrder1Vo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(orderStr);
        parcel.writeString(outTradeNo);
    }
}
