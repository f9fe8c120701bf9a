package com.selverio.healthy;

import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.healthy.api.ApiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
    @Test
    public void t() {
        HospitalServer.shared().reset();
        final String[] out = new String[1];
        new ApiService(RuntimeEnvironment.getApplication(), new DataLoader.LoaderListener() {
            public boolean dataStartLoad(DataLoader c, RequestInfo r) { return false; }
            public void dataLoadDone(DataLoader c, RequestInfo r, String code, ResponseData d) { out[0] = code + " " + d.getMessage() + " " + d.getData(); }
            public void requestNeedLogin(DataLoader c, RequestInfo r, String code) { out[0] = "login " + code; }
        }).requestItemTypeList();
        MainLooper.idleUntil(() -> out[0] != null, 5000);
        System.out.println("RESULT " + out[0] + " " + System.getProperty("hospital.server"));
    }
}
