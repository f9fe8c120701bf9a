/*
 * Top-level cost record with amount, date and a list of groups, parceled in that order. The
 * nesting runs MzfyVo, MzfyGroupVo, MzfyChildVo, and each level rebuilds its list through the next
 * level's CREATOR.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MzfyVo implements Parcelable {
    public String costAmount;
    public String costDate;
    public List<MzfyGroupVo> costDetails;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.costAmount);
        dest.writeString(this.costDate);
        dest.writeTypedList(this.costDetails);
    }

    public MzfyVo() {
    }

    /**
     * Reads in the same order writeToParcel writes.
     */
    protected MzfyVo(Parcel in) {
        this.costAmount = in.readString();
        this.costDate = in.readString();
        this.costDetails = in.createTypedArrayList(MzfyGroupVo.CREATOR);
    }

    public static final Creator<MzfyVo> CREATOR = new Creator<MzfyVo>() {
        @Override
        public MzfyVo createFromParcel(Parcel source) {
            return new MzfyVo(source);
        }

        @Override
        public MzfyVo[] newArray(int size) {
            return new MzfyVo[size];
        }
    };
}
