package com.dallavan.baselib.event;

/**
 * 关闭事件
 */

public class CloseEvent {
}
