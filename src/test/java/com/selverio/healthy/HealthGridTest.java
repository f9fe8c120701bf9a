/*
 * Holds helpers the other tests share: a fixed user card, a bare host activity, and a reader and
 * writer for the server's health-record JSON. It also holds one test of the grid. The server is
 * reset before each test. The grid test opens the grid with two tiles enabled, waits for the
 * item-type cache, taps the blood-pressure tile and checks the intent started for the detail
 * screen.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;
import com.selverio.healthy.view.index.detect.DetectingGridActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HealthGridTest {

    /**
     * Builds a fresh bean on each call, so a test may change fields such as name, cardNo or dataId
     * without touching others. cardNo and cardType match the card_no and card_type that addReading
     * writes, so added records belong to this user.
     */
    public static UpdateBean user() {
        UpdateBean user = new UpdateBean();
        user.cardNo = "6200010001";
        user.cardType = "2";
        user.name = "张三";
        user.mobile = "13800000001";
        user.age = "40";
        user.sex = "1";
        user.dataId = "";
        user.inputer = "张三";
        return user;
    }

    /** The host app's screen that calls the kit. */
    public static Activity host() {
        // setup drives the activity through create, start and resume, so it is ready to start the
        // kit's screens.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The stand-in server's health records of one classify, oldest first. */
    public static List<JsonObject> records(String classify) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement r : HospitalServer.shared().state().getAsJsonObject("health").getAsJsonArray("records")) {
            // Every record must carry classify_sn; if one lacks it, get returns null and
            // getAsString throws. Matches keep the array's order.
            if (classify.equals(r.getAsJsonObject().get("classify_sn").getAsString())) {
                list.add(r.getAsJsonObject());
            }
        }
        return list;
    }

    /** Puts a reading of one item on the card's records on the stand-in server (device "00": manual entry). */
    public static JsonObject addReading(String classify, String date, String itemSn, String title, String value) {
        JsonObject state = HospitalServer.shared().state();
        // The JSON is built by concatenation, so the arguments must not contain quotes or
        // backslashes, or parsing fails or the fields shift.
        JsonObject record = JsonParser.parseString("{\"card_no\": \"6200010001\", \"card_type\": \"2\", \"classify_sn\": \"" + classify
                + "\", \"measure_date\": \"" + date + "\", \"device_sn\": \"00\", \"items\": [{\"itemSn\": \"" + itemSn
                + "\", \"itemTitle\": \"" + title + "\", \"measureValue\": \"" + value + "\"}]}").getAsJsonObject();
        // The id comes from the server's "healthRecord" counter, so it is unique among records and
        // stored as a string.
        record.addProperty("id", String.valueOf(HospitalServer.nextId(state, "healthRecord")));
        // Appends into the JsonObject that state() returned.
        state.getAsJsonObject("health").getAsJsonArray("records").add(record);
        // Returned so callers can add or override properties, as the ECG tests do with device_sn
        // "100".
        return record;
    }

    @Before
    public void server() {
        // Each test starts from the reset server state, so records added by one test do not reach
        // the next.
        HospitalServer.shared().reset();
    }

    /** openGasstationIndex(-1) opens the grid, which caches the item types; the BP tile opens its detail screen. */
    @Test
    public void gridOpensTheBloodPressureScreen() throws Exception {
        // Each of the ten flags enables one tile. Only indexes 0 and 2 are set, which is why the
        // adapter count below is 2.
        boolean[] tiles = new boolean[10];
        tiles[0] = true; // 血氧
        tiles[2] = true; // 血压
        AijkApi2.openGasstationIndex(host(), user(), -1, tiles);
        Activity grid = AppWalk.next();
        assertTrue(grid instanceof DetectingGridActivity);
        // The tap waits until the systolic type is cached, which the grid fills once it opens.
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(grid, "收缩压") != null);

        GridView grid2 = AppWalk.findFirst(grid.getWindow().getDecorView(), GridView.class);
        assertEquals(2, grid2.getAdapter().getCount());
        for (TextView label : AppWalk.all(grid2, TextView.class)) {
            if ("血压".contentEquals(label.getText())) {
                ((View) label.getParent()).performClick(); // the tap lands on the tile
            }
        }
        // getNextStartedActivity consumes the recorded intent, so it must be read once, right
        // after the click.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BloodPressureActivity.class.getName(), next.getComponent().getClassName());
        // key4 0 is the same type that openGasstationIndex(…, 0, …) uses for the blood-pressure
        // screen in the other tests; -1 would mean the extra is missing.
        assertEquals(0, next.getIntExtra("key4", -1));
    }
}
