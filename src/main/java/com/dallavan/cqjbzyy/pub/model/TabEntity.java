/*
 * Gives the bottom-navigation tab layout a tab's title and its selected and unselected icons. All
 * three are fixed at construction and returned through the CustomTabEntity getters that the tab
 * layout library calls.
 */
package com.dallavan.cqjbzyy.pub.model;

import com.flyco.tablayout.listener.CustomTabEntity;

/**
 * desc: 底部导航标签
 */
public class TabEntity implements CustomTabEntity {
    private String title;
    private int selectedIcon;
    private int unselectedIcon;

    public TabEntity(String title, int selectedIcon, int unselectedIcon) {
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.unselectedIcon = unselectedIcon;
    }

    @Override
    public String getTabTitle() {
        return title;
    }

    @Override
    public int getTabSelectedIcon() {
        return selectedIcon;
    }

    @Override
    public int getTabUnselectedIcon() {
        return unselectedIcon;
    }
}
