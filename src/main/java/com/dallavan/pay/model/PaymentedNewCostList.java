/*
 * Holds one cost line of a paid bill as public fields with getters. Only last has a setter, and it
 * stays false until something calls setLast.
 */
package com.dallavan.pay.model;

/**
 * 已支付缴费单的一条费用：名称、执行科室、是否已执行；last 只在本地标记该单的最后一条
 */
public class PaymentedNewCostList {
    public String costName;
    public String execute;
    public boolean executed;
    private boolean last;

    public String getCostName() {
        return costName;
    }

    public String getExecute() {
        return execute;
    }

    public boolean isExecuted() {
        return executed;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
