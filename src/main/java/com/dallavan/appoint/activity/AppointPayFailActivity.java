/*
 * Shows the payment failure screen. It only inflates its layout and sets the toolbar title from a
 * string resource, and it reads no extras and makes no requests.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.baselib.activity.base.BaseActivity;

/**
 * 支付失败
 */
@Route(path = "/appoint/AppointPayFailActivity")
public class AppointPayFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_pay_fail);
        initViews();
    }

    private void initViews() {
        setupToolbar(getResources().getString(R.string.appoint_pay_fail));
    }
}
