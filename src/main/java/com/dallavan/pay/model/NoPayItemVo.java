/*
 * Groups the charge detail lines of an unpaid bill under one merged item with its code, name and
 * subtotal, plus an isExpanded flag, and parcels the whole group.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NoPayItemVo implements Parcelable {

    public String mergingSubtota;//合并项小计
    public String mergingCode;//合并项目代码
    public String mergingName;//合并项目名称
    public List<NoPayItemChildVo> detailsItems;//子集合(明细列表)

    public boolean isExpanded;//是否展开

    protected NoPayItemVo(Parcel in) {
        mergingSubtota = in.readString();
        mergingCode = in.readString();
        mergingName = in.readString();
        // The child list is rebuilt through NoPayItemChildVo.CREATOR to match writeTypedList
        // below; the two calls must stay paired or the stream misaligns.
        detailsItems = in.createTypedArrayList(NoPayItemChildVo.CREATOR);
        // The boolean travels as one byte, nonzero meaning true, to match the writeByte in
        // writeToParcel.
        isExpanded = in.readByte() != 0;
    }

    public NoPayItemVo() {

    }

    public static final Creator<NoPayItemVo> CREATOR = new Creator<NoPayItemVo>() {
        @Override
        public NoPayItemVo createFromParcel(Parcel in) {
            return new NoPayItemVo(in);
        }

        @Override
        public NoPayItemVo[] newArray(int size) {
            return new NoPayItemVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mergingSubtota);
        dest.writeString(mergingCode);
        dest.writeString(mergingName);
        dest.writeTypedList(detailsItems);
        dest.writeByte((byte) (isExpanded ? 1 : 0));
    }

}
