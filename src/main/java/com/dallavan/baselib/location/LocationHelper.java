/*
 * Wraps a Baidu LocationClient that gets its option once in the constructor: high-accuracy mode,
 * bd09ll coordinates, GPS on, a scan span of 0, and location description and POI results
 * requested. Callers register BDAbstractLocationListener instances to receive results, then call
 * start and stop. Both share one lock, so checking whether the client is running and changing that
 * state happen as one step.
 */
package com.dallavan.baselib.location;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位
 */

public class LocationHelper {

    /**
     * Guards start and stop so two threads cannot both see the client stopped and both call start.
     */
    private final Object lock = new Object();
    private LocationClient client;
    /**
     * Built on the first createOption call and reused afterwards, so later calls return the same
     * instance.
     */
    private LocationClientOption option;

    public LocationHelper(Context context) {
        client = new LocationClient(context);
        client.setLocOption(createOption());
    }

    public void addListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void removeListener(BDAbstractLocationListener listener) {
        // Pass the same listener instance given to addListener, or callbacks keep arriving.
        client.unRegisterLocationListener(listener);
    }

    private LocationClientOption createOption() {
        if (null == option) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            option.setCoorType("bd09ll");//设置返回的定位结果坐标系
            option.setScanSpan(0);//设置发起定位请求的间隔
            option.setOpenGps(true);//设置是否使用gps
            option.setIsNeedAddress(false);//设置是否需要地址信息
            option.setIsNeedLocationDescribe(false);//设置是否需要地址描述
            option.setNeedDeviceDirect(false);//设置是否需要设备方向结果
            option.setLocationNotify(false);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
            // The existing note describes stop behaviour; with true, calling stop does not end the
            // location process.
            option.setIgnoreKillProcess(true);//设置是否在stop的时候杀死定位进程
            option.setIsNeedLocationDescribe(true);//设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
            option.setIsNeedLocationPoiList(true);//设置是否需要POI结果，可以在BDLocation.getPoiList里得到
            option.SetIgnoreCacheException(false);
            option.setIsNeedAltitude(false);//设置定位时是否需要海拔信息
        }
        return option;
    }

    public void start() {
        synchronized (lock) {
            // The isStarted check makes a repeated start a no-op instead of restarting the client.
            if (client != null && !client.isStarted()) {
                client.start();
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            // Stopping a client that is not running does nothing.
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }
}
