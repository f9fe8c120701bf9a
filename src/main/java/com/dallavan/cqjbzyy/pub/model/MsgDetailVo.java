/*
 * Carries one message detail: its creation time and its text.
 */
package com.dallavan.cqjbzyy.pub.model;

/**
 * desc: 消息详情
 */
public class MsgDetailVo {
    public long createTime;
    public String content;
}
