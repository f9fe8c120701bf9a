package com.dallavan.hosp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HospTest {

    @Test
    public void theIntroPagesLinksOpenTheDoctorAndTheMapFromTheLocationFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.56);
        fix.setLongitude(106.55);
        // The map intent's origin is expected to be this fix (29.56,106.55), not the 29.60,106.50
        // coordinates carried in the map link.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PackageInfo baiduMap = new PackageInfo();
        baiduMap.packageName = "com.baidu.BaiduMap";
        // Registering the package makes the shadow PackageManager report it as installed, so the
        // map intent can be expected to name it.
        shadowOf(app.getPackageManager()).installPackage(baiduMap);

        ARouter.getInstance().build("/hosp/HospIntroduceActivity").withString("title", "医院介绍").withString("url", "about:blank").navigation();
        Activity hosp = AppWalk.next();
        WebView page = hosp.findViewById(R.id.webView);
        // Calling the client directly acts like the page following a link; the doctor's code, name
        // and department arrive only as query parameters.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "app://doctor?doctorCode=D001&doctorName=李明&departmentCode=0101&departmentName=心血管内科");
        Intent[] doctor = new Intent[1];
        // The start may happen in queued main-thread work, so the application's started-activity
        // queue is polled until an intent appears.
        MainLooper.await(() -> (doctor[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("D001", ((DocVo) doctor[0].getParcelableExtra("docVo")).doctorCode);

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://map?latitude=29.60&longitude=106.50");
        AppWalk.idle();
        // The map link first shows a dialog, and its positive button is what starts the map
        // intent, which is then read from the intro activity's queue.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_tv).performClick();
        Intent map = shadowOf(hosp).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        assertEquals(true, map.getData().toString().contains("origin=latlng:29.56,106.55"));
    }
}
