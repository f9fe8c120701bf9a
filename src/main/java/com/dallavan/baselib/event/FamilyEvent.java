/*
 * Wraps one FamilyVo in a public field that callers can reassign.
 */
package com.dallavan.baselib.event;

import com.dallavan.baselib.model.FamilyVo;

/**
 * 家庭成员事件
 */

public class FamilyEvent {

    public FamilyVo family;

    public FamilyEvent(FamilyVo family) {
        this.family = family;
    }
}
