/*
 * Describes one consumption record with its name, amount, time, trade number and pay-mode code,
 * and offers display helpers for the time and the payment channel. isLastOne is a plain flag that
 * is parcelled with the rest.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumptionItemVo implements Parcelable{
    public String itemName;
    public String itemAmount;
    public String itemTime;
    public String tradeNo;
    public int payMode;// 1-支付宝 2-微信 3-银联
    public boolean isLastOne;

    /**
     * Drops the first five characters and swaps slashes for hyphens, so "2019/05/01 10:20" becomes
     * "05-01 10:20". itemTime must be non-null and at least five characters long.
     */
    public String getTime(){
        return itemTime.substring(5).replace("/","-");
    }

    /**
     * Any payMode outside 1 to 3, including the 0 of a freshly built instance, maps to an empty
     * label.
     */
    public String getPayTypeStr(){
        switch (payMode){
            case 1:
                return "支付宝";
            case 2:
                return "微信";
            case 3:
                return "银联";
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
        dest.writeString(this.itemName);
        dest.writeString(this.itemAmount);
        dest.writeString(this.itemTime);
        dest.writeString(this.tradeNo);
        dest.writeInt(this.payMode);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
    }

    public ConsumptionItemVo() {
    }

    protected ConsumptionItemVo(Parcel in) {
        this.itemName = in.readString();
        this.itemAmount = in.readString();
        this.itemTime = in.readString();
        this.tradeNo = in.readString();
        this.payMode = in.readInt();
        this.isLastOne = in.readByte() != 0;
    }

    public static final Creator<ConsumptionItemVo> CREATOR = new Creator<ConsumptionItemVo>() {
        @Override
        public ConsumptionItemVo createFromParcel(Parcel source) {
            return new ConsumptionItemVo(source);
        }

        @Override
        public ConsumptionItemVo[] newArray(int size) {
            return new ConsumptionItemVo[size];
        }
    };
}
