/*
 * Wraps a single string field so it can be passed between Android components as a Parcelable;
 * FamilyVo uses it as the element type of its account-card list.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseCardVo implements Parcelable{
    public String test;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read back exactly this one string, so any new field has to
        // be added to both.
        dest.writeString(this.test);
    }

    public BaseCardVo() {
    }

    protected BaseCardVo(Parcel in) {
        this.test = in.readString();
    }

    public static final Creator<BaseCardVo> CREATOR = new Creator<BaseCardVo>() {
        @Override
        public BaseCardVo createFromParcel(Parcel source) {
            return new BaseCardVo(source);
        }

        @Override
        public BaseCardVo[] newArray(int size) {
            return new BaseCardVo[size];
        }
    };
}
