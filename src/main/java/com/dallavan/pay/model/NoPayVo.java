/*
 * Top-level unpaid-cost reply for one patient: card type, patient code, card number and the list
 * of cost records. Only the two ints and the card number pass through the Parcel, so costItems is
 * null after unparcelling.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NoPayVo implements Parcelable {

    public int patientMedicalCardType;//就诊卡类型
    public int patientCode;
    public String patientMedicalCardNumber;//患者就诊卡号, 具体类型由就诊卡类型决定

    public List<NoPayTotalVo> costItems;

    /**
     * The read order int, int, String must mirror writeToParcel exactly.
     */
    protected NoPayVo(Parcel in) {
        patientMedicalCardType = in.readInt();
        patientCode = in.readInt();
        patientMedicalCardNumber = in.readString();
    }

    public NoPayVo() {

    }

    public static final Creator<NoPayVo> CREATOR = new Creator<NoPayVo>() {
        @Override
        public NoPayVo createFromParcel(Parcel in) {
            return new NoPayVo(in);
        }

        @Override
        public NoPayVo[] newArray(int size) {
            return new NoPayVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(patientMedicalCardType);
        dest.writeInt(patientCode);
        dest.writeString(patientMedicalCardNumber);
    }

}
