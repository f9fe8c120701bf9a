/*
 * Holds a bound phone number and a list of cards and carries them across a Parcel. writeToParcel
 * writes the phone, then the typed list, and the Parcel constructor reads them back in that same
 * order, rebuilding each card through CardVo.CREATOR. A null list round-trips as null, since
 * createTypedArrayList returns null for the marker that writeTypedList writes for null.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.model.CardVo;

import java.util.List;

public class CertificateVo implements Parcelable {
    public String phone;        //绑定手机号
    public List<CardVo> listMedicalCard; //就诊卡信息
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeTypedList(this.listMedicalCard);
    }

    public CertificateVo() {
    }

    /**
     * Reads must stay in the write order; adding a field means inserting it at the same position
     * in both.
     */
    protected CertificateVo(Parcel in) {
        this.phone = in.readString();
        this.listMedicalCard = in.createTypedArrayList(CardVo.CREATOR);
    }

    public static final Parcelable.Creator<CertificateVo> CREATOR = new Parcelable.Creator<CertificateVo>() {
        @Override
        public CertificateVo createFromParcel(Parcel source) {
            return new CertificateVo(source);
        }

        @Override
        public CertificateVo[] newArray(int size) {
            return new CertificateVo[size];
        }
    };
}
