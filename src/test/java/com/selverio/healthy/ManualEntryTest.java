/*
 * Checks the blood-pressure manual entry screen. Before each test the server is reset and the user
 * is put in the cache. The helper opens the grid only so the item types get cached, then starts
 * the entry activity directly. Saving with the default wheel values uploads a blood-pressure
 * record and a heart-rate record with manual device fields. A diastolic value not below the
 * systolic one is refused with a toast and nothing is uploaded.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.view.index.detect.DataEnterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest {

    @Before
    public void user() {
        HospitalServer.shared().reset();
        // The user is cached for every test, including the refusal test, whose intent carries no
        // user extra.
        AppCache.getInstance().setUpdateBean(HealthGridTest.user());
    }


    /** Opens the health grid until the item types are cached, then the blood-pressure entry for the user. */
    private static Activity openBloodPressureEntry() throws Exception {
        Activity grid = HealthGridTest.host();
        // An all-false tile array: the grid is opened only for its item-type request, not for any
        // tile.
        AijkApi2.openGasstationIndex(grid, HealthGridTest.user(), -1, new boolean[10]);
        AppWalk.next();
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(grid, "收缩压") != null);
        // typeTag 0 selects blood pressure, and key1 passes the user whose card the records are
        // saved under.
        return AppWalk.open(new Intent(grid, DataEnterActivity.class).putExtra("typeTag", 0).putExtra("key1", HealthGridTest.user()));
    }

    /** The wheels start at 120 / 80 / 70; saving uploads a blood-pressure and a heart-rate record. */
    @Test
    public void savingBloodPressureUploadsItWithTheHeartRate() throws Exception {
        Activity entry = openBloodPressureEntry();
        entry.findViewById(com.aijk.jkjc.R.id.bloodpressuredatasave).performClick();
        // Waits both for the heart-rate upload and for the screen to finish, so the toast and both
        // records exist before the asserts.
        MainLooper.await(() -> HealthGridTest.records("xl").size() == 1 && entry.isFinishing());

        List<JsonObject> bp = HealthGridTest.records("xy");
        // The upload is appended after the record the reset state already holds, so the last entry
        // is this save.
        JsonObject mine = bp.get(bp.size() - 1);
        assertEquals("00", mine.get("device_sn").getAsString());
        // Items keep their order: index 0 is systolic (wheel default 120) and index 1 is diastolic
        // (80).
        assertEquals("120", mine.getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
        assertEquals("80", mine.getAsJsonArray("items").get(1).getAsJsonObject().get("measureValue").getAsString());
        assertEquals("70", HealthGridTest.records("xl").get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /** A manual record keeps its device title and model (手动输入) on the server. */
    @Test
    public void manualRecordKeepsItsDeviceTitle() throws Exception {
        openBloodPressureEntry().findViewById(com.aijk.jkjc.R.id.bloodpressuredatasave).performClick();
        MainLooper.await(() -> HealthGridTest.records("xl").size() == 1);
        assertEquals("手动输入", HealthGridTest.records("xl").get(0).get("device_title").getAsString());
        assertEquals("手动输入", HealthGridTest.records("xl").get(0).get("device_model").getAsString());
    }

    /** Diastolic at or above systolic is refused before anything is sent. */
    @Test
    public void diastolicNotBelowSystolicIsRefused() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DataEnterActivity.class).putExtra("typeTag", 0);
        Activity entry = AppWalk.open(intent);
        com.selverio.healthy.widget.loopview.LoopView low = entry.findViewById(com.aijk.jkjc.R.id.enter_left);
        // Both wheels are set to "90", making the two values equal, which already counts as
        // diastolic not below systolic.
        low.setCurrentPosition(low.getDefaultList().indexOf("90"));
        com.selverio.healthy.widget.loopview.LoopView high = entry.findViewById(com.aijk.jkjc.R.id.enter_center);
        high.setCurrentPosition(high.getDefaultList().indexOf("90"));
        entry.findViewById(com.aijk.jkjc.R.id.bloodpressuredatasave).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("舒张压"));
        // The one "xy" record is the one present after reset. The check runs with no wait after
        // the click, so the refusal happens before any upload could be made.
        assertEquals(1, HealthGridTest.records("xy").size());
    }
}
