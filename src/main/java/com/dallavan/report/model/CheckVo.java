/*
 * One check report as parsed from the list response, with the report's line items in
 * reportContents. It is a Parcelable so a tapped report can be passed whole to the detail screen.
 * getCheckDate turns checkTime into the date-only text shown in the list.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

import java.util.List;

/**
 * 检查报告信息
 */
public class CheckVo implements Parcelable {

    /**
     * 检查报告ID
     */
    public String checkId;
    /**
     * 检查报告主题
     */
    public String checkName;
    /**
     * 检查时间
     */
    public String checkTime;
    /**
     * 报告时间
     */
    public String reportTime;
    /**
     * 检查时间
     */
    public String examTime;

    /**
     * 开单科室信息
     */
    public String departmentCode;
    public String departmentName;

    /**
     * 开单医生信息
     */
    public String doctorCode;
    public String doctorName;

    /**
     * 执行科室信息
     */
    public String executeDepartmentCode;
    public String executeDepartmentName;

    /**
     * 报告者
     */
    public String reporter;

    /**
     * 审核者
     */
    public String auditor;

    /**
     * 检查部位
     */
    public String checkPart;

    /**
     * 检查方法
     */
    public String checkMethod;

    /**
     * 建议
     */
    public String advice;

    /**
     * 报告内容
     */
    public List<CheckContentVo> reportContents;

    /**
     * Reparses checkTime from "yyyy-MM-dd HH:mm:ss" and keeps only the "yyyy-MM-dd" part.
     * checkTime is used here, not examTime or reportTime.
     */
    public String getCheckDate() {
       return DateUtil.formatDate(checkTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    /**
     * Android rebuilds CheckVo from a Parcel through this static CREATOR field, which delegates to
     * the Parcel constructor.
     */
    public static final Creator<CheckVo> CREATOR = new Creator<CheckVo>() {
        @Override
        public CheckVo createFromParcel(Parcel in) {
            return new CheckVo(in);
        }

        @Override
        public CheckVo[] newArray(int size) {
            return new CheckVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The sixteen strings are written in a fixed order that the Parcel constructor reads back
        // one for one. A field added or moved here must be matched there, or every later value
        // shifts.
        parcel.writeString(checkId);
        parcel.writeString(checkName);
        parcel.writeString(checkTime);
        parcel.writeString(reportTime);
        parcel.writeString(examTime);
        parcel.writeString(departmentCode);
        parcel.writeString(departmentName);
        parcel.writeString(doctorCode);
        parcel.writeString(doctorName);
        parcel.writeString(executeDepartmentCode);
        parcel.writeString(executeDepartmentName);
        parcel.writeString(reporter);
        parcel.writeString(auditor);
        parcel.writeString(checkPart);
        parcel.writeString(checkMethod);
        parcel.writeString(advice);
        // writeTypedList writes a marker for a null list, so createTypedArrayList gives back null
        // instead of an empty list.
        parcel.writeTypedList(reportContents);
    }

    public CheckVo() {
    }

    protected CheckVo(Parcel in) {
        checkId = in.readString();
        checkName = in.readString();
        checkTime = in.readString();
        reportTime = in.readString();
        examTime = in.readString();
        departmentCode = in.readString();
        departmentName = in.readString();
        doctorCode = in.readString();
        doctorName = in.readString();
        executeDepartmentCode = in.readString();
        executeDepartmentName = in.readString();
        reporter = in.readString();
        auditor = in.readString();
        checkPart = in.readString();
        checkMethod = in.readString();
        advice = in.readString();
        // Rebuilds the line items with CheckContentVo's CREATOR, matching the writeTypedList call
        // in writeToParcel.
        reportContents = in.createTypedArrayList(CheckContentVo.CREATOR);
    }

}
