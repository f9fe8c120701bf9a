/*
 * Plain data holder with two text fields and a double amount, and no behaviour.
 */
package com.dallavan.recharge.model;

public class RechargeRecordVo {
    public String payTime;
    public String payType;
    public double amount;


}
