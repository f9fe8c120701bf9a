package com.dallavan.family.event;

/**
 * desc: 删除家人成功
 */
public class DeleteFamilySuccessEvent {
}
