package com.dallavan.family.event;

/**
 * desc: 就诊卡解绑成功
 */
public class RemoveBindSuccessEvent {
}
