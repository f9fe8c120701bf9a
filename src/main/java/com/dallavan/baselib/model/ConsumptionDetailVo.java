/*
 * Groups consumption items under one date string and parcels both, rebuilding the nested item list
 * through ConsumptionItemVo.CREATOR.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ConsumptionDetailVo implements Parcelable{
    public String consumptionDate;// 消费日期
    public List<ConsumptionItemVo> consumptionItems;

    /**
     * Turns every hyphen into the year character and appends the month character, so "2019-05"
     * becomes "2019年05月". consumptionDate must be non-null.
     */
    public String getDate(){
        return consumptionDate.replace("-","年")+"月";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.consumptionDate);
        // A null list is written as a marker and read back as null by createTypedArrayList, so it
        // survives the round trip.
        dest.writeTypedList(this.consumptionItems);
    }

    public ConsumptionDetailVo() {
    }

    protected ConsumptionDetailVo(Parcel in) {
        this.consumptionDate = in.readString();
        this.consumptionItems = in.createTypedArrayList(ConsumptionItemVo.CREATOR);
    }

    public static final Creator<ConsumptionDetailVo> CREATOR = new Creator<ConsumptionDetailVo>() {
        @Override
        public ConsumptionDetailVo createFromParcel(Parcel source) {
            return new ConsumptionDetailVo(source);
        }

        @Override
        public ConsumptionDetailVo[] newArray(int size) {
            return new ConsumptionDetailVo[size];
        }
    };
}
