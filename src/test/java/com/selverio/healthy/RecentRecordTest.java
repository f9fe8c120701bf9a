/*
 * Checks that index -2 opens the recent-records screen and that a record stored on the server for
 * today appears there. The test writes the record straight into the server's JSON state, with a
 * timestamp of today at 07:15. It then waits for the screen's delayed refresh and reads every text
 * in the window.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selverio.healthy.view.index.detect.RecentRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RecentRecordTest {

    /** openGasstationIndex(-2) lists today's records by category, with their source and value. */
    @Test
    public void todaysRecordsAreListedByCategory() throws Exception {
        HospitalServer.shared().reset();
        // The date is built from the current day, so the record always falls on "today" whatever
        // day the test runs.
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " 07:15:00";
        JsonObject record = JsonParser.parseString("{\"id\": \"900\", \"card_no\": \"6200010001\", \"card_type\": \"2\","
                + " \"classify_sn\": \"tw\", \"measure_date\": \"" + now + "\", \"device_sn\": \"00\","
                + " \"items\": [{\"itemSn\": \"I04\", \"itemTitle\": \"体温\", \"measureValue\": \"36.4\", \"measureTip\": \"normal\"}]}")
                .getAsJsonObject();
        // The record is added to the server's state directly rather than uploaded through the app,
        // so only the listing path is exercised.
        HospitalServer.shared().state().getAsJsonObject("health").getAsJsonArray("records").add(record);

        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), -2, null);
        Activity recent = AppWalk.next();
        assertTrue(recent instanceof RecentRecordActivity);
        AppWalk.idleFor(600); // the list refreshes itself shortly after it opens
        MainLooper.await(() -> AppWalk.texts(recent.getWindow().getDecorView()).contains("36.4"));
        // The record's title, its source label and its time must all appear; the time is shown as
        // hours and minutes only.
        assertTrue(AppWalk.texts(recent.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("体温", "手动录入", "07:15")));
    }
}
