/*
 * Describes one patient medical card and turns its numeric type code into a display name.
 * isSelected is a UI flag that is parcelled as a single byte after the four string fields.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CardVo implements Parcelable{
    public String patientCode;// 就诊人标识
    public String patientMedicalCardNumber;// 就诊卡号
    public String patientMedicalCardType;// 就诊卡类型  1居民健康卡  2医院就诊卡  3医保社保卡
    public String patientNature;// 患者性质
    public boolean isSelected;

    /**
     * Switching on a null String would throw, so a null type is first turned into an empty string.
     * That value, like any code other than "1", "2" or "3", falls to the default and yields an
     * empty name.
     */
    public String getCardName(){
        switch (patientMedicalCardType == null ? "" : patientMedicalCardType){
            case "1":
                return "居民健康卡";
            case "2":
                return "医院就诊卡";
            case "3":
                return "医保(社保)卡";
            default:
                return "";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.patientCode);
        dest.writeString(this.patientMedicalCardNumber);
        dest.writeString(this.patientMedicalCardType);
        dest.writeString(this.patientNature);
        // Parcel has no boolean write here, so true is stored as byte 1 and false as 0. The
        // constructor treats any nonzero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public CardVo() {
    }

    protected CardVo(Parcel in) {
        this.patientCode = in.readString();
        this.patientMedicalCardNumber = in.readString();
        this.patientMedicalCardType = in.readString();
        this.patientNature = in.readString();
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CardVo> CREATOR = new Parcelable.Creator<CardVo>() {
        @Override
        public CardVo createFromParcel(Parcel source) {
            return new CardVo(source);
        }

        @Override
        public CardVo[] newArray(int size) {
            return new CardVo[size];
        }
    };
}
