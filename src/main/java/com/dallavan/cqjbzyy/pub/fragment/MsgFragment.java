/*
 * Messages screen with two tabs, business messages first and system messages second, built on
 * BaseTwoTabFragment. After the activity is created, initTabs sets up the tab layout, adds the
 * fragments from the two getters and then sets up the view pager; the first and second titles
 * label the tabs in the same order as the fragments.
 */
package com.dallavan.cqjbzyy.pub.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.fragment.BaseTwoTabFragment;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.fragment.msg.BusinessMsgFragment;
import com.dallavan.cqjbzyy.pub.fragment.msg.SystemMsgFragment;

/**
 * desc: 消息
 */
public class MsgFragment extends BaseTwoTabFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_fragment_msg, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTabs();
    }

    private void initTabs() {
        initTabLayout();
        // New fragment instances are created on each call, and they are added before initViewPager
        // runs so they already exist when the pager is set up.
        addFragments(getFirstFragment(), getSecondFragment());
        initViewPager();
    }

    @Override
    protected Fragment getFirstFragment() {
        return new BusinessMsgFragment();
    }

    @Override
    protected Fragment getSecondFragment() {
        return new SystemMsgFragment();
    }

    @Override
    protected String getFirstTitle() {
        return "业务消息";
    }

    @Override
    protected String getSecondTitle() {
        return "系统消息";
    }
}
