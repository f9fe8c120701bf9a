/*
 * Holds one row for a list that mixes two kinds of entry: a ConsumptionDetailVo in parentVo, a
 * ConsumptionItemVo in childVo, and an isParent flag. It can be sent through a Parcel.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order, or the
 * values will be read into the wrong fields.
 */
package com.dallavan.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.model.ConsumptionDetailVo;
import com.dallavan.baselib.model.ConsumptionItemVo;

public class AdapterVo implements Parcelable {
    public ConsumptionDetailVo parentVo;
    public ConsumptionItemVo childVo;
    public boolean isParent;

    public AdapterVo() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.parentVo, flags);
        dest.writeParcelable(this.childVo, flags);
        // The flag is stored as a single byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.isParent ? (byte) 1 : (byte) 0);
    }

    protected AdapterVo(Parcel in) {
        // Each nested object is rebuilt with its own class's loader. A field written as null comes
        // back as null.
        this.parentVo = in.readParcelable(ConsumptionDetailVo.class.getClassLoader());
        this.childVo = in.readParcelable(ConsumptionItemVo.class.getClassLoader());
        this.isParent = in.readByte() != 0;
    }

    public static final Creator<AdapterVo> CREATOR = new Creator<AdapterVo>() {
        @Override
        public AdapterVo createFromParcel(Parcel source) {
            return new AdapterVo(source);
        }

        @Override
        public AdapterVo[] newArray(int size) {
            return new AdapterVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
