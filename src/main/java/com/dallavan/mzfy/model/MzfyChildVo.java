/*
 * Holds one cost detail line (name, amount, quantity, unit) as strings and lets Android parcel it,
 * writing and reading the four fields in the same order so it can travel inside a group's typed
 * list.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MzfyChildVo implements Parcelable {
    public String detailName;
    public String detailAmount;
    public String detailQuantity;
    public String detailUnit;

    /**
     * Joins quantity and unit with no separator, e.g. "2" and "盒" give "2盒"; a null field becomes
     * the text "null" in the result.
     */
    public String getNumber() {
        return detailQuantity + detailUnit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.detailName);
        dest.writeString(this.detailAmount);
        dest.writeString(this.detailQuantity);
        dest.writeString(this.detailUnit);
    }

    public MzfyChildVo() {
    }

    /**
     * The reads must follow writeToParcel's order exactly, or fields would silently swap values.
     */
    protected MzfyChildVo(Parcel in) {
        this.detailName = in.readString();
        this.detailAmount = in.readString();
        this.detailQuantity = in.readString();
        this.detailUnit = in.readString();
    }

    public static final Creator<MzfyChildVo> CREATOR = new Creator<MzfyChildVo>() {
        @Override
        public MzfyChildVo createFromParcel(Parcel source) {
            return new MzfyChildVo(source);
        }

        @Override
        public MzfyChildVo[] newArray(int size) {
            return new MzfyChildVo[size];
        }
    };
}
