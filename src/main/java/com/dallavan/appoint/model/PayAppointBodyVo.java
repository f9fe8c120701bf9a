/*
 * Builds the request body for paying a registration: nine string fields that can be parcelled
 * between screens and turned into a JSONObject. Both the Parcel order and the JSON keys follow the
 * field declaration order.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付挂号请求体
 */
public class PayAppointBodyVo implements Parcelable {
    public String busType;
    public String hospitalCode;
    public String uid;
    public String fid;
    public String identificationNumbers;
    public String invoiceNumber;
    public String hisOrderNumber;
    /**
     * 门诊类型
     */
    public String outpatientTpye;
    public String amount;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.busType);
        dest.writeString(this.hospitalCode);
        dest.writeString(this.uid);
        dest.writeString(this.fid);
        dest.writeString(this.identificationNumbers);
        dest.writeString(this.invoiceNumber);
        dest.writeString(this.hisOrderNumber);
        dest.writeString(this.outpatientTpye);
        dest.writeString(this.amount);
    }

    public PayAppointBodyVo() {
    }

    protected PayAppointBodyVo(Parcel in) {
        this.busType = in.readString();
        this.hospitalCode = in.readString();
        this.uid = in.readString();
        this.fid = in.readString();
        this.identificationNumbers = in.readString();
        this.invoiceNumber = in.readString();
        this.hisOrderNumber = in.readString();
        this.outpatientTpye = in.readString();
        this.amount = in.readString();
    }

    public static final Creator<PayAppointBodyVo> CREATOR = new Creator<PayAppointBodyVo>() {
        @Override
        public PayAppointBodyVo createFromParcel(Parcel source) {
            return new PayAppointBodyVo(source);
        }

        @Override
        public PayAppointBodyVo[] newArray(int size) {
            return new PayAppointBodyVo[size];
        }
    };


    /**
     * Puts each field under a key spelled exactly as the field, including outpatientTpye. The keys
     * come from these literals, so renaming a field does not change them. org.json removes a key
     * when its value is null, so null fields are absent from the result.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("busType", busType);
            jsonObject.put("hospitalCode", hospitalCode);
            jsonObject.put("uid", uid);
            jsonObject.put("fid", fid);
            jsonObject.put("identificationNumbers", identificationNumbers);
            jsonObject.put("invoiceNumber", invoiceNumber);
            jsonObject.put("hisOrderNumber", hisOrderNumber);
            jsonObject.put("outpatientTpye", outpatientTpye);
            jsonObject.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
