/*
 * Holds one order record in public fields, covering the visit, the HIS order number, payment
 * state, invoice and balance. Its helpers build display text for the patient and card, the order
 * status, the pay status and the visit time. It is Parcelable, so writeToParcel and the Parcel
 * constructor must list the same fields in the same order with the same types.
 */
package com.dallavan.sign.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dallavan.baselib.util.DateUtil;

public class SignVo implements Parcelable {

    public String departmentName;//科室名称

    public String outOrderNumber;//外部预约单号

    public String patientName;//就诊人姓名

    public int appointmentType;//预约类型

    public String doctorLevel;//医生级别

    public String departmentCode;//科室代码

    public String hisOrderNumber;//his订单号

    public int orderStatus;//订单状态

    public String currentDate;//系统当前时间

    public String doctorName;//医生名称

    public String commitTime;//取号时间

    public String doctorCode;//医生代码

    public String scheduleDate;//预约时间
    public String invoiceNumber;//发票号码

    public String beginTime;//开始时间

    public String endTime;//结束时间

    public int payStatus;//支付状态

    public String patientCode;//就诊人ID

    public String regFee;//应收费用

    public String accountBalance;//账户余额

    public String patientMedicalCardNumber;//卡号

    /**
     * Here the card type is a String and is parcelled with writeString and readString, unlike the
     * int card type in GhdVo.
     */
    public String patientMedicalCardType;//卡类型

    public String mobile;//预留手机号

    /**
     * Adds the card number in parentheses only when it is non-empty. For example, name "X" with
     * card "123" gives "X(123)", and with a null or empty card gives "X". A null patientName
     * becomes the text null in both branches.
     */
    public String getNameCardStr() {
        if (TextUtils.isEmpty(patientMedicalCardNumber)) {
            return patientName + "";
        } else {
            return patientName + "(" + patientMedicalCardNumber + ")";
        }
    }

    /**
     * Only orderStatus 2 selects the first text; every other value, including 0 on a new object,
     * gets the second.
     */
    public String getOrderStatusStr() {
        if (orderStatus == 2) {
            return "";
        }
        return "";
    }

    /**
     * Codes 1, 2 and 3 each have a case; any other value, including 0, uses the default.
     */
    public String getPayStatusStr() {
        switch (payStatus) {
            case 1:
                return "";
            case 2:
                return "";
            case 3:
                return "";
            default:
                return "";
        }
    }

    /**
     * Takes the first ten characters of scheduleDate as the day and adds two spaces and the
     * formatted start-end span. scheduleDate must be non-null and at least ten characters long, or
     * substring throws.
     */
    public String getDiagnoseTime() {
        return scheduleDate.substring(0, 10) + "  " + DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "")
                + "-" + DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "");
    }

    public SignVo() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.outOrderNumber);
        dest.writeString(this.patientName);
        dest.writeInt(this.appointmentType);
        dest.writeString(this.doctorLevel);
        dest.writeString(this.departmentCode);
        dest.writeString(this.hisOrderNumber);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.currentDate);
        dest.writeString(this.doctorName);
        dest.writeString(this.commitTime);
        dest.writeString(this.doctorCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.payStatus);
        dest.writeString(this.patientCode);
        dest.writeString(this.regFee);
        dest.writeString(this.accountBalance);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.mobile);
    }

    /**
     * Reads back in the exact order and types writeToParcel used; one mismatch shifts every later
     * field.
     */
    protected SignVo(Parcel in) {
        this.departmentName = in.readString();
        this.outOrderNumber = in.readString();
        this.patientName = in.readString();
        this.appointmentType = in.readInt();
        this.doctorLevel = in.readString();
        this.departmentCode = in.readString();
        this.hisOrderNumber = in.readString();
        this.orderStatus = in.readInt();
        this.currentDate = in.readString();
        this.doctorName = in.readString();
        this.commitTime = in.readString();
        this.doctorCode = in.readString();
        this.scheduleDate = in.readString();
        this.invoiceNumber = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.payStatus = in.readInt();
        this.patientCode = in.readString();
        this.regFee = in.readString();
        this.accountBalance = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
        this.mobile = in.readString();
    }

    /**
     * The platform looks up this field by the name CREATOR to rebuild SignVo objects; newArray
     * returns an array of nulls.
     */
    public static final Parcelable.Creator<SignVo> CREATOR = new Parcelable.Creator<SignVo>() {
        @Override
        public SignVo createFromParcel(Parcel source) {
            return new SignVo(source);
        }

        @Override
        public SignVo[] newArray(int size) {
            return new SignVo[size];
        }
    };

}
