/*
 * Holds one paid bill and exposes its public fields through read-only getters. The amount and the
 * payment time stay strings, unparsed. Nothing here initialises costList, so it stays null unless
 * it is set.
 */
package com.dallavan.pay.model;

import java.util.List;

/**
 * 已支付的缴费单：金额、患者、发票号、缴费时间、是否有效（否即已作废）及其费用项
 */
public class PaymentedNewVo {
    public String amount;
    public String patientName;
    public String invoiceNumber;
    public String costdate;
    public boolean pay;
    public List<PaymentedNewCostList> costList;

    public String getAmount() {
        return amount;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getCostdate() {
        return costdate;
    }

    public boolean isPay() {
        return pay;
    }

    public List<PaymentedNewCostList> getCostList() {
        return costList;
    }
}
