/*
 * Confirmation screen. Each time onCreate runs it posts a PayEventMarker on the default EventBus;
 * ToPayActivity subscribes to that event and finishes. The "see order" text routes to the pay home
 * screen by its route path.
 */
package com.dallavan.pay.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.basepay.event.PayEventMarker;
import com.dallavan.pay.R;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/pay/PaySuccessActivity")
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_success);
        setupToolbar("支付成功");

        // Posted on every onCreate, so a re-created screen posts the event again.
        EventBus.getDefault().post(new PayEventMarker());

        ClickUtil.setOnClickListener(findViewById(R.id.see_order_tv), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path must match PayHomeActivity's @Route. No extras are added, so that
                // screen gets no "isCloud" value.
                ARouter.getInstance().build("/pay/PayHomeActivity").navigation();
            }
        });
    }
}
