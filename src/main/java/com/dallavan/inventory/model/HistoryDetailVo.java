/*
 * Details of one past hospital stay, with its department, dates, length in days, bed, settlement
 * type and total fee, plus a list of daily groups each holding its charged items. Parceling covers
 * the whole tree, since the daily list is written as HistoryGroupVo entries and rebuilt through
 * HistoryGroupVo.CREATOR, which in turn rebuilds each day's items.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class HistoryDetailVo implements Parcelable {

    public String departmentName;    //科室名称
    public String outDate;    //出院日期
    public double totalFee;    // 住院总费用
    public int inDays;    //住院天数
    public String inDate;    // 入院日期
    public String bedNumber;    //床位号
    public String settleType;    //结算方式

    public List<HistoryGroupVo> dailyList;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.outDate);
        dest.writeDouble(this.totalFee);
        dest.writeInt(this.inDays);
        dest.writeString(this.inDate);
        dest.writeString(this.bedNumber);
        dest.writeString(this.settleType);
        // Written last, after the seven scalar fields, and read last in the constructor; a null
        // list stays null after the round trip.
        dest.writeTypedList(this.dailyList);
    }

    public HistoryDetailVo() {
    }

    protected HistoryDetailVo(Parcel in) {
        this.departmentName = in.readString();
        this.outDate = in.readString();
        this.totalFee = in.readDouble();
        this.inDays = in.readInt();
        this.inDate = in.readString();
        this.bedNumber = in.readString();
        this.settleType = in.readString();
        this.dailyList = in.createTypedArrayList(HistoryGroupVo.CREATOR);
    }

    public static final Parcelable.Creator<HistoryDetailVo> CREATOR = new Parcelable.Creator<HistoryDetailVo>() {
        @Override
        public HistoryDetailVo createFromParcel(Parcel source) {
            return new HistoryDetailVo(source);
        }

        @Override
        public HistoryDetailVo[] newArray(int size) {
            return new HistoryDetailVo[size];
        }
    };
}
