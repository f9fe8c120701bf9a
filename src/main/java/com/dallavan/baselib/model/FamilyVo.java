/*
 * Represents a family member tied to a user: identity, contact, certification status, and
 * outpatient and hospital card data. It turns the coded fields into display text, colours and
 * icons. Two nested lists, of BaseCardVo and HisCardVo, are parcelled through their own CREATORs
 * in the middle of the field sequence, so the write and read orders must stay identical.
 * getCardInfo simply delegates to a HisCardVo, and the colour helper needs a Context to resolve
 * resources.
 */
package com.dallavan.baselib.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import com.dallavan.baselib.R;
import com.dallavan.baselib.util.DateUtil;

import java.util.List;

public class FamilyVo implements Parcelable {
    public int uid;
    public int id;
    public String mobile;
    public String realname;
    public int sexcode;
    public long birthdate;
    public String cardtype;
    public String idcard;
    public String relation;// 0本人 1父母 2夫妻 3子女 4孙（女）或外孙（女） 5祖父母或外祖父母 6兄弟姐妹 7其他
    public int activated;
    public String patientcode;
    public String certificationValidityPeriod;//1认证
    public String outpatientCardNo;
    public int outpatientCardId;
    public List<BaseCardVo> listBasAccountCard;
    public List<HisCardVo> listHisBusCard;
    public String cardNumber;
    public String cardStr;
    public String inHosNumber;//住院号
    public boolean isLastOne;

    /**
     * Joins name and card number as "name(number)"; for example, realname "X" and cardNumber "123"
     * give "X(123)".
     */
    public String getNameAndCardNumber(){
        return realname+"("+cardNumber+")";
    }

    /**
     * The login user is the member whose relation code is "0"; a null relation or any other code
     * returns false.
     */
    public boolean isLoginUser(){
        return relation!=null&&relation.equals("0");
    }

    /**
     * Formats the stored birthdate, a long value, with DateUtil's DATE_PATTERN.
     */
    public String getBirthday() {
        return DateUtil.formatDate(DateUtil.DATE_PATTERN, birthdate);
    }

    /**
     * Only the exact string "1" counts as certified; null or any other value does not.
     */
    public boolean hasCertificated() {
        return certificationValidityPeriod != null && certificationValidityPeriod.equals("1");
    }

    /**
     * The label here and the colour below both depend on hasCertificated, so they always change
     * together.
     */
    public String getCertificateStr() {
        return hasCertificated() ? "认证管理" : "去认证";
    }

    /**
     * Resolves R.color.main for certified members and R.color.deep_orange otherwise, using
     * ContextCompat so the lookup works across API levels.
     */
    public int getCertificateColor(Context mContext) {
        return hasCertificated() ? ContextCompat.getColor(mContext, R.color.main) : ContextCompat.getColor(mContext, R.color.deep_orange);
    }

    /**
     * A null relation is returned as an empty string before the switch, since switching on a null
     * String throws. Unknown codes also map to an empty string.
     */
    public String getRelation(){
        if (relation == null) {
            return "";
        }
        switch (relation){
            case "0":
                return "本人";
            case "1":
                return "父母";
            case "2":
                return "夫妻";
            case "3":
                return "子女";
            case "4":
                return "孙(女)或外孙(女)";
            case "5":
                return "祖父母或外祖父母";
            case "6":
                return "兄弟姐妹";
            case "7":
                return "其他";
            default:
                return "";
        }
    }

    public String getCardInfo(HisCardVo vo){
        return vo.getCardInfo();
    }

    /**
     * Any sexcode other than 1, including the 0 of an unset instance, selects the female drawable.
     */
    public int getHeaderIcon(){
        return sexcode==1?R.drawable.base_male:R.drawable.base_female;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.uid);
        dest.writeInt(this.id);
        dest.writeString(this.mobile);
        dest.writeString(this.realname);
        dest.writeInt(this.sexcode);
        dest.writeLong(this.birthdate);
        dest.writeString(this.cardtype);
        dest.writeString(this.idcard);
        dest.writeString(this.relation);
        dest.writeInt(this.activated);
        dest.writeString(this.patientcode);
        dest.writeString(this.certificationValidityPeriod);
        dest.writeString(this.outpatientCardNo);
        dest.writeInt(this.outpatientCardId);
        // The two typed lists sit between outpatientCardId and cardNumber. The constructor
        // rebuilds them at the same positions with BaseCardVo.CREATOR and HisCardVo.CREATOR.
        dest.writeTypedList(this.listBasAccountCard);
        dest.writeTypedList(this.listHisBusCard);
        dest.writeString(this.cardNumber);
        dest.writeString(this.cardStr);
        dest.writeString(this.inHosNumber);
        dest.writeByte(this.isLastOne ? (byte) 1 : (byte) 0);
    }

    public FamilyVo() {
    }

    protected FamilyVo(Parcel in) {
        this.uid = in.readInt();
        this.id = in.readInt();
        this.mobile = in.readString();
        this.realname = in.readString();
        this.sexcode = in.readInt();
        this.birthdate = in.readLong();
        this.cardtype = in.readString();
        this.idcard = in.readString();
        this.relation = in.readString();
        this.activated = in.readInt();
        this.patientcode = in.readString();
        this.certificationValidityPeriod = in.readString();
        this.outpatientCardNo = in.readString();
        this.outpatientCardId = in.readInt();
        this.listBasAccountCard = in.createTypedArrayList(BaseCardVo.CREATOR);
        this.listHisBusCard = in.createTypedArrayList(HisCardVo.CREATOR);
        this.cardNumber = in.readString();
        this.cardStr = in.readString();
        this.inHosNumber = in.readString();
        this.isLastOne = in.readByte() != 0;
    }

    public static final Creator<FamilyVo> CREATOR = new Creator<FamilyVo>() {
        @Override
        public FamilyVo createFromParcel(Parcel source) {
            return new FamilyVo(source);
        }

        @Override
        public FamilyVo[] newArray(int size) {
            return new FamilyVo[size];
        }
    };
}
