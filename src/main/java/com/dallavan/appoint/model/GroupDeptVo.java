/*
 * Holds a department group with its code, name, summary, address, child departments and two
 * integer status fields. The child list is parcelled with writeList, which tags each element with
 * its type. It is read back into a new list through DeptVo's class loader.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.model.DeptVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组科室
 */
public class GroupDeptVo implements Parcelable {
    /**
     * 科室编码
     */
    public String departmentCode;
    /**
     * 科室名称
     */
    public String departmentName;
    /**
     * 科室简介
     */
    public String departmentSummary;
    /**
     * 科室位置
     */
    public String deptAddress;
    /**
     * 科室下科室
     */
    public List<DeptVo> child;
    /**
     * 标志是否是最后一级科室
     */
    public int isLeaf;
    /**
     * 有效性状态
     */
    public int recordStatus;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentSummary);
        dest.writeString(this.deptAddress);
        // writeList stores type information for each element, so every element of child must be of
        // a type the Parcel can write.
        dest.writeList(this.child);
        dest.writeInt(this.isLeaf);
        dest.writeInt(this.recordStatus);
    }

    public GroupDeptVo() {
    }

    protected GroupDeptVo(Parcel in) {
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.departmentSummary = in.readString();
        this.deptAddress = in.readString();
        // readList adds into an existing list, so a fresh ArrayList is created first; the class
        // loader lets the Parcel resolve DeptVo elements.
        this.child = new ArrayList<>();
        in.readList(this.child, DeptVo.class.getClassLoader());
        this.isLeaf = in.readInt();
        this.recordStatus = in.readInt();
    }

    public static final Parcelable.Creator<GroupDeptVo> CREATOR = new Parcelable.Creator<GroupDeptVo>() {
        @Override
        public GroupDeptVo createFromParcel(Parcel source) {
            return new GroupDeptVo(source);
        }

        @Override
        public GroupDeptVo[] newArray(int size) {
            return new GroupDeptVo[size];
        }
    };
}
