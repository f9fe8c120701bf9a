/*
 * Describes one item of a paid bill, with its name, department, location and its executed and last
 * flags, and parcels it. A static helper builds a fixed list of five sample items.
 */
package com.dallavan.pay.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PayedItemVo implements Parcelable {
    public String itemName;
    public String deptName;
    public String address;
    public boolean isExecuted;
    public boolean isLast;

    /**
     * Each call returns a new list of five new items with identical text.
     */
    public static List<PayedItemVo> getPayedItemList() {
        List<PayedItemVo> itemVoList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            PayedItemVo itemVo = new PayedItemVo();
            itemVo.itemName = "西药";
            itemVo.deptName = "门诊西药房";
            itemVo.address = "二号楼一楼";
            // Items at indices 0, 2 and 4 are marked executed; those at 1 and 3 are not.
            itemVo.isExecuted = i % 2 == 0 ? true : false;
            // Only the fifth item (i == 4) is flagged last, so each list has exactly one item with
            // isLast set.
            itemVo.isLast = i == 4 ? true : false;

            itemVoList.add(itemVo);
        }
        return itemVoList;
    }

    public PayedItemVo() {
    }


    protected PayedItemVo(Parcel in) {
        itemName = in.readString();
        deptName = in.readString();
        address = in.readString();
        // Both flags come back from single bytes in write order: isExecuted first, then isLast.
        isExecuted = in.readByte() != 0;
        isLast = in.readByte() != 0;
    }

    public static final Creator<PayedItemVo> CREATOR = new Creator<PayedItemVo>() {
        @Override
        public PayedItemVo createFromParcel(Parcel in) {
            return new PayedItemVo(in);
        }

        @Override
        public PayedItemVo[] newArray(int size) {
            return new PayedItemVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(deptName);
        dest.writeString(address);
        dest.writeByte((byte) (isExecuted ? 1 : 0));
        dest.writeByte((byte) (isLast ? 1 : 0));
    }
}
