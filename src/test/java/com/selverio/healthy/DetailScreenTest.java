package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailScreenTest {

    /** openGasstationIndex(0) opens the blood-pressure screen with the card's latest reading and its status. */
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
    }
}
