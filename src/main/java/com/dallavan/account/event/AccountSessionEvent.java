package com.dallavan.account.event;

/**
 * 注册成功事件。
 */
public class AccountSessionEvent {
}
