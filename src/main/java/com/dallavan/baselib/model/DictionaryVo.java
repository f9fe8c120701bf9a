/*
 * Pairs an integer id with a title and makes the pair parcelable.
 */
package com.dallavan.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DictionaryVo implements Parcelable{
    public int iid;
    public String title;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The int is written before the string, and the Parcel constructor must read them in the
        // same order.
        dest.writeInt(this.iid);
        dest.writeString(this.title);
    }

    public DictionaryVo() {
    }

    protected DictionaryVo(Parcel in) {
        this.iid = in.readInt();
        this.title = in.readString();
    }

    /**
     * The framework looks up this static CREATOR field by name to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Creator<DictionaryVo> CREATOR = new Creator<DictionaryVo>() {
        @Override
        public DictionaryVo createFromParcel(Parcel source) {
            return new DictionaryVo(source);
        }

        @Override
        public DictionaryVo[] newArray(int size) {
            return new DictionaryVo[size];
        }
    };
}
