/*
 * Holds one charge detail line of an unpaid bill and lets it travel between Android components as
 * a Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so any field that is added or reordered must be changed in both places together.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NoPayItemChildVo implements Parcelable {

    public int itemNumber;//项目序号
    public String amount;//数量
    public String unit;//单位
    public String costName;//收费项目名称
    /**
     * The unit price is an int while the quantity is a String, so each one is written with a
     * different Parcel call.
     */
    public int price;//单价
    public String specifications;//规格

    protected NoPayItemChildVo(Parcel in) {
        itemNumber = in.readInt();
        amount = in.readString();
        unit = in.readString();
        costName = in.readString();
        price = in.readInt();
        specifications = in.readString();
    }

    public NoPayItemChildVo() {
    }

    public static final Creator<NoPayItemChildVo> CREATOR = new Creator<NoPayItemChildVo>() {
        @Override
        public NoPayItemChildVo createFromParcel(Parcel in) {
            return new NoPayItemChildVo(in);
        }

        @Override
        public NoPayItemChildVo[] newArray(int size) {
            return new NoPayItemChildVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemNumber);
        dest.writeString(amount);
        dest.writeString(unit);
        dest.writeString(costName);
        dest.writeInt(price);
        dest.writeString(specifications);
    }
}
