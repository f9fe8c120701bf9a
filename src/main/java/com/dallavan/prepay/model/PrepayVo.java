/*
 * Holds an inpatient prepayment summary: two string identifiers and two amounts kept as doubles.
 */
package com.dallavan.prepay.model;

/**
 * 住院预缴余额：住院流水号、住院号、已消费金额、预缴余额
 */
public class PrepayVo {
    public String inHospitalRecordNumber;
    public String inHospitalRecordCode;
    public double payedAmount;
    public double surplusAmount;
}
