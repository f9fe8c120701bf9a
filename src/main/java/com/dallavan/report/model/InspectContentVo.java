/*
 * One result line of an inspect report, parcelable so it can travel inside InspectVo. getResult
 * joins the result and unit into display text. It marks that text by abnormal: an up or down arrow
 * in red for 1 or 2, the primary text colour for 0, and no colour for other values.
 */
package com.dallavan.report.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;

import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.report.R;

/**
 * 检验报告内容
 */
public class InspectContentVo implements Parcelable {

    /**
     * 检验项目结果
     */
    public String result;

    /**
     * 正常参考范围
     */
    public String refRange;

    /**
     * 检验项目名称
     */
    public String itemName;

    /**
     * 异常状态 0-正常，1-偏高，2-偏低
     */
    public int abnormal;

    /**
     * 检验项目单位
     */
    public String itemUnit;

    /**
     * 结果加单位，并加上异常情况标记
     */
    public SpannableStringBuilder getResult(Context context) {
        // Plain concatenation with no space, so "5.2" and "mmol/L" give "5.2mmol/L". A null field
        // shows up as the text "null".
        String result1 = result + itemUnit;
        switch (abnormal) {
            case 1:
                // For abnormal 1 this yields "5.2mmol/L ↑", coloured red over its whole length
                // including the arrow.
                result1 += " ↑";
                return PriceUtil.colorSpan(result1, 0, result1.length(), ContextCompat.getColor(context, R.color.red));
            case 2:
                result1 += " ↓";
                return PriceUtil.colorSpan(result1, 0, result1.length(), ContextCompat.getColor(context, R.color.red));
            case 0:
                return PriceUtil.colorSpan(result1, 0, result1.length(), ContextCompat.getColor(context, R.color.text_primary));
            // Any other abnormal value gets the plain text with no colour span and no arrow.
            default:
                return new SpannableStringBuilder(result1);
        }
    }

    public static final Creator<InspectContentVo> CREATOR = new Creator<InspectContentVo>() {
        @Override
        public InspectContentVo createFromParcel(Parcel in) {
            return new InspectContentVo(in);
        }

        @Override
        public InspectContentVo[] newArray(int size) {
            return new InspectContentVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(result);
        parcel.writeString(refRange);
        parcel.writeString(itemName);
        // abnormal is written as an int between the strings. The Parcel constructor must read the
        // five values in this exact order.
        parcel.writeInt(abnormal);
        parcel.writeString(itemUnit);
    }

    public InspectContentVo() {
    }

    protected InspectContentVo(Parcel in) {
        result = in.readString();
        refRange = in.readString();
        itemName = in.readString();
        abnormal = in.readInt();
        itemUnit = in.readString();
    }

}
