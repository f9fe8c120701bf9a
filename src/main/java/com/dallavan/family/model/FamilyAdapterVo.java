/*
 * Bundles a FamilyVo, a HisCardVo and an isParent flag and carries them across a Parcel. The two
 * objects are written and read in the same order, and each is read with its own class's loader.
 * Either object may be null, since writeParcelable and readParcelable both handle null.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;

public class FamilyAdapterVo implements Parcelable {
    public FamilyVo paerntVo;
    public HisCardVo childVo;
    public boolean isParent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.paerntVo, flags);
        dest.writeParcelable(this.childVo, flags);
        // Parcel has no boolean writer here, so the flag goes out as byte 1 or 0.
        dest.writeByte(this.isParent ? (byte) 1 : (byte) 0);
    }

    public FamilyAdapterVo() {
    }

    protected FamilyAdapterVo(Parcel in) {
        this.paerntVo = in.readParcelable(FamilyVo.class.getClassLoader());
        this.childVo = in.readParcelable(HisCardVo.class.getClassLoader());
        // Any nonzero byte reads back as true.
        this.isParent = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FamilyAdapterVo> CREATOR = new Parcelable.Creator<FamilyAdapterVo>() {
        @Override
        public FamilyAdapterVo createFromParcel(Parcel source) {
            return new FamilyAdapterVo(source);
        }

        @Override
        public FamilyAdapterVo[] newArray(int size) {
            return new FamilyAdapterVo[size];
        }
    };
}
