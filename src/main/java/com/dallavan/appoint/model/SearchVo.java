/*
 * Holds one search hit that is either a doctor or a department, told apart by dType. The display
 * getters choose doctor or department text from that flag. The five fields are parcelled in
 * declaration order.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索界面 实体类
 */
public class SearchVo implements Parcelable {
    /**
     * 科室code
     */
    public String departmentCode;
    /**
     * 科室name
     */
    public String departmentName;
    /**
     * 医生code
     */
    public String doctorCode;
    /**
     * 医生name
     */
    public String doctorName;
    /**
     * 搜索类型，2为医生
     */
    public int dType;

    /**
     * Only dType 2 means a doctor; every other value is treated as a department.
     */
    public boolean isDoc() {
        return dType == 2;
    }

    /**
     * For a doctor named A in department B the text is A(B); for a department it is just the
     * department name.
     */
    public String getStr() {
        return isDoc() ? doctorName + "(" + departmentName + ")" : departmentName;
    }

    /**
     * Returns the fixed doctor or department label, chosen by isDoc.
     */
    public String getTypeStr() {
        return isDoc() ? "医生" : "科室";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorName);
        dest.writeInt(this.dType);
    }

    public SearchVo() {
    }

    protected SearchVo(Parcel in) {
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorCode = in.readString();
        this.doctorName = in.readString();
        this.dType = in.readInt();
    }

    public static final Parcelable.Creator<SearchVo> CREATOR = new Parcelable.Creator<SearchVo>() {
        @Override
        public SearchVo createFromParcel(Parcel source) {
            return new SearchVo(source);
        }

        @Override
        public SearchVo[] newArray(int size) {
            return new SearchVo[size];
        }
    };
}
