/*
 * One inspect report as parsed from the list response, with its result lines in inspectionItems.
 * Being a Parcelable lets the list hand a tapped report whole to the detail screen. getInspectDate
 * supplies the date-only text shown in each row.
 */
package com.dallavan.report.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dallavan.baselib.util.DateUtil;

import java.util.List;

/**
 * 检验报告信息
 */
public class InspectVo implements Parcelable {

    /**
     * 标本编号
     */
    public String inspectId;

    /**检验名称**/
    public String inspectName;

    /**
     * 分签状态
     */
    public int inspectStatus;

    /**
     * 开单科室信息
     */
    public String departmentName;
    public String departmentCode;
    /**
     * 开单医生信息
     */
    public String doctorCode;
    public String doctorName;
    /**
     * 审核者
     */
    public String auditor;
    /**
     * 报告者
     */
    public String reporter;
    /**
     * 检验时间
     */
    public String inspectTime;

    /**
     * 执行科室信息
     */
    public String executeDepartmentCode;
    public String executeDepartmentName;

    /**
     * 检验时间
     */
    public String examTime;

    /**
     * 报告时间
     */
    public String reportTime;

    /**
     * 检验信息
     */
    public List<InspectContentVo> inspectionItems;

    /**
     * Uses inspectTime, not examTime or reportTime. It reformats "yyyy-MM-dd HH:mm:ss" to
     * "yyyy-MM-dd".
     */
    public String getInspectDate() {
        return DateUtil.formatDate(inspectTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
    }

    /**
     * The static CREATOR is how Android rebuilds an InspectVo from a Parcel. It calls the Parcel
     * constructor.
     */
    public static final Creator<InspectVo> CREATOR = new Creator<InspectVo>() {
        @Override
        public InspectVo createFromParcel(Parcel in) {
            return new InspectVo(in);
        }

        @Override
        public InspectVo[] newArray(int size) {
            return new InspectVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must stay identical to the read order in the Parcel constructor.
        // The third value, inspectStatus, is an int, so a mismatch shifts every later value.
        parcel.writeString(inspectId);
        parcel.writeString(inspectName);
        parcel.writeInt(inspectStatus);
        parcel.writeString(departmentName);
        parcel.writeString(departmentCode);
        parcel.writeString(doctorCode);
        parcel.writeString(doctorName);
        parcel.writeString(auditor);
        parcel.writeString(reporter);
        parcel.writeString(inspectTime);
        parcel.writeString(executeDepartmentCode);
        parcel.writeString(executeDepartmentName);
        parcel.writeString(examTime);
        parcel.writeString(reportTime);
        // A null list is written as a marker and comes back as null from createTypedArrayList, not
        // as an empty list.
        parcel.writeTypedList(inspectionItems);
    }

    public InspectVo() {
    }

    protected InspectVo(Parcel in) {
        inspectId = in.readString();
        inspectName = in.readString();
        inspectStatus = in.readInt();
        departmentName = in.readString();
        departmentCode = in.readString();
        doctorCode = in.readString();
        doctorName = in.readString();
        auditor = in.readString();
        reporter = in.readString();
        inspectTime = in.readString();
        executeDepartmentCode = in.readString();
        executeDepartmentName = in.readString();
        examTime = in.readString();
        reportTime = in.readString();
        // Rebuilds the result lines with InspectContentVo's CREATOR, pairing with writeTypedList
        // above.
        inspectionItems = in.createTypedArrayList(InspectContentVo.CREATOR);
    }

}
