/*
 * Carries one message-list entry and lets it travel between Android components as a Parcelable.
 * writeToParcel writes the six fields and the Parcel constructor reads them back in the same
 * order. CREATOR rebuilds each instance through that constructor, so the two lists must stay in
 * step.
 */
package com.dallavan.cqjbzyy.pub.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * desc: 消息列表项（一类消息）
 */
public class MsgVo implements Parcelable {
    public String id;
    public String kinds;//消息类别，详情按它查询
    public String title;
    public String content;
    public long sendTime;
    public int unread;//未读条数

    public MsgVo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field has to go in at the same
     * position in both, or every later field is read as the wrong value.
     */
    protected MsgVo(Parcel in) {
        this.id = in.readString();
        this.kinds = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.sendTime = in.readLong();
        this.unread = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.kinds);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeLong(this.sendTime);
        dest.writeInt(this.unread);
    }

    public static final Creator<MsgVo> CREATOR = new Creator<MsgVo>() {
        @Override
        public MsgVo createFromParcel(Parcel source) {
            return new MsgVo(source);
        }

        @Override
        public MsgVo[] newArray(int size) {
            return new MsgVo[size];
        }
    };
}
