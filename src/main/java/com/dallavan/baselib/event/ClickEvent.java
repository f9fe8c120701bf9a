package com.dallavan.baselib.event;

/**
 * 点击事件
 */

public class ClickEvent {
}
