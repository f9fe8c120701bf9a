/*
 * Checks the body-fat chart screen opened as index 7 through AijkApi2.openGasstationIndex. A scale
 * record added to the shared HospitalServer must show in the header, and it must show again as
 * three line charts once the week tab is chosen. A second test sends raw touch events to check
 * that the week tab becomes selected only for a tap released on it.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonParser;
import com.selverio.basics.widget.material.MaterialTextView;
import com.selverio.healthy.view.index.detect.chart.ChartBodyFatAct;
import com.selverio.healthy.widget.chart.view.LineChartView;

import lecho.lib.hellocharts.model.PointValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class BodyFatChartTest {

    /** openGasstationIndex(7): the header rates the latest scale reading (three days old) by its BMI; the week tab draws its fat %, BMI and BMR. */
    @Test
    public void bodyFatScreenShowsTheReadingAndItsThreeCharts() throws Exception {
        HospitalServer.shared().reset();
        // The record is dated three days back at 07:30, and the week view the test checks later is
        // expected to include it.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 3 * 86400000L)) + " 07:30:00";
        HospitalServer.shared().state().getAsJsonObject("health").getAsJsonArray("records").add(JsonParser.parseString(
                "{\"id\": \"910\", \"card_no\": \"6200010001\", \"card_type\": \"2\", \"classify_sn\": \"tzf\","
                + " \"measure_date\": \"" + day + "\", \"device_sn\": \"100\", \"items\": ["
                + "{\"itemSn\": \"I30\", \"itemTitle\": \"脂肪含量\", \"measureValue\": \"28.5\"},"
                + "{\"itemSn\": \"I31\", \"itemTitle\": \"体质指数\", \"measureValue\": \"26.1\"},"
                + "{\"itemSn\": \"I32\", \"itemTitle\": \"基础代谢\", \"measureValue\": \"1460\"}]}"));

        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 7, new boolean[10]);
        Activity fat = AppWalk.next();
        assertTrue(fat instanceof ChartBodyFatAct);
        TextView data = fat.findViewById(R.id.chart_unit);
        // The server reply arrives asynchronously, so the test waits for the header before
        // comparing its exact text.
        MainLooper.await(() -> data.getText().toString().contains("28.5"));
        assertEquals("脂肪含量：28.5%\n体质指数：26.1\n基础代谢：1460 kcal", data.getText().toString());
        assertEquals("偏高", ((TextView) fat.findViewById(R.id.chart_state)).getText().toString());

        ((MaterialTextView) fat.findViewById(R.id.graph_week)).performClickAfterAnimation(); // the tap, once its ripple ends
        // Waits until three charts are visible under the container after the tab switch.
        MainLooper.await(() -> charts(fat).size() == 3);
        AppWalk.idleFor(2000); // the points rise to their values
        List<String> titles = new ArrayList<>();
        // Collects the shown titles in view order, which must match the chart order checked below.
        for (TextView v : shown(fat, TextView.class)) {
            if (v.getId() == R.id.sugar_title) {
                titles.add(v.getText().toString());
            }
        }
        assertEquals(Arrays.asList("脂肪含量%", "体质指数", "基础代谢"), titles);
        float[] values = {28.5f, 26.1f, 1460f};
        for (int i = 0; i < 3; i++) {
            // Reads the first point of each chart's first line; with only this one record on the
            // reset server, that point holds the record's value, compared within 0.01.
            PointValue point = charts(fat).get(i).getLineChartData().getLines().get(0).getValues().get(0);
            assertEquals(values[i], point.getY(), 0.01);
        }
    }

    /** A tab clicks once its ripple fades: a tap held until the ripple fills it clicks, one dragged off it doesn't. */
    @Test
    public void weekTabAnswersAHeldTapButNotOneDraggedOff() throws Exception {
        HospitalServer.shared().reset();
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 7, new boolean[10]);
        View week = AppWalk.next().findViewById(R.id.graph_week);
        // Pressed at (10, 10), moved to (-100, -100) outside the tab and released there, the tap
        // does not count, so the tab stays unselected once the ripple time has passed.
        touch(week, MotionEvent.ACTION_DOWN, 10);
        touch(week, MotionEvent.ACTION_MOVE, -100);
        touch(week, MotionEvent.ACTION_UP, -100);
        AppWalk.idleFor(1000);
        assertFalse(week.isSelected());

        // Pressed and held for 1.5 s at the same point and then released on the tab, the tap
        // counts and selects the tab.
        touch(week, MotionEvent.ACTION_DOWN, 10);
        AppWalk.idleFor(1500); // the ripple fills the tab
        touch(week, MotionEvent.ACTION_UP, 10);
        AppWalk.idleFor(1000);
        assertTrue(week.isSelected());
    }

    private static void touch(View view, int action, float at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime and meta state is 0; x and y share
        // the given coordinate, and the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, at, at, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<LineChartView> charts(Activity activity) {
        return shown(activity, LineChartView.class);
    }

    /**
     * Returns views of the given type under R.id.container whose isShown is true, which leaves out
     * views on hidden tabs.
     */
    private static <T extends View> List<T> shown(Activity activity, Class<T> type) {
        List<T> list = new ArrayList<>();
        for (T v : AppWalk.all(activity.findViewById(R.id.container), type)) {
            if (v.isShown()) {
                list.add(v);
            }
        }
        return list;
    }
}
