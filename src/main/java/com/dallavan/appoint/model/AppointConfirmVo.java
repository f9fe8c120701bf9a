/*
 * Holds the fields returned when an appointment is confirmed, all as plain public strings with no
 * behaviour.
 */
package com.dallavan.appoint.model;

/**
 * 预约成功返回数据
 */
public class AppointConfirmVo {
    public String hisOrderNumber;
    public String endPayTime;
    public String serialNumber;
    public String clinicLocation;
    public String clinicDescription;
    public String regFee;
    public String arrearStatus;
}
