/*
 * One day's bill record for an inpatient: the stay's identifiers and dates, the day's total, the
 * stay's totals, and the cost categories for that day. ZyfyActivity parses a list of these from
 * JSON and shows the first; Parcelable support covers the whole tree down to CostDetailVo.
 */
package com.dallavan.inventory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InventoryVo implements Parcelable {
    /**
     * ZyfyActivity shows this in both day-cost labels, while totalFee and balance go to the header
     * and bar totals.
     */
    public double totalCost;    //当日住院费用
    public String patientName;    // 患者姓名
    public String inHospitalRecordNumber;    //住院号码
    public String inHospitalRecordCode;    //住院流水号
    public String departmentName;    //所属科室
    public String bedNumber;    //床位号
    public String inDate;    //入院日期
    public String outDate;    //出院日期
    public double totalFee;    //住院总费用
    public double balance;    //余额
    public double credit;
    /**
     * ZyfyActivity turns each entry into one expandable group; a null or empty list shows the
     * empty view.
     */
    public List<CostVo> mainCostList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.totalCost);
        dest.writeString(this.patientName);
        dest.writeString(this.inHospitalRecordNumber);
        dest.writeString(this.inHospitalRecordCode);
        dest.writeString(this.departmentName);
        dest.writeString(this.bedNumber);
        dest.writeString(this.inDate);
        dest.writeString(this.outDate);
        dest.writeDouble(this.totalFee);
        dest.writeDouble(this.balance);
        dest.writeDouble(this.credit);
        dest.writeTypedList(this.mainCostList);
    }

    public InventoryVo() {
    }

    protected InventoryVo(Parcel in) {
        this.totalCost = in.readDouble();
        this.patientName = in.readString();
        this.inHospitalRecordNumber = in.readString();
        this.inHospitalRecordCode = in.readString();
        this.departmentName = in.readString();
        this.bedNumber = in.readString();
        this.inDate = in.readString();
        this.outDate = in.readString();
        this.totalFee = in.readDouble();
        this.balance = in.readDouble();
        this.credit = in.readDouble();
        this.mainCostList = in.createTypedArrayList(CostVo.CREATOR);
    }

    public static final Parcelable.Creator<InventoryVo> CREATOR = new Parcelable.Creator<InventoryVo>() {
        @Override
        public InventoryVo createFromParcel(Parcel source) {
            return new InventoryVo(source);
        }

        @Override
        public InventoryVo[] newArray(int size) {
            return new InventoryVo[size];
        }
    };
}
