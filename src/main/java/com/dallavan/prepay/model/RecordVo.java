/*
 * Wraps one page of prepayment records as a list that stays null until set.
 */
package com.dallavan.prepay.model;

import java.util.List;

/**
 * 预缴记录分页结果
 */
public class RecordVo {
    public List<RecordDetailVo> paymentRecord;
}
