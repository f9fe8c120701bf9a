/*
 * Keeps a static reference to itself for global access and, on start, stores the device id under
 * "device_id", which RetrofitClient reads for every signed request.
 */
package com.dallavan.baselib.application;

import com.dallavan.baselib.location.LocationHelper;
import com.dallavan.baselib.util.DeviceUtil;
import com.dallavan.baselib.util.SharedPrefs;

public class BaseApplication extends MultiDexApplication {

    private static BaseApplication instance;

    public LocationHelper locationHelper;
    public boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedPrefs.getInstance().putString("device_id", DeviceUtil.getDeviceId(this));
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        instance = null;
    }
}
