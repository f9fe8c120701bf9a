package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.view.run.RunDayActivity;
import com.selverio.healthy.view.run.RunWeekAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RunStepsTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Puts a step count on the server for another day of this Monday-to-Sunday week than today. */
    private static void addStepsOnAnotherDayOfThisWeek(String steps) {
        Calendar other = Calendar.getInstance();
        other.add(Calendar.DATE, other.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY ? 1 : -1);
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(other.getTime());
        HealthGridTest.addReading("013", date + " 20:00:00", "I20", "步数", steps);
    }

    /** The step service's count shows as steps, km (0.6 m a step) and kcal; the week averages it with the server's other days over 7 days. */
    @Test
    public void todaysStepsShowOnTheDayAndWeekScreens() throws Exception {
        HospitalServer.shared().reset();
        addStepsOnAnotherDayOfThisWeek("7300");
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), AijkApi2.EXTRA_NEWS_BUSHU, new boolean[10]);
        Activity day = AppWalk.next();
        assertTrue(day instanceof RunDayActivity);

        day.sendBroadcast(new Intent("action_bushu_update" + day.getPackageName()).putExtra("bushu_extra_data", "5000"));
        AppWalk.idle();
        MainLooper.await(() -> "5000".equals(text(day, R.id.run_day_count)));
        assertEquals("3.00", text(day, R.id.run_km_count));
        assertEquals("147.85", text(day, R.id.run_calory_count));

        day.findViewById(R.id.run_week).performClick();
        Activity week = AppWalk.next();
        assertTrue(week instanceof RunWeekAct);
        // the week's other days come from the server; the chart is drawn 2 s after their answer
        MainLooper.settle(() -> "1757".equals(text(week, R.id.run_week_step_count)));
        assertEquals("1.05", text(week, R.id.run_week_km));
    }

    /** Opened without today's count, the week takes today from the server's answer and is drawn once it came. */
    @Test
    public void weekWithoutTodaysCountIsDrawn() throws Exception {
        HospitalServer.shared().reset();
        addStepsOnAnotherDayOfThisWeek("7000");
        AppCache.getInstance().setUpdateBean(HealthGridTest.user());
        Activity week = AppWalk.open(new Intent(HealthGridTest.host(), RunWeekAct.class).putExtra("key2", true));
        MainLooper.settle(() -> "1000".equals(text(week, R.id.run_week_step_count)));
    }
}
