package com.dallavan.family.event;

/**
 * desc: 修改家人资料成功
 */
public class ModifyFamilySuccessEvent {
}
