package com.selverio.healthy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.healthy.view.index.detect.XDTListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcgListTest {

    /** openGasstationIndex(3) lists the card's ECG records by their time. */
    @Test
    public void ecgRecordsAreListed() throws Exception {
        HospitalServer.shared().reset();
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 3, null);
        Activity ecg = AppWalk.next();
        assertTrue(ecg instanceof XDTListActivity);
        MainLooper.await(() -> ((XDTListActivity) ecg).refreshEnabled); // its own refresh waits for the item types
        AppWalk.idleFor(600);
        MainLooper.await(() -> AppWalk.texts(ecg.getWindow().getDecorView()).contains("测量时间：2026-12-13 10:00:00"));
    }
}
