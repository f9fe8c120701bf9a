/*
 * Builds a payment request body from a patient code, a payment type and an optional inpatient
 * number. toJson gives the JSON to send, and Parcelable carries the object between components. The
 * Parcel constructor reads patientCode, busType, inHospitalRecordNumber in the order writeToParcel
 * writes them.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：支付数据对象
 */
public class PayBodyVo implements Parcelable {
    public String patientCode;  //患者编码
    public String busType;  //缴费类型
    public String inHospitalRecordNumber;  //住院号，为空时不提交


    public PayBodyVo() {
    }

    protected PayBodyVo(Parcel in) {
        patientCode = in.readString();
        busType = in.readString();
        inHospitalRecordNumber = in.readString();
    }

    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("busType", busType);
            body.put("patientCode", patientCode);
            // TextUtils.isEmpty treats null and "" alike, so either leaves the key out. busType
            // and patientCode are always put, though a null value still leaves no key.
            if (!TextUtils.isEmpty(inHospitalRecordNumber))
                body.put("inHospitalRecordNumber", inHospitalRecordNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    public static final Creator<PayBodyVo> CREATOR = new Creator<PayBodyVo>() {
        @Override
        public PayBodyVo createFromParcel(Parcel in) {
            return new PayBodyVo(in);
        }

        @Override
        public PayBodyVo[] newArray(int size) {
            return new PayBodyVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(patientCode);
        parcel.writeString(busType);
        parcel.writeString(inHospitalRecordNumber);
    }
}
