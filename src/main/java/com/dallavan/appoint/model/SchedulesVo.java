/*
 * Describes one schedule entry for a department, with date, time slot, address, fee, a stop flag
 * and a count of numbers. isStop and isHasNum turn the integer fields into booleans. The eight
 * fields are parcelled in declaration order and read back in the same order.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 排班
 */
public class SchedulesVo implements Parcelable {
    public String departmentName;
    /**
     * 是否停诊，1为停诊
     */
    public int isStop;
    /**
     * 挂号费
     */
    public float regFee;
    public String departmentCode;
    /**
     * 出诊日期
     */
    public String scheduleDate;
    /**
     * 时间时段
     */
    public int timeFlag;
    public String visitAddress;
    /**
     * 该排班号源数，0 无号源
     */
    public int scheduleCount;

    /**
     * Only the value 1 counts as stopped; 0 and any other value read as not stopped.
     */
    public boolean isStop() {
        return isStop == 1;
    }

    /**
     * True only for a positive count; 0 and negative counts both mean no numbers.
     */
    public boolean isHasNum() {
        return scheduleCount > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeInt(this.isStop);
        // regFee is a float and must be read with readFloat at the same position in the
        // constructor.
        dest.writeFloat(this.regFee);
        dest.writeString(this.departmentCode);
        dest.writeString(this.scheduleDate);
        dest.writeInt(this.timeFlag);
        dest.writeString(this.visitAddress);
        dest.writeInt(this.scheduleCount);
    }

    public SchedulesVo() {
    }

    protected SchedulesVo(Parcel in) {
        this.departmentName = in.readString();
        this.isStop = in.readInt();
        this.regFee = in.readFloat();
        this.departmentCode = in.readString();
        this.scheduleDate = in.readString();
        this.timeFlag = in.readInt();
        this.visitAddress = in.readString();
        this.scheduleCount = in.readInt();
    }

    public static final Parcelable.Creator<SchedulesVo> CREATOR = new Parcelable.Creator<SchedulesVo>() {
        @Override
        public SchedulesVo createFromParcel(Parcel source) {
            return new SchedulesVo(source);
        }

        @Override
        public SchedulesVo[] newArray(int size) {
            return new SchedulesVo[size];
        }
    };
}
