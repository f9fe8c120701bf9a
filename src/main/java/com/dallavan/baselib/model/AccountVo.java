/*
 * Holds an account balance string and a list of consumption-detail groups, and carries both across
 * Android Parcels. The list is written with writeTypedList and rebuilt through
 * ConsumptionDetailVo.CREATOR, so the nested items travel with it.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AccountVo implements Parcelable{
    public String accountBalance;
    public List<ConsumptionDetailVo> consumptionDetail;

    /**
     * Formats the balance for display: "12.50" becomes "¥ 12.50", and a null balance becomes "¥
     * 0.00".
     */
    public String getAccountBalance(){
        return "¥ "+(accountBalance==null?"0.00":accountBalance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accountBalance);
        dest.writeTypedList(this.consumptionDetail);
    }

    public AccountVo() {
    }

    protected AccountVo(Parcel in) {
        this.accountBalance = in.readString();
        this.consumptionDetail = in.createTypedArrayList(ConsumptionDetailVo.CREATOR);
    }

    public static final Creator<AccountVo> CREATOR = new Creator<AccountVo>() {
        @Override
        public AccountVo createFromParcel(Parcel source) {
            return new AccountVo(source);
        }

        @Override
        public AccountVo[] newArray(int size) {
            return new AccountVo[size];
        }
    };
}
