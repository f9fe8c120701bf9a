/*
 * Runs once at process start. After the base class setup, it starts the router, analytics, the map
 * SDK with its location helper, push and the health SDKs, in that order. onTerminate releases the
 * router.
 */
package com.dallavan.cqjbzyy.pub;

import cn.jpush.android.api.JPushInterface;
import cn.lollypop.android.thermometer.sdk.LollypopSDK;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mapapi.SDKInitializer;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.location.LocationHelper;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.utils.StandardValueUtils;
import com.umeng.commonsdk.UMConfigure;

public class AppApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initRouter();
        initUmeng();
        initMap();
        initJPush();
        initHealthSdks();
    }

    private void initRouter() {
        // ARouter must be initialized before any activity navigates with it, such as the splash
        // screen routing to the main tabs.
        ARouter.init(this);
    }

    private void initUmeng() {
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    private void initMap() {
        // locationHelper is a field inherited from BaseApplication. It is assigned here, before
        // the Baidu map SDK is initialized.
        locationHelper = new LocationHelper(this);
        SDKInitializer.initialize(this);
    }

    private void initJPush() {

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        ARouter.getInstance().destroy();
    }

    private void initHealthSdks() {
        LollypopSDK.getInstance().init(this);
        StandardValueUtils.setTiWenDeviceType(this, 1);
        AijkApi2.initStep(this);
    }
}
