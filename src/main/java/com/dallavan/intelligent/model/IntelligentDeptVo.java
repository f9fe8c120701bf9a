/*
 * Carries a department's name, code, hospital code and outpatient type between Android components
 * by writing the four strings into a Parcel and reading them back in that same order.
 */
package com.dallavan.intelligent.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IntelligentDeptVo implements Parcelable {

    public String departmentName;
    public String departmentCode;
    public String hospitalCode;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.departmentName);
        dest.writeString(this.departmentCode);
        dest.writeString(this.hospitalCode);
        // Written fourth even though the field is declared below; the Parcel constructor must read
        // the fields in this exact order or values land in the wrong fields.
        dest.writeString(this.outpatientTpye);
    }

    public String outpatientTpye;

    public IntelligentDeptVo() {
    }

    protected IntelligentDeptVo(Parcel in) {
        this.departmentName = in.readString();
        this.departmentCode = in.readString();
        this.hospitalCode = in.readString();
        this.outpatientTpye = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs a static CREATOR; it rebuilds objects through the Parcel constructor and
     * sizes arrays for bulk unparceling.
     */
    public static final Parcelable.Creator<IntelligentDeptVo> CREATOR = new Parcelable.Creator<IntelligentDeptVo>() {
        @Override
        public IntelligentDeptVo createFromParcel(Parcel source) {
            return new IntelligentDeptVo(source);
        }

        @Override
        public IntelligentDeptVo[] newArray(int size) {
            return new IntelligentDeptVo[size];
        }
    };
}
