/*
 * One list row that holds either a parent entry or a child entry, told apart by isParent.
 */
package com.dallavan.pay.model;

public class PayedAdapterVo {
    public PaymentedNewVo parentVo;
    public PaymentedNewCostList childVo;
    public boolean isParent;
}
