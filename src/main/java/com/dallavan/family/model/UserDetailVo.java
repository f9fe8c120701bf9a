/*
 * Carries a user's profile fields and card list across a Parcel, field by field. The constructor
 * reads in exactly the order writeToParcel writes, so a new field must be added at the same
 * position in both, or every later field is read from the wrong bytes. The card list goes out with
 * the untyped writeList and comes back through readList into a new ArrayList.
 */
package com.dallavan.family.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.model.CardVo;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 用户详情实体
 */
public class UserDetailVo implements Parcelable {
    public long birthdate;
    public String streetstr;
    public String mobile;
    public String cityid;
    public String provinceid;
    public String realname;
    public int uid;
    public String addressstr;
    public String districtid;
    public String nationality;
    public String idcard;
    public String cardtype;
    public String detailadr;
    public int sexcode;
    public String streetid;
    public List<CardVo> cards;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and ints are written in declaration order, and cards go last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.birthdate);
        dest.writeString(this.streetstr);
        dest.writeString(this.mobile);
        dest.writeString(this.cityid);
        dest.writeString(this.provinceid);
        dest.writeString(this.realname);
        dest.writeInt(this.uid);
        dest.writeString(this.addressstr);
        dest.writeString(this.districtid);
        dest.writeString(this.nationality);
        dest.writeString(this.idcard);
        dest.writeString(this.cardtype);
        dest.writeString(this.detailadr);
        dest.writeInt(this.sexcode);
        dest.writeString(this.streetid);
        // writeList, unlike writeTypedList, tags every element with its type, so reading needs a
        // class loader that can find CardVo.
        dest.writeList(this.cards);
    }

    public UserDetailVo() {
    }

    /**
     * After this constructor cards is never null, because a new list is always assigned before
     * readList runs.
     */
    protected UserDetailVo(Parcel in) {
        this.birthdate = in.readLong();
        this.streetstr = in.readString();
        this.mobile = in.readString();
        this.cityid = in.readString();
        this.provinceid = in.readString();
        this.realname = in.readString();
        this.uid = in.readInt();
        this.addressstr = in.readString();
        this.districtid = in.readString();
        this.nationality = in.readString();
        this.idcard = in.readString();
        this.cardtype = in.readString();
        this.detailadr = in.readString();
        this.sexcode = in.readInt();
        this.streetid = in.readString();
        // readList fills an existing list instead of returning one, so the list must be created
        // first.
        this.cards = new ArrayList<CardVo>();
        in.readList(this.cards, CardVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserDetailVo> CREATOR = new Parcelable.Creator<UserDetailVo>() {
        @Override
        public UserDetailVo createFromParcel(Parcel source) {
            return new UserDetailVo(source);
        }

        @Override
        public UserDetailVo[] newArray(int size) {
            return new UserDetailVo[size];
        }
    };
}
