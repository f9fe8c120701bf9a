/*
 * Holds one recharge amount option and its selection flag. getAmountList supplies the preset
 * choices, getAmount formats the label, and Parcelable carries both amount and flag between
 * components.
 */
package com.dallavan.basepay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：充值金额选择对象
 */
public class RechargeAmountVo implements Parcelable {
    public boolean isSelected;
    public int amount;

    /**
     * Appends the unit to the integer, so 2000 becomes "2000元".
     */
    public String getAmount() {
        return amount + "元";
    }

    public static List<RechargeAmountVo> getAmountList() {
        List<RechargeAmountVo> list = new ArrayList<>();
        RechargeAmountVo amountVo;
        // i runs from 1 to 4, giving 1000, 2000, 3000 and 4000, with none selected.
        for (int i = 1; i < 5; i++) {
            amountVo = new RechargeAmountVo();
            amountVo.amount = i * 1000;
            list.add(amountVo);
        }
        return list;
    }

    public RechargeAmountVo() {
    }

    protected RechargeAmountVo(Parcel in) {
        amount = in.readInt();
        // The boolean travels as a byte, 1 for true and 0 for false. The read order, amount then
        // flag, matches writeToParcel.
        isSelected = in.readByte() != 0;
    }

    public static final Creator<RechargeAmountVo> CREATOR = new Creator<RechargeAmountVo>() {
        @Override
        public RechargeAmountVo createFromParcel(Parcel in) {
            return new RechargeAmountVo(in);
        }

        @Override
        public RechargeAmountVo[] newArray(int size) {
            return new RechargeAmountVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(amount);
        parcel.writeByte((byte) (isSelected ? 1 : 0));
    }
}
