/*
 * Represents a paid bill with its amount, invoice number, time, QR code text, paid flag and items,
 * and parcels it with the item list included. getPayedVoList fills five bills from fixed values,
 * and each bill gets its own five-item list from PayedItemVo.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PayedVo implements Parcelable {
    public double amount;
    public String invoiceNumber;
    public String costTime;

    public String qrCode;
    public boolean isPayed;
    public List<PayedItemVo> itemList;

    public static List<PayedVo> getPayedVoList() {
        List<PayedVo> payedVoList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PayedVo payedVo = new PayedVo();
            payedVo.amount = 230;
            payedVo.invoiceNumber = "213432432432";
            payedVo.costTime = "2018-09-23  09:40:23";
            payedVo.qrCode = "NO.235325435435";
            // Each bill gets a separately built item list, so editing one bill's items does not
            // affect the others.
            payedVo.itemList = PayedItemVo.getPayedItemList();
            // Bills 0, 2 and 4 are marked paid.
            payedVo.isPayed = i % 2 == 0 ? true : false;
            payedVoList.add(payedVo);
        }
        return payedVoList;
    }

    public PayedVo() {
    }

    protected PayedVo(Parcel in) {
        amount = in.readDouble();
        invoiceNumber = in.readString();
        costTime = in.readString();
        qrCode = in.readString();
        isPayed = in.readByte() != 0;
        // The list must exist before readList, which adds into it; its elements are rebuilt with
        // PayedItemVo's class loader.
        itemList = new ArrayList<>();
        in.readList(itemList, PayedItemVo.class.getClassLoader());
    }

    public static final Creator<PayedVo> CREATOR = new Creator<PayedVo>() {
        @Override
        public PayedVo createFromParcel(Parcel in) {
            return new PayedVo(in);
        }

        @Override
        public PayedVo[] newArray(int size) {
            return new PayedVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(amount);
        dest.writeString(invoiceNumber);
        dest.writeString(costTime);
        dest.writeString(qrCode);
        dest.writeByte((byte) (isPayed ? 1 : 0));
        // writeList pairs with the readList in the constructor and stays last, because the list is
        // read last.
        dest.writeList(itemList);
    }
}
