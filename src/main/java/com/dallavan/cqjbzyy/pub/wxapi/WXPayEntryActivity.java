/*
 * Receives the WeChat SDK's callback intent and lets the SDK dispatch it to onReq or onResp. A
 * payment response is posted unchanged on the default EventBus, and the screen then closes. The
 * app id for the SDK handle comes from the IAppService that ARouter looks up.
 */
package com.dallavan.cqjbzyy.pub.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.arouter.IAppService;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat answers a payment here (<applicationId>.wxapi.WXPayEntryActivity); the answer goes on to
 * the pay screen (BasePayActivity) as the PayResp itself.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ARouter.getInstance().navigation(IAppService.class).getAppId());
        // When the SDK does not recognise the intent there is no callback to wait for, so the
        // screen closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused, the new intent replaces the old one so that getIntent stays
        // current, and the SDK handles it like the first.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof PayResp) {
            // Only PayResp is forwarded; other response types are dropped.
            EventBus.getDefault().post(resp);
        }
        // Every response closes the screen, whether or not it was a payment.
        finish();
    }
}
