/*
 * Supplies app-wide configuration through a routed service: the application id, server and page
 * URLs, two keys and a debug flag. Each URL getter joins a fixed origin with a path through host,
 * so setting one system property moves every origin at once while keeping the paths. init does
 * nothing, so the getters need no earlier call.
 */
package com.dallavan.cqjbzyy.pub.arouter;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.arouter.IAppService;

/**
 * desc: App服务
 */
@Route(path = "/app/AppService")
public class AppService implements IAppService {
    @Override
    public void init(Context context) {
    }

    @Override
    public String getApplicationId() {
        return "com.dallavan.cqjbzyy.pub";
    }

    @Override
    public String getBaseUrl() {
        return host("http://203.0.113.10:18090", "/webservice");
    }

    @Override
    public String getDoctorPhotoUrl() {
        return host("http://portal.hospital.example:53505", "/doctorphoto/");
    }

    @Override
    public String getServiceHost() {
        // The path is empty here, so the result is the origin alone, or the property value
        // unchanged when it is set.
        return host("http://203.0.113.10:18091", "");
    }

    @Override
    public String getWechatClientUrl() {
        return host("http://portal.hospital.example", "/wechatclient/#/");
    }

    @Override
    public String getAppId() {
        return "YOUR_WECHAT_APP_ID"; // APPID
    }

    @Override
    public String getAppKey() {
        return "YOUR_APP_KEY";  // APP KEY
    }

    @Override
    public String getPayGatewayUrl() {
        return host("http://checkout.example:53501", "/gatewayOnline/gateway/portal/frontReq");
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    /**
     * The system property "hospital.server" (scheme://host:port) points every host at one server, such as a stand-in on this machine.
     */
    private static String host(String given, String path) {
        return System.getProperty("hospital.server", given) + path;
    }
}
