/*
 * Holds one queue-calling entry parsed from the server JSON and builds the display strings that
 * the queue list rows show. Three getters format the name and card, the waiting count and the
 * update time. The Parcelable methods let the object be passed in Intents or Bundles.
 */
package com.dallavan.queue.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;
import com.dallavan.queue.R;

/**
 * 排队叫号
 */
public class QueueVo implements Parcelable {

    /**
     * 科室名称
     */
    public String departmentName;

    /**
     * 候诊地点
     */
    public String departmentLocation;

    /**
     * 医生姓名
     */
    public String doctorName;

    /**
     * 排队序号
     */
    public String serialNumber;

    /**
     * 当前就诊序号
     */
    public String currentNumber;

    /**
     * 前面等待人数
     */
    public int frontNumber;

    /**
     * 平均就诊耗时
     */
    public double avgTime;

    /**
     * 预计就诊时间
     */
    public String expectTime;

    /**
     * 等待排队人数
     */
    public int waitingNumber;

    /**
     * 就诊用户的姓名
     */
    public String patientName;

    /**
     * Update time text as sent by the server; getUpdateTime expects it in the pattern yyyy-MM-dd
     * HH:mm:ss.
     */
    public String queuesUpdateTime;

    /**
     * 就诊卡号
     */
    public String patientMedicalCardNumber;

    /**
     * 就诊卡类型
     */
    public String patientMedicalCardType;

    /**
     * Joins the name and the medical card number. For example, name "A" and card "0012" give
     * "A(0012)", and a null field appears as the text "null" through string concatenation.
     */
    public String getNameCardStr() {
        return patientName + "(" + patientMedicalCardNumber + ")";
    }

    public String getWaitNums(Context context) {
        // Appends waitingNumber to the localized prefix text, so 3 people waiting shows the prefix
        // followed by "3".
        return context.getResources().getString(R.string.queue_need_to_wait_num) + waitingNumber;
    }

    public String getUpdateTime(Context context) {
        // DateUtil converts queuesUpdateTime from the full date-time pattern to the time-only
        // pattern HH:mm:ss before it is appended to the localized label.
        return context.getResources().getString(R.string.queue_update_at)
                + DateUtil.formatDate(queuesUpdateTime, "yyyy-MM-dd HH:mm:ss", "HH:mm:ss");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public QueueVo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both methods together; otherwise values land in the wrong fields.
     */
    protected QueueVo(Parcel in) {
        this.departmentName = in.readString();
        this.departmentLocation = in.readString();
        this.doctorName = in.readString();
        this.serialNumber = in.readString();
        this.currentNumber = in.readString();
        this.frontNumber = in.readInt();
        this.avgTime = in.readDouble();
        this.expectTime = in.readString();
        this.waitingNumber = in.readInt();
        this.patientName = in.readString();
        this.queuesUpdateTime = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentLocation);
        dest.writeString(this.doctorName);
        dest.writeString(this.serialNumber);
        dest.writeString(this.currentNumber);
        dest.writeInt(this.frontNumber);
        dest.writeDouble(this.avgTime);
        dest.writeString(this.expectTime);
        dest.writeInt(this.waitingNumber);
        dest.writeString(this.patientName);
        dest.writeString(this.queuesUpdateTime);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
    }

    /**
     * Used by the Android framework to rebuild QueueVo objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<QueueVo> CREATOR = new Parcelable.Creator<QueueVo>() {
        @Override
        public QueueVo createFromParcel(Parcel source) {
            return new QueueVo(source);
        }

        @Override
        public QueueVo[] newArray(int size) {
            return new QueueVo[size];
        }
    };
}
