/*
 * Describes a doctor, including department, profile text, registration fee and a schedule state
 * code, and derives availability and a status label from that code. The twelve fields are
 * parcelled in declaration order.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DocVo implements Parcelable{
    public int recordStatus;
    public String departmentCode;
    public String doctorCode;
    public String doctorName;
    public String doctorSex;
    public String doctorResume;//简介
    public String doctorGoodAt;//擅长
    public String sourceState;//放号状态：1有号，2约满，3停诊
    public String doctorLevel;
    public int regFee;
    public int doctorType;
    public String visitAddress;

    /**
     * Returns true only when sourceState is exactly "1"; "2", "3" or any other value gives false.
     * sourceState must be non-null because equals is called on it.
     */
    public boolean isHasNum(){
        if(sourceState.equals("1")){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Maps the same state code to its label and returns an empty string for unknown codes.
     * sourceState must be set first, because a null String cannot be switched on.
     */
    public String getStatusStr(){
        switch (sourceState){
            case "1":
                return "有号";
            case "2":
                return "约满";
            case "3":
                return "停诊";
            default:
                return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings are interleaved here, so the Parcel constructor has to mirror the exact
     * sequence of readInt and readString calls, not just the set of fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.recordStatus);
        dest.writeString(this.departmentCode);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeString(this.doctorSex);
        dest.writeString(this.doctorResume);
        dest.writeString(this.doctorGoodAt);
        dest.writeString(this.sourceState);
        dest.writeString(this.doctorLevel);
        dest.writeInt(this.regFee);
        dest.writeInt(this.doctorType);
        dest.writeString(this.visitAddress);
    }

    public DocVo() {
    }

    protected DocVo(Parcel in) {
        this.recordStatus = in.readInt();
        this.departmentCode = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.doctorSex = in.readString();
        this.doctorResume = in.readString();
        this.doctorGoodAt = in.readString();
        this.sourceState = in.readString();
        this.doctorLevel = in.readString();
        this.regFee = in.readInt();
        this.doctorType = in.readInt();
        this.visitAddress = in.readString();
    }

    public static final Creator<DocVo> CREATOR = new Creator<DocVo>() {
        @Override
        public DocVo createFromParcel(Parcel source) {
            return new DocVo(source);
        }

        @Override
        public DocVo[] newArray(int size) {
            return new DocVo[size];
        }
    };
}
