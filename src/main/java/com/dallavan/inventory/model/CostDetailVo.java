/*
 * Holds one charged item within a cost category, with its name, unit, quantity, unit price and
 * subtotal, and can be passed through a Parcel.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CostDetailVo implements Parcelable {
    public String costName;    //费用名称
    public String costUnit;    //单位
    public double costQuantity;    // 数量
    public double costUnitPrice;    // 单价
    public double costSubtotal;    // 小计

    /**
     * Joins quantity and unit; as costQuantity is a double, 2 with unit "ml" gives "2.0ml", and a
     * null unit appends "null".
     */
    public String getNumber() {
        StringBuilder sb = new StringBuilder();
        sb.append(costQuantity);
        sb.append(costUnit);
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.costName);
        dest.writeString(this.costUnit);
        dest.writeDouble(this.costQuantity);
        dest.writeDouble(this.costUnitPrice);
        dest.writeDouble(this.costSubtotal);
    }

    public CostDetailVo() {
    }

    protected CostDetailVo(Parcel in) {
        this.costName = in.readString();
        this.costUnit = in.readString();
        this.costQuantity = in.readDouble();
        this.costUnitPrice = in.readDouble();
        this.costSubtotal = in.readDouble();
    }

    public static final Parcelable.Creator<CostDetailVo> CREATOR = new Parcelable.Creator<CostDetailVo>() {
        @Override
        public CostDetailVo createFromParcel(Parcel source) {
            return new CostDetailVo(source);
        }

        @Override
        public CostDetailVo[] newArray(int size) {
            return new CostDetailVo[size];
        }
    };
}
