/*
 * One cost category with its amount and the item list shown as its children in the expandable
 * list; parceling carries the nested items too.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CostVo implements Parcelable {
    public String chargeName;    //费用分类名称
    public double amount;    //金额
    public List<CostDetailVo> costList;
    /**
     * Expansion flag handed to ExpandableItem; ZyfyActivity sets it true on the first category.
     */
    public boolean isExpanded;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.chargeName);
        dest.writeDouble(this.amount);
        dest.writeTypedList(this.costList);
        // The boolean travels as a byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
    }

    public CostVo() {
    }

    protected CostVo(Parcel in) {
        this.chargeName = in.readString();
        this.amount = in.readDouble();
        // Items are rebuilt through CostDetailVo.CREATOR; a list written as null comes back null.
        this.costList = in.createTypedArrayList(CostDetailVo.CREATOR);
        this.isExpanded = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CostVo> CREATOR = new Parcelable.Creator<CostVo>() {
        @Override
        public CostVo createFromParcel(Parcel source) {
            return new CostVo(source);
        }

        @Override
        public CostVo[] newArray(int size) {
            return new CostVo[size];
        }
    };
}
