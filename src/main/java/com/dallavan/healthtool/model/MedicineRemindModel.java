/*
 * Holds one reminder as two strings that the home screen turns into JSON and back through these
 * accessors; neither string is checked or parsed here.
 */
package com.dallavan.healthtool.model;

/**
 * 服药提醒：每日次数 times（"1".."4"），各次时间 timesde（逗号分隔的 HH:mm）
 */
public class MedicineRemindModel {
    private String times;
    private String timesde;

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getTimesde() {
        return timesde;
    }

    public void setTimesde(String timesde) {
        this.timesde = timesde;
    }
}
