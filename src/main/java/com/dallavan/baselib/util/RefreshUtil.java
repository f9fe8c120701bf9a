/*
 * Applies the main colour to a SwipeRefreshLayout's progress spinner and installs the refresh
 * listener; a null layout is ignored.
 */
package com.dallavan.baselib.util;

import android.support.v4.widget.SwipeRefreshLayout;

import com.dallavan.baselib.R;

/**
 * 下拉刷新控件的统一配色与监听
 */
public class RefreshUtil {

    public static void setup(SwipeRefreshLayout refreshLayout, SwipeRefreshLayout.OnRefreshListener listener) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setColorSchemeResources(R.color.main);
        refreshLayout.setOnRefreshListener(listener);
    }
}
