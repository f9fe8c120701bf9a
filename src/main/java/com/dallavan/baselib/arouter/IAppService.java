/*
 * App-level values, such as server addresses, app credentials and the debug flag, exposed to
 * library code as an ARouter provider.
 */
package com.dallavan.baselib.arouter;

import com.alibaba.android.arouter.facade.template.IProvider;

/**
 * desc: App服务，由壳工程实现 (/app/AppService)
 */
public interface IAppService extends IProvider {

    String getApplicationId();

    String getBaseUrl();

    String getDoctorPhotoUrl();

    String getServiceHost();

    String getWechatClientUrl();

    String getAppId();

    String getAppKey();

    String getPayGatewayUrl();

    boolean isDebug();
}
