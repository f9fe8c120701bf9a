package com.dallavan.account.event;

/**
 * 登录成功事件。
 */
public class AccountLoginEvent {
}
