/*
 * Checks the glucose records screen against four readings of today that are seeded before each
 * test, one in each meal slot. One test reaches the screen through the sugar detail menu and
 * counts the chart titles on its curve tab. The other opens the screen directly and checks the
 * day's statistics, rated counts, shares and bar values against the seeded numbers.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.view.index.detect.BloodListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SugarRecordTest {

    /** Today's readings: fasting 5.0 (normal) and 7.0 (high), after meals 6.0 (low) and 8.0 (normal). */
    @Before
    public void todaysReadings() {
        HospitalServer.shared().reset();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        // Each row holds the item code, the slot title, the value and the time of day; two slots
        // are fasting and two are after meals.
        String[][] readings = {{"I11", "空腹血糖", "5.0", "06:10"}, {"I15", "晚餐前血糖", "7.0", "06:20"},
                {"I14", "午餐后血糖", "6.0", "06:30"}, {"I16", "晚餐后血糖", "8.0", "06:40"}};
        for (String[] r : readings) {
            // Every reading is stored under the "xt" category with today's date, so each one
            // counts toward today's statistics.
            HealthGridTest.addReading("xt", today + " " + r[3] + ":00", r[0], r[1], r[2]);
        }
    }

    /** The sugar screen's menu opens the sugar records; the curve tab draws the day and then one chart per meal slot. */
    @Test
    public void curveTabHasOneChartPerMealSlot() throws Exception {
        // Type 5 opens the sugar detail screen.
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 5, null);
        Activity detail = AppWalk.next();
        detail.findViewById(R.id.chart_menu).performClick();
        Activity list = AppWalk.next();
        assertTrue(list instanceof BloodListActivity);

        list.findViewById(R.id.sugar_tab_chart).performClick();
        // Five titles are expected: the whole-day chart first, then one chart for each of the four
        // slots.
        MainLooper.await(() -> chartTitles(list).size() == 5);
        List<String> slots = chartTitles(list).subList(1, 5);
        // Sorting makes the check independent of the order in which the slot charts are drawn; the
        // expected list is in Java's string order.
        Collections.sort(slots);
        assertEquals("全天", chartTitles(list).get(0));
        assertEquals(Arrays.asList("午餐后", "晚餐前", "晚餐后", "空腹"), slots);
    }

    /** Statistics of the day: average, simulated HbA1c = (avg + 4.29) / 1.98, the rated counts and shares, fasting against after-meal bars. */
    @Test
    public void statisticsOfTheDay() throws Exception {
        // Opened directly, the screen needs the member cached first.
        AppCache.getInstance().setUpdateBean(HealthGridTest.user());
        Activity list = AppWalk.open(new Intent(RuntimeEnvironment.getApplication(), BloodListActivity.class).putExtra("key1", 5));
        MainLooper.await(() -> "4".equals(text(list, R.id.sugar_count)));
        // (5.0 + 7.0 + 6.0 + 8.0) / 4 = 6.50.
        assertEquals("平均血糖6.50mmol/L", text(list, R.id.sugar_average));
        // (6.50 + 4.29) / 1.98 = 5.449…, which is shown as 5.45.
        assertEquals("模拟糖化5.45%", text(list, R.id.sugar_egg));
        // The counts are 2 normal (5.0 and 8.0), 1 high (7.0) and 1 low (6.0), out of 4 readings.
        assertEquals(Arrays.asList("2", "1", "1"), Arrays.asList(text(list, R.id.sugar_count_normal),
                text(list, R.id.sugar_count_up), text(list, R.id.sugar_count_low)));
        assertEquals(Arrays.asList("50%", "25%", "25%"), Arrays.asList(text(list, R.id.sugar_present_normal),
                text(list, R.id.sugar_present_up), text(list, R.id.sugar_present_low)));
        // Fasting readings give max 7.0, min 5.0 and average 6.0; after-meal readings give max
        // 8.0, min 6.0 and average 7.0.
        assertEquals(Arrays.asList("7.0", "5.0", "6.0", "8.0", "6.0", "7.0"), Arrays.asList(
                text(list, R.id.sugar_fast_up_count), text(list, R.id.sugar_fast_low_count), text(list, R.id.sugar_fast_average_count),
                text(list, R.id.sugar_meal_up_count), text(list, R.id.sugar_meal_low_count), text(list, R.id.sugar_meal_average_count)));
        View fastMax = list.findViewById(R.id.sugar_fast_up);
        View mealMax = list.findViewById(R.id.sugar_meal_up);
        // The fasting maximum of 7.0 must draw a bar that is shorter than the after-meal maximum
        // of 8.0, yet not empty.
        assertTrue(fastMax.getLayoutParams().height > 0 && fastMax.getLayoutParams().height < mealMax.getLayoutParams().height);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> chartTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        for (TextView v : AppWalk.all(activity.findViewById(R.id.sugar_viewpager), TextView.class)) {
            // Only title views that are shown and non-empty are counted, so pages that hold no
            // visible chart do not inflate the count.
            if (v.getId() == R.id.sugar_title && v.isShown() && v.getText().length() > 0) {
                titles.add(v.getText().toString());
            }
        }
        return titles;
    }
}
