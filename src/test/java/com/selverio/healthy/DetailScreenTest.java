package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    /** openGasstationIndex(0) opens the blood-pressure screen with the card's latest reading, its status, and beside it the advice, ask and speak. */
    @Test
    public void bloodPressureScreenShowsTheLatestReading() throws Exception {
        HospitalServer.shared().reset();
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 0, null);
        Activity detail = AppWalk.next();
        assertTrue(detail instanceof BloodPressureActivity);
        TextView count = detail.findViewById(R.id.chart_count);
        MainLooper.await(() -> count.getText().length() > 0);
        assertEquals("150/85", count.getText().toString());
        assertEquals("偏高", ((TextView) detail.findViewById(R.id.chart_state)).getText().toString());
        TextView advice = detail.findViewById(R.id.chart_tag_desc);
        MainLooper.await(() -> advice.getText().length() > 0);
        assertTrue(advice.getText().toString().startsWith("血压偏高"));
        assertTrue(advice.isShown() && detail.findViewById(R.id.chart_ask).isShown() && detail.findViewById(R.id.chart_voice).isShown());
    }

    /** The weight screen asks for the height when none is stored; 165 cm, confirmed, rates 70 kg 偏高. */
    @Test
    public void weightScreenAsksForTheHeight() throws Exception {
        Activity detail = openWith(4, "tz", "I06", "体重", "70");
        assertEquals("正常", ((TextView) detail.findViewById(R.id.chart_state)).getText().toString());
        AppWalk.clickInDialog("确定");
        assertEquals(165f, StandardValueUtils.getHeight(detail), 0f);
        assertEquals("偏高", ((TextView) detail.findViewById(R.id.chart_state)).getText().toString());
    }

    /** A fasting glucose is rated by the value shown: 6.9 is 偏高. */
    @Test
    public void fastingGlucoseIsRatedByItsValue() throws Exception {
        Activity detail = openWith(5, "xt", "I11", "空腹血糖", "6.9");
        assertEquals("偏高", ((TextView) detail.findViewById(R.id.chart_state)).getText().toString());
    }

    /** Opened while no user is cached (as after the app's process was restored), the screen starts. */
    @Test
    public void bloodPressureScreenStartsWithoutACachedUser() throws Exception {
        Activity detail = AppWalk.open(new Intent(RuntimeEnvironment.getApplication(), BloodPressureActivity.class)
                .putExtra("key4", 0).putExtra("key3", HealthGridTest.user()));
        assertFalse(detail.isFinishing());
    }

    /** Puts one reading on the stand-in server and opens its detail screen until the reading is shown. */
    private static Activity openWith(int type, String classify, String itemSn, String title, String value) throws Exception {
        HospitalServer.shared().reset();
        HealthGridTest.addReading(classify, "2026-12-15 07:00:00", itemSn, title, value);
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), type, null);
        Activity detail = AppWalk.next();
        TextView count = detail.findViewById(R.id.chart_count);
        MainLooper.await(() -> value.contentEquals(count.getText()));
        return detail;
    }
}
