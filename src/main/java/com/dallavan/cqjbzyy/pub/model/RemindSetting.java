/*
 * Holds the reminder switch; a new instance starts at 1, which the class comment gives as the
 * enabled value.
 */
package com.dallavan.cqjbzyy.pub.model;

/**
 * desc: 消息提醒设置，remind 1 为开启
 */
public class RemindSetting {
    private int remind = 1;

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }
}
