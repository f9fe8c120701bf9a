/*
 * Holds a doctor's profile for a home page together with the doctor's schedule list. The scalar
 * fields are parcelled in declaration order, and the schedule list is written last as a typed list
 * of SchedulesVo. The Parcel constructor mirrors that order, so any new field must be added to
 * both sides at the same position.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 医生主页
 */
public class DocHomeVo implements Parcelable {
    /**
     * 级别
     */
    public String doctorLevel;
    /**
     * 医生类型
     */
    public int doctorType;
    /**
     * 诊疗科目
     */
    public String departmentCode;
    /**
     * 诊疗科目名称
     */
    public String departmentName;
    /**
     * 性别
     */
    public String doctorSex;
    /**
     * 姓名
     */
    public String doctorName;
    /**
     * 职业
     */
    public String doctorJob;
    /**
     * 挂号费
     */
    public int regFee;
    /**
     * 擅长
     */
    public String doctorGoodAt;
    /**
     * 医生编号
     */
    public String doctorCode;
    /**
     * 头像
     */
    public String doctorImage;
    /**
     * 出诊状态
     */
    public int sourceState;
    /**
     * 简介
     */
    public String doctorResume;
    /**
     * 地址
     */
    public String visitAddress;
    /**
     * 医生排班及号源情况
     */
    public List<SchedulesVo> listSchedule;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.doctorLevel);
        dest.writeInt(this.doctorType);
        dest.writeString(this.departmentCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.doctorSex);
        dest.writeString(this.doctorName);
        dest.writeString(this.doctorJob);
        // regFee is an int in this class, so it is written with writeInt and must be read with
        // readInt, unlike the float fee in SchedulesVo.
        dest.writeInt(this.regFee);
        dest.writeString(this.doctorGoodAt);
        dest.writeString(this.doctorCode);
        dest.writeString(this.doctorImage);
        dest.writeInt(this.sourceState);
        dest.writeString(this.doctorResume);
        dest.writeString(this.visitAddress);
        // writeTypedList writes the element count and then each SchedulesVo without class names,
        // which is why the reader must name SchedulesVo.CREATOR.
        dest.writeTypedList(this.listSchedule);
    }

    public DocHomeVo() {
    }

    protected DocHomeVo(Parcel in) {
        this.doctorLevel = in.readString();
        this.doctorType = in.readInt();
        this.departmentCode = in.readString();
        this.departmentName = in.readString();
        this.doctorSex = in.readString();
        this.doctorName = in.readString();
        this.doctorJob = in.readString();
        this.regFee = in.readInt();
        this.doctorGoodAt = in.readString();
        this.doctorCode = in.readString();
        this.doctorImage = in.readString();
        this.sourceState = in.readInt();
        this.doctorResume = in.readString();
        this.visitAddress = in.readString();
        // createTypedArrayList rebuilds each element through SchedulesVo.CREATOR; it pairs only
        // with writeTypedList, not with writeList.
        this.listSchedule = in.createTypedArrayList(SchedulesVo.CREATOR);
    }

    public static final Parcelable.Creator<DocHomeVo> CREATOR = new Parcelable.Creator<DocHomeVo>() {
        @Override
        public DocHomeVo createFromParcel(Parcel source) {
            return new DocHomeVo(source);
        }

        @Override
        public DocHomeVo[] newArray(int size) {
            return new DocHomeVo[size];
        }
    };
}
