/*
 * Holds three money values as strings and turns them into display text. The balance is prefixed
 * with a currency sign. The unpaid and payment amounts are parsed to double and formatted by
 * PriceUtil into a Spannable. It is Parcelable, and writeToParcel and the Parcel constructor keep
 * the same field order.
 */
package com.dallavan.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;

import com.dallavan.baselib.util.PriceUtil;

public class RechargeVo implements Parcelable {
    public String unpaidAmount;//未缴费金额
    public String accountBalance;//账户余额
    public String paymentAmount;//缴费金额

    public String getAccountBalance() {
        return "¥ " + accountBalance;
    }

    public Spannable geUnpaidAmount() {
        // Null or empty text returns null without parsing. Any other text that is not a number
        // makes Double.parseDouble throw NumberFormatException.
        if (TextUtils.isEmpty(unpaidAmount))
            return null;
        return PriceUtil.formatPrice(Double.parseDouble(unpaidAmount), 12, 14);
    }

    public Spannable getPaymentAmount() {
        // Follows the same rule as geUnpaidAmount: empty gives null, and a parsed value goes
        // through PriceUtil.formatPrice with the same fixed arguments, 12 and 14.
        if (TextUtils.isEmpty(paymentAmount))
            return null;
        return PriceUtil.formatPrice(Double.parseDouble(paymentAmount), 12, 14);
    }

    public RechargeVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (unpaid, balance, payment) must match the reads in
        // RechargeVo(Parcel).
        dest.writeString(this.unpaidAmount);
        dest.writeString(this.accountBalance);
        dest.writeString(this.paymentAmount);
    }

    protected RechargeVo(Parcel in) {
        this.unpaidAmount = in.readString();
        this.accountBalance = in.readString();
        this.paymentAmount = in.readString();
    }

    public static final Creator<RechargeVo> CREATOR = new Creator<RechargeVo>() {
        @Override
        public RechargeVo createFromParcel(Parcel source) {
            return new RechargeVo(source);
        }

        @Override
        public RechargeVo[] newArray(int size) {
            return new RechargeVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
