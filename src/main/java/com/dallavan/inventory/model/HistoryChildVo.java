/*
 * One charged item inside a daily history group, with count, name, unit, total fee and price,
 * parceled field by field.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryChildVo implements Parcelable {

    public int itemNumber;    //数量
    public String itemName;    // 费用名称
    public String itemUnit;    //单位
    public double itemTotalFee;    // 总费用
    public double itemPrice;

    /**
     * Joins count and unit; itemNumber is an int, so 3 with "ml" gives "3ml", without the ".0"
     * that CostDetailVo.getNumber adds.
     */
    public String getNumber() {
        StringBuilder sb = new StringBuilder();
        sb.append(itemNumber);
        sb.append(itemUnit);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.itemNumber);
        dest.writeString(this.itemName);
        dest.writeString(this.itemUnit);
        dest.writeDouble(this.itemTotalFee);
        dest.writeDouble(this.itemPrice);
    }

    public HistoryChildVo() {
    }

    protected HistoryChildVo(Parcel in) {
        this.itemNumber = in.readInt();
        this.itemName = in.readString();
        this.itemUnit = in.readString();
        this.itemTotalFee = in.readDouble();
        this.itemPrice = in.readDouble();
    }

    public static final Parcelable.Creator<HistoryChildVo> CREATOR = new Parcelable.Creator<HistoryChildVo>() {
        @Override
        public HistoryChildVo createFromParcel(Parcel source) {
            return new HistoryChildVo(source);
        }

        @Override
        public HistoryChildVo[] newArray(int size) {
            return new HistoryChildVo[size];
        }
    };
}
