/*
 * Shows the payment-success screen and posts an AppointRefreshEvent as soon as it is created, so
 * subscribed screens such as AppointToPayActivity can close. Its one button opens the appointment
 * records and then finishes this screen.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.appoint.event.AppointRefreshEvent;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/appoint/AppointPaySuccessActivity")
public class AppointPaySuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_pay_activity_success);
        setupToolbar("支付成功");
        // The event is posted from onCreate rather than from the click, so subscribers hear of the
        // payment when this screen opens, whether or not the user taps anything.
        EventBus.getDefault().post(new AppointRefreshEvent());
        ClickUtil.setOnClickListener(findViewById(R.id.see_order_tv), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
                finish();
            }
        });
    }
}
