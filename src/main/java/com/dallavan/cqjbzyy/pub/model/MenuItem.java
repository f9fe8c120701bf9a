/*
 * Holds one home-screen menu entry as an icon value and a title, both set and read through plain
 * accessors.
 */
package com.dallavan.cqjbzyy.pub.model;

/**
 * desc: 首页菜单项
 */
public class MenuItem {
    private int icon;
    private String title;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
