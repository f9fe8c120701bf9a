/*
 * One day's group in a stay's history, holding the date, an expansion flag and that day's charged
 * items.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HistoryGroupVo implements Parcelable {
    public String costDate;
    public boolean isExpanded;
    public List<HistoryChildVo> costDetail;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.costDate);
        dest.writeTypedList(this.costDetail);
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);

    }

    public HistoryGroupVo() {
    }

    protected HistoryGroupVo(Parcel in) {
        this.costDate = in.readString();
        this.costDetail = in.createTypedArrayList(HistoryChildVo.CREATOR);
        // Any non-zero byte reads back as expanded.
        this.isExpanded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HistoryGroupVo> CREATOR = new Parcelable.Creator<HistoryGroupVo>() {
        @Override
        public HistoryGroupVo createFromParcel(Parcel source) {
            return new HistoryGroupVo(source);
        }

        @Override
        public HistoryGroupVo[] newArray(int size) {
            return new HistoryGroupVo[size];
        }
    };
}
