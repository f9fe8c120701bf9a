/*
 * Carries the three strings needed for a payment request (amount, invoice number and ID numbers)
 * and parcels them as strings in one fixed order.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ToPayVo implements Parcelable {

    public String amount;
    public String invoiceNumber;
    public String identificationNumbers;

    public ToPayVo() {
    }

    /**
     * Reads amount, invoiceNumber and identificationNumbers in the same order writeToParcel writes
     * them; swapping either side silently mixes the values.
     */
    protected ToPayVo(Parcel in) {
        amount = in.readString();
        invoiceNumber = in.readString();
        identificationNumbers = in.readString();
    }

    public static final Creator<ToPayVo> CREATOR = new Creator<ToPayVo>() {
        @Override
        public ToPayVo createFromParcel(Parcel in) {
            return new ToPayVo(in);
        }

        @Override
        public ToPayVo[] newArray(int size) {
            return new ToPayVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeString(invoiceNumber);
        dest.writeString(identificationNumbers);
    }

}
