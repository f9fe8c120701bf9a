/*
 * Describes a patient's hospital business card, with personal details, card identifiers, a type
 * description and a balance, and builds display strings from them. isLastOne is a plain flag
 * parcelled as a byte at the end.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HisCardVo implements Parcelable{
    public String patientName;
    public String patientSex;
    public String patientBirthday;
    public String patientMobile;
    public String patientBusCardNumber;// 就诊卡号
    public String patientBusCardId;// 卡标识
    public String patientBusCardType;
    public String patientBusCardTypeDes;
    public int patientIsHasBusCard; // 0未办卡  1已办卡
    public String patientBusCardBalance;// 余额

    public boolean isLastOne;

    /**
     * Joins the type description and the card number with four spaces; for example, "T" and "123"
     * give "T    123".
     */
    public String getCardInfo(){
        return patientBusCardTypeDes+"    "+patientBusCardNumber;
    }

    /**
     * Appends either a no-card marker or the balance after the description and number. With "T",
     * "123" and patientIsHasBusCard 0 the result is "T-123    (未办卡)"; with the flag 1 and balance
     * "8.00" it is "T-123    (余额：¥8.00)". Any nonzero flag, not just 1, takes the balance branch.
     */
    public String getCardNumAndBalance(){
        return patientBusCardTypeDes+"-"+patientBusCardNumber+"    "+(patientIsHasBusCard==0?"(未办卡)":"(余额：¥"+patientBusCardBalance+")");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the contract with the Parcel constructor, and FamilyVo relies on it when
     * it parcels its HisCardVo list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientName);
        dest.writeString(this.patientSex);
        dest.writeString(this.patientBirthday);
        dest.writeString(this.patientMobile);
        dest.writeString(this.patientBusCardNumber);
        dest.writeString(this.patientBusCardId);
        dest.writeString(this.patientBusCardType);
        dest.writeString(this.patientBusCardTypeDes);
        dest.writeInt(this.patientIsHasBusCard);
        dest.writeString(this.patientBusCardBalance);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
    }

    public HisCardVo() {
    }

    protected HisCardVo(Parcel in) {
        this.patientName = in.readString();
        this.patientSex = in.readString();
        this.patientBirthday = in.readString();
        this.patientMobile = in.readString();
        this.patientBusCardNumber = in.readString();
        this.patientBusCardId = in.readString();
        this.patientBusCardType = in.readString();
        this.patientBusCardTypeDes = in.readString();
        this.patientIsHasBusCard = in.readInt();
        this.patientBusCardBalance = in.readString();
        this.isLastOne = in.readByte() != 0;
    }

    public static final Creator<HisCardVo> CREATOR = new Creator<HisCardVo>() {
        @Override
        public HisCardVo createFromParcel(Parcel source) {
            return new HisCardVo(source);
        }

        @Override
        public HisCardVo[] newArray(int size) {
            return new HisCardVo[size];
        }
    };
}
