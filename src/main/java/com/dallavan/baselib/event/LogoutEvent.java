package com.dallavan.baselib.event;

/**
 * 登出事件
 */

public class LogoutEvent {
}
