/*
 * Carries one final message string set at construction, possibly null.
 */
package com.dallavan.baselib.event;

/**
 * 消息事件
 */

public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
