/*
 * Describes one unpaid cost record of a visit: its department, doctor, ID number, date, total and
 * review flag, with its merged items beneath. As a Parcelable it carries only the six strings, in
 * the same order on write and on read.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NoPayTotalVo implements Parcelable {

    public String departmentName;//所属科室
    public String doctorName;//医生名称
    public String identificationNumber;//身份证号
    public String costdate;//费用日期
    /**
     * Totals are strings here, so any arithmetic on them needs parsing first.
     */
    public String totalCost;//费用合计
    public String reviewSign;//审核标志
    public List<NoPayItemVo> mergingItems;//父集合
    public boolean isSelected;

    /**
     * A copy rebuilt from a Parcel has mergingItems null and isSelected false, because neither
     * field is read here or written in writeToParcel.
     */
    protected NoPayTotalVo(Parcel in) {
        departmentName = in.readString();
        doctorName = in.readString();
        identificationNumber = in.readString();
        costdate = in.readString();
        totalCost = in.readString();
        reviewSign = in.readString();
    }

    public NoPayTotalVo() {

    }

    public static final Creator<NoPayTotalVo> CREATOR = new Creator<NoPayTotalVo>() {
        @Override
        public NoPayTotalVo createFromParcel(Parcel in) {
            return new NoPayTotalVo(in);
        }

        @Override
        public NoPayTotalVo[] newArray(int size) {
            return new NoPayTotalVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(departmentName);
        dest.writeString(doctorName);
        dest.writeString(identificationNumber);
        dest.writeString(costdate);
        dest.writeString(totalCost);
        dest.writeString(reviewSign);
    }

}
