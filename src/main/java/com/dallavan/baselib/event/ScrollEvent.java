package com.dallavan.baselib.event;

/**
 * 滚动事件
 */

public class ScrollEvent {
}
