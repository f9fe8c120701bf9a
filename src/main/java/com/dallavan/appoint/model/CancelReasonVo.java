/*
 * Holds one cancellation reason text and whether it is selected, parcelled as the string followed
 * by the flag.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 取消预约原因实体类
 */
public class CancelReasonVo implements Parcelable {
    public String reason;
    public boolean isSelect;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.reason);
        // The flag is stored as byte 1 or 0 and read back as true for any non-zero byte, so both
        // sides must keep this byte encoding.
        dest.writeByte(this.isSelect ? (byte) 1 : (byte) 0);
    }

    public CancelReasonVo() {
    }

    protected CancelReasonVo(Parcel in) {
        this.reason = in.readString();
        this.isSelect = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CancelReasonVo> CREATOR = new Parcelable.Creator<CancelReasonVo>() {
        @Override
        public CancelReasonVo createFromParcel(Parcel source) {
            return new CancelReasonVo(source);
        }

        @Override
        public CancelReasonVo[] newArray(int size) {
            return new CancelReasonVo[size];
        }
    };
}
