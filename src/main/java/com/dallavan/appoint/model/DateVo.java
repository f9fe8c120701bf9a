/*
 * Describes one day in a schedule picker, with its date text, a week label, a selection flag and
 * optional morning and afternoon schedules. The getters cut display pieces from the date and week
 * strings. Parcelling nests the two SchedulesVo objects, which are read back with SchedulesVo's
 * class loader.
 */
package com.dallavan.appoint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DateVo implements Parcelable {

    public String date;
    public int week;
    public String weekOfDay;
    public boolean isSelected;
    public SchedulesVo morningSchedules;
    public SchedulesVo afternoonSchedules;

    /**
     * Returns the text after the last hyphen, so a date shaped yyyy-MM-dd yields dd; date must be
     * non-null.
     */
    public String getDay() {
        return date.substring(date.lastIndexOf("-") + 1);
    }

    /**
     * Swaps hyphens for dots and then drops the first five characters, so yyyy-MM-dd becomes
     * MM.dd.
     */
    public String getMonthDay() {
        return date.replaceAll("-", ".").substring(5);
    }

    /**
     * Returns the label 今日 unchanged and otherwise only its last character; a null label gives an
     * empty string.
     */
    public String getWeek() {
        if (weekOfDay != null) {
            if (weekOfDay.equals("今日"))
                return weekOfDay;
            else
                return weekOfDay.substring(weekOfDay.length() - 1);
        }
        return "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
        dest.writeInt(this.week);
        dest.writeString(this.weekOfDay);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        // writeParcelable records the class name with each object, so a null schedule is written
        // as null and read back as null.
        dest.writeParcelable(this.morningSchedules, flags);
        dest.writeParcelable(this.afternoonSchedules, flags);
    }

    public DateVo() {
    }

    protected DateVo(Parcel in) {
        this.date = in.readString();
        this.week = in.readInt();
        this.weekOfDay = in.readString();
        this.isSelected = in.readByte() != 0;
        this.morningSchedules = in.readParcelable(SchedulesVo.class.getClassLoader());
        this.afternoonSchedules = in.readParcelable(SchedulesVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<DateVo> CREATOR = new Parcelable.Creator<DateVo>() {
        @Override
        public DateVo createFromParcel(Parcel source) {
            return new DateVo(source);
        }

        @Override
        public DateVo[] newArray(int size) {
            return new DateVo[size];
        }
    };
}
