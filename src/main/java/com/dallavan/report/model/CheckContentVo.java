/*
 * One name and content line of a check report, parcelable so it can travel inside CheckVo.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 检查报告内容
 */
public class CheckContentVo implements Parcelable {

    /**
     * 检查项目
     */
    public String itemName;
    /**
     * 检查结果
     */
    public String itemContent;

    public static final Creator<CheckContentVo> CREATOR = new Creator<CheckContentVo>() {
        @Override
        public CheckContentVo createFromParcel(Parcel in) {
            return new CheckContentVo(in);
        }

        @Override
        public CheckContentVo[] newArray(int size) {
            return new CheckContentVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes itemName then itemContent. The Parcel constructor reads them in the same order,
        // and both must change together.
        parcel.writeString(itemName);
        parcel.writeString(itemContent);
    }

    public CheckContentVo() {
    }

    protected CheckContentVo(Parcel in) {
        itemName = in.readString();
        itemContent = in.readString();
    }

}
