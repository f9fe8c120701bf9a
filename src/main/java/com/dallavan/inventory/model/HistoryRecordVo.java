/*
 * Summary of one hospital stay for a history list, with its identifiers, patient and department, a
 * status code, admission and discharge dates and money totals. It holds no nested list and is
 * parceled field by field.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryRecordVo implements Parcelable {

    public String inHospitalRecordNumber;
    public String inHospitalRecordCode;
    public String patientName;
    public String departmentName;
    public String bedNumber;
    /**
     * An int code whose values this class does not interpret.
     */
    public int status;
    public String inDate;
    public String outDate;
    public double totalFee;
    public double balance;
    public String otherDescription;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.inHospitalRecordNumber);
        dest.writeString(this.inHospitalRecordCode);
        dest.writeString(this.patientName);
        dest.writeString(this.departmentName);
        dest.writeString(this.bedNumber);
        dest.writeInt(this.status);
        dest.writeString(this.inDate);
        dest.writeString(this.outDate);
        dest.writeDouble(this.totalFee);
        dest.writeDouble(this.balance);
        dest.writeString(this.otherDescription);
    }

    public HistoryRecordVo() {
    }

    protected HistoryRecordVo(Parcel in) {
        this.inHospitalRecordNumber = in.readString();
        this.inHospitalRecordCode = in.readString();
        this.patientName = in.readString();
        this.departmentName = in.readString();
        this.bedNumber = in.readString();
        this.status = in.readInt();
        this.inDate = in.readString();
        this.outDate = in.readString();
        this.totalFee = in.readDouble();
        this.balance = in.readDouble();
        this.otherDescription = in.readString();
    }

    public static final Parcelable.Creator<HistoryRecordVo> CREATOR = new Parcelable.Creator<HistoryRecordVo>() {
        @Override
        public HistoryRecordVo createFromParcel(Parcel source) {
            return new HistoryRecordVo(source);
        }

        @Override
        public HistoryRecordVo[] newArray(int size) {
            return new HistoryRecordVo[size];
        }
    };
}
