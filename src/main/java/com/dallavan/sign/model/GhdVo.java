/*
 * Holds one appointment record in public fields and turns the time window, sex code and order
 * status code into display text. It implements Parcelable, so the record can travel inside an
 * Intent or Bundle. writeToParcel writes the fields one by one, and the Parcel constructor reads
 * them back in the same order, so the two lists must stay aligned. The public no-argument
 * constructor leaves every field at its default until a caller or a mapper fills it.
 */
package com.dallavan.sign.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

public class GhdVo implements Parcelable {

    public String departmentName;//科室名称

    public String patientName;//就诊人姓名

    public int appointmentType;//预约类型

    public String doctorLevel;//医生级别

    public String serialNumber;//序号

    public String departmentCode;//科室代码

    public int patientMedicalCardType;//卡类型

    public String hangUp;

    public String doctorName;//医生名称

    public String commitTime;//取号时间

    public String regFee;//挂号费

    public String departmentLocation;//科室位置

    public String doctorCode;//医生代码

    public String scheduleDate;//预约时间

    public String treatFee;//诊查费

    public int patientAge;//患者年龄

    public String personalPayment;//应交个人

    public String beginTime;//开始时间

    public String endTime;//结束时间

    public String patientMedicalCardNumber;//卡号

    public int patientSex;//就诊人性别

    public int orderStatus;//预约状态

    public String patientCode;//就诊人ID

    public String mobile;//预留手机号

    /**
     * Joins the start and end of the slot with one hyphen. Each value goes through
     * DateUtil.formatDate with the pattern yyyy-MM-dd HH:mm:ss and an empty fallback, so the
     * hyphen appears even when either value is missing.
     */
    public String getTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "")
                + "-" + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "");
    }

    /**
     * Only code 1 takes the first branch; any other value, including the 0 of an unfilled record,
     * takes the second.
     */
    public String getSex() {
        if (patientSex == 1) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * Codes 1 to 4 each map to their own text; any other code, including the default 0, falls to
     * the default branch.
     */
    public String getOrderStatus() {
        switch (orderStatus) {
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            case 4:
                return "";
            default:
                return "";
        }
    }

    public GhdVo() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.patientName);
        dest.writeInt(this.appointmentType);
        dest.writeString(this.doctorLevel);
        dest.writeString(this.serialNumber);
        dest.writeString(this.departmentCode);
        dest.writeInt(this.patientMedicalCardType);
        dest.writeString(this.hangUp);
        dest.writeString(this.doctorName);
        dest.writeString(this.commitTime);
        dest.writeString(this.regFee);
        dest.writeString(this.departmentLocation);
        dest.writeString(this.doctorCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.treatFee);
        dest.writeInt(this.patientAge);
        dest.writeString(this.personalPayment);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeInt(this.patientSex);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.patientCode);
        dest.writeString(this.mobile);
    }

    /**
     * Must read the same types in exactly the order writeToParcel wrote them; a mismatch in one
     * slot corrupts every slot after it.
     */
    protected GhdVo(Parcel in) {
        this.departmentName = in.readString();
        this.patientName = in.readString();
        this.appointmentType = in.readInt();
        this.doctorLevel = in.readString();
        this.serialNumber = in.readString();
        this.departmentCode = in.readString();
        this.patientMedicalCardType = in.readInt();
        this.hangUp = in.readString();
        this.doctorName = in.readString();
        this.commitTime = in.readString();
        this.regFee = in.readString();
        this.departmentLocation = in.readString();
        this.doctorCode = in.readString();
        this.scheduleDate = in.readString();
        this.treatFee = in.readString();
        this.patientAge = in.readInt();
        this.personalPayment = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientSex = in.readInt();
        this.orderStatus = in.readInt();
        this.patientCode = in.readString();
        this.mobile = in.readString();
    }

    /**
     * The platform finds this field by the name CREATOR to rebuild GhdVo objects from a parcel;
     * newArray returns an array of nulls for typed-array unmarshalling.
     */
    public static final Parcelable.Creator<GhdVo> CREATOR = new Parcelable.Creator<GhdVo>() {
        @Override
        public GhdVo createFromParcel(Parcel source) {
            return new GhdVo(source);
        }

        @Override
        public GhdVo[] newArray(int size) {
            return new GhdVo[size];
        }
    };
}
