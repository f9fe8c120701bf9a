/*
 * Carries one appointment record and turns its raw fields into display text: a name-with-card
 * label, a clock-time range, and pay and order status strings taken from string resources or fixed
 * Chinese labels. The status getters need a Context to look up resources and colors. Records can
 * be passed in a Bundle or Intent through Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order and types, since the Parcel stores no field names.
 */
package com.dallavan.appoint.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.dallavan.appoint.R;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.PriceUtil;

/**
 * 预约记录
 */
public class AppointRecordVo implements Parcelable {
    public String departmentName;
    public String outOrderNumber;
    public String patientName;
    public int appointmentType;
    public String doctorLevel;
    public int payMode;
    public String departmentCode;
    public String hisOrderNumber;
    public int orderStatus;
    public String currentDate;
    public String doctorName;
    public String agtOrderNumber;
    public String commitTime;
    public String regFee;
    public String doctorCode;
    public String scheduleDate;
    public String invoiceNumber;
    public String beginTime;
    public String endTime;
    public int payStatus;
    public String patientMedicalCardNumber;
    public String patientMedicalCardType;

    /**
     * Joins the patient name and card number as name(card); a null field shows as the text null
     * because string concatenation converts it.
     */
    public String getNameCardStr(){
        return patientName+"("+patientMedicalCardNumber+")";
    }

    public String getBeginTime() {
        return DateUtil.formatDate(beginTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    public String getEndTime() {
        return DateUtil.formatDate(endTime, "yyyy-MM-dd HH:mm:ss", "HH:mm");
    }

    /**
     * Builds the schedule date, two spaces, then the begin and end times joined by a hyphen, each
     * passed to DateUtil with the full date-time pattern as source and HH:mm as target.
     */
    public String getDiagnoseTime() {
        return scheduleDate + "  " + getBeginTime() + "-" + getEndTime();
    }

    /**
     * Only payStatus 1 maps to the unpaid string; every other value, including 0 and unknown
     * codes, maps to the paid string.
     */
    public String getPayStatusStr(Context context) {
        if (payStatus == 1)
            return context.getResources().getString(R.string.base_un_pay);
        else
            return context.getResources().getString(R.string.base_payed);
    }

    /**
     * Maps order status codes 1 to 4 to fixed labels; any other code returns null, so callers must
     * handle a missing label.
     */
    public String getOrderStatusStr() {
        switch (orderStatus) {
            case 1:
                return "待就诊";
            case 2:
                return "取消";
            case 3:
                return "爽约";
            case 4:
                return "已取号";
        }
        return null;
    }

    /**
     * Takes the label from getOrderStatusStr and passes its whole range, 0 to its length, with a
     * color to PriceUtil.colorSpan: code 1 uses deep_orange, and codes 2 to 4 use text_tips. For
     * other codes the label is null, but no case reads its length, so the method returns null
     * instead of throwing.
     */
    public SpannableStringBuilder getOrderStatus(Context context) {
        String orderStatusStr = getOrderStatusStr();
        switch (orderStatus) {
            case 1:
                return PriceUtil.colorSpan(orderStatusStr, 0, orderStatusStr.length(), ContextCompat.getColor(context, R.color.deep_orange));
            case 2:
                return PriceUtil.colorSpan(orderStatusStr, 0, orderStatusStr.length(), ContextCompat.getColor(context, R.color.text_tips));
            case 3:
                return PriceUtil.colorSpan(orderStatusStr, 0, orderStatusStr.length(), ContextCompat.getColor(context, R.color.text_tips));
            case 4:
                return PriceUtil.colorSpan(orderStatusStr, 0, orderStatusStr.length(), ContextCompat.getColor(context, R.color.text_tips));
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in declaration order, with appointmentType, payMode, orderStatus and
     * payStatus as ints; the Parcel constructor below must read in exactly this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.outOrderNumber);
        dest.writeString(this.patientName);
        dest.writeInt(this.appointmentType);
        dest.writeString(this.doctorLevel);
        dest.writeInt(this.payMode);
        dest.writeString(this.departmentCode);
        dest.writeString(this.hisOrderNumber);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.currentDate);
        dest.writeString(this.doctorName);
        dest.writeString(this.agtOrderNumber);
        dest.writeString(this.commitTime);
        dest.writeString(this.regFee);
        dest.writeString(this.doctorCode);
        dest.writeString(this.scheduleDate);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.beginTime);
        dest.writeString(this.endTime);
        dest.writeInt(this.payStatus);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
    }

    public AppointRecordVo() {
    }

    /**
     * Reads fields back in the order writeToParcel wrote them; reordering either side without the
     * other shifts every later value into the wrong field.
     */
    protected AppointRecordVo(Parcel in) {
        this.departmentName = in.readString();
        this.outOrderNumber = in.readString();
        this.patientName = in.readString();
        this.appointmentType = in.readInt();
        this.doctorLevel = in.readString();
        this.payMode = in.readInt();
        this.departmentCode = in.readString();
        this.hisOrderNumber = in.readString();
        this.orderStatus = in.readInt();
        this.currentDate = in.readString();
        this.doctorName = in.readString();
        this.agtOrderNumber = in.readString();
        this.commitTime = in.readString();
        this.regFee = in.readString();
        this.doctorCode = in.readString();
        this.scheduleDate = in.readString();
        this.invoiceNumber = in.readString();
        this.beginTime = in.readString();
        this.endTime = in.readString();
        this.payStatus = in.readInt();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
    }

    /**
     * The Android framework uses this to rebuild records from a Parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<AppointRecordVo> CREATOR = new Parcelable.Creator<AppointRecordVo>() {
        @Override
        public AppointRecordVo createFromParcel(Parcel source) {
            return new AppointRecordVo(source);
        }

        @Override
        public AppointRecordVo[] newArray(int size) {
            return new AppointRecordVo[size];
        }
    };
}
