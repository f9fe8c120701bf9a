package com.dallavan.baselib.event;

/**
 * 刷新事件
 */

public class RefreshEvent {
}
