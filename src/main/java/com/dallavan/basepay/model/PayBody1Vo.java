/*
 * Holds six string fields for a payment request. toJson turns them into a JSONObject for sending,
 * and Parcelable lets the object be passed between Android components. The Parcel constructor
 * reads the fields in the same order that writeToParcel writes them: busType, hospitalCode, uid,
 * fid, identificationNumbers, invoiceNumber. Both methods must change together, or the values land
 * in the wrong fields.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：支付数据对象
 */
public class PayBody1Vo implements Parcelable {
    public String busType;  //缴费类型
    public String hospitalCode; //医院编码
    public String uid;  //用户id
    public String fid;
    public String identificationNumbers;  //证件号码
    public String invoiceNumber;  //发票号码


    public PayBody1Vo() {
    }

    protected PayBody1Vo(Parcel in) {
        busType = in.readString();
        hospitalCode = in.readString();
        uid = in.readString();
        fid = in.readString();
        identificationNumbers = in.readString();
        invoiceNumber = in.readString();
    }

    /**
     * Every field is put unconditionally, but JSONObject.put with a null value removes the key, so
     * unset fields are simply absent from the result.
     */
    public JSONObject toJson() {
        JSONObject body = new JSONObject();
        try {
            body.put("busType", busType);
            body.put("hospitalCode", hospitalCode);
            body.put("uid", uid);
            body.put("fid", fid);
            body.put("identificationNumbers", identificationNumbers);
            body.put("invoiceNumber", invoiceNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

    /**
     * Rebuilds instances through the Parcel constructor, which depends on the write order above.
     */
    public static final Creator<PayBody1Vo> CREATOR = new Creator<PayBody1Vo>() {
        @Override
        public PayBody1Vo createFromParcel(Parcel in) {
            return new PayBody1Vo(in);
        }

        @Override
        public PayBody1Vo[] newArray(int size) {
            return new PayBody1Vo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(busType);
        parcel.writeString(hospitalCode);
        parcel.writeString(uid);
        parcel.writeString(fid);
        parcel.writeString(identificationNumbers);
        parcel.writeString(invoiceNumber);
    }
}
