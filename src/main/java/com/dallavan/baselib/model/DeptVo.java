/*
 * Carries a department's code, name, summary, location and two integer flags between Android
 * components as a Parcelable, with no logic beyond serialisation.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeptVo implements Parcelable{
    public String departmentCode;
    public String departmentName;
    public String departmentSummary;
    public String deptAddress;//部门位置
    public int isLeaf;//是否是子类
    public int recordStatus;//记录状态

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the four strings first and then the two ints. The Parcel constructor reads them in
     * exactly this order and type, so any field added or moved here must be changed there too, or
     * every later value is read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentSummary);
        dest.writeString(this.deptAddress);
        dest.writeInt(this.isLeaf);
        dest.writeInt(this.recordStatus);
    }

    public DeptVo() {
    }

    protected DeptVo(Parcel in) {
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.departmentSummary = in.readString();
        this.deptAddress = in.readString();
        this.isLeaf = in.readInt();
        this.recordStatus = in.readInt();
    }

    public static final Creator<DeptVo> CREATOR = new Creator<DeptVo>() {
        @Override
        public DeptVo createFromParcel(Parcel source) {
            return new DeptVo(source);
        }

        @Override
        public DeptVo[] newArray(int size) {
            return new DeptVo[size];
        }
    };
}
