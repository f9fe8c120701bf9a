/*
 * Describes one bookable number slot: the total count, the remaining count, fee, status fields and
 * a begin and end time. The time getters pass the stored date-time strings to DateUtil to get hour
 * and minute text, and getTime joins the two with a hyphen. Parcelling writes the nine fields in
 * declaration order, with the fee as a float.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

public class NumberVo implements Parcelable {
    /**
     * 号源总数
     */
    public int totalNumber;
    /**
     * 有效性状态
     */
    public int recordStatus;
    /**
     * 流水号
     */
    public String serialNumber;
    /**
     * 可预约人数
     */
    public int leftNumber;
    /**
     * 挂号费
     */
    public float regFee;
    /**
     * 号源状态
     */
    public int numberStatus;
    public String beginTime;
    public String endTime;
    /**
     * 时间时段
     */
    public int timeFlag;

    /**
     * Calls DateUtil.formatDate on both bounds with source pattern yyyy-MM-dd HH:mm:ss and target
     * HH:mm, then joins them as begin-end.
     */
    public String getTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm") + "-" + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    /**
     * Does the same conversion as getTime for the begin bound alone; getEndTime does it for the
     * end bound.
     */
    public String getBeginTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalNumber);
        dest.writeInt(this.recordStatus);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.leftNumber);
        // regFee is a float here, so writeFloat and readFloat must stay paired at this position.
        dest.writeFloat(this.regFee);
        dest.writeInt(this.numberStatus);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.timeFlag);
    }

    public NumberVo() {
    }

    /**
     * Reads in the exact order written above, starting with the ints totalNumber and recordStatus.
     */
    protected NumberVo(Parcel in) {
        this.totalNumber = in.readInt();
        this.recordStatus = in.readInt();
        this.serialNumber = in.readString();
        this.leftNumber = in.readInt();
        this.regFee = in.readFloat();
        this.numberStatus = in.readInt();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.timeFlag = in.readInt();
    }

    public static final Parcelable.Creator<NumberVo> CREATOR = new Parcelable.Creator<NumberVo>() {
        @Override
        public NumberVo createFromParcel(Parcel source) {
            return new NumberVo(source);
        }

        @Override
        public NumberVo[] newArray(int size) {
            return new NumberVo[size];
        }
    };
}
