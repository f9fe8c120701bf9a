/*
 * Groups cost detail lines under a name and amount, with an expanded flag, and parcels them field
 * by field. The detail list is written as a typed list and rebuilt through MzfyChildVo.CREATOR, so
 * its parcel order must stay in step with the child class.
 */
package com.dallavan.mzfy.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MzfyGroupVo implements Parcelable {
    public String itemName;
    public String itmeAmount;
    public List<MzfyChildVo> itmeDetails;
    public boolean isExpanded;//展开闭合

    /**
     * True only for a non-null list with at least one entry.
     */
    public boolean hasChildren() {
        return itmeDetails != null && itmeDetails.size() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemName);
        dest.writeString(this.itmeAmount);
        dest.writeTypedList(this.itmeDetails);
        // The boolean travels as a byte, 1 or 0, and the constructor treats any non-zero byte as
        // true.
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
    }

    public MzfyGroupVo() {
    }

    protected MzfyGroupVo(Parcel in) {
        this.itemName = in.readString();
        this.itmeAmount = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        this.itmeDetails = in.createTypedArrayList(MzfyChildVo.CREATOR);
        this.isExpanded = in.readByte() != 0;
    }

    public static final Creator<MzfyGroupVo> CREATOR = new Creator<MzfyGroupVo>() {
        @Override
        public MzfyGroupVo createFromParcel(Parcel source) {
            return new MzfyGroupVo(source);
        }

        @Override
        public MzfyGroupVo[] newArray(int size) {
            return new MzfyGroupVo[size];
        }
    };
}
