/*
 * Checks the voice paths on the blood-pressure screens. The detail screen waits for the server's
 * 150/85 reading, speaks it through the synthesizer, and the test reads back the last spoken
 * sentence. The entry screen then listens for one phrase, and its three wheels must move to the
 * spoken systolic, diastolic and heart-rate values.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechSynthesizer;
import com.selverio.healthy.view.index.detect.DataEnterActivity;
import com.selverio.healthy.widget.loopview.LoopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {

    /** The detail screen speaks its reading; its entry screen moves the wheels to what the user says. */
    @Test
    public void readingIsSpokenAndSpokenValuesMoveTheWheels() throws Exception {
        HospitalServer.shared().reset();
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 0, null);
        Activity detail = AppWalk.next();
        TextView count = detail.findViewById(R.id.chart_count);
        // The 150/85 reading comes from the server's state after reset; the voice button is only
        // pressed once that reading is shown.
        MainLooper.await(() -> "150/85".contentEquals(count.getText()));
        detail.findViewById(R.id.chart_voice).performClick();
        List<String> spoken = SpeechSynthesizer.getSynthesizer().spokenText();
        // The last spoken sentence must name both values and end with the rating for 150.
        assertEquals("您本次测量的数据为,收缩压150,舒张压85,偏高", spoken.get(spoken.size() - 1));

        detail.findViewById(R.id.chart_write).performClick();
        Activity entry = AppWalk.next();
        assertTrue(entry instanceof DataEnterActivity);
        // The audio permission is granted before the voice button is clicked, so tapping it opens
        // the listening view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        entry.findViewById(R.id.enter_voice_layout).performClick();
        assertTrue(entry.findViewById(R.id.e_listen_view).isShown());
        // The phrase mixes a written-out number with digits, covering both parsing paths.
        SpeechRecognizer.getRecognizer().hear("高压一百三十 低压85 心率72");
        AppWalk.idle();

        // The left, centre and right wheels take systolic, diastolic and heart rate, in that
        // order.
        assertEquals(Arrays.asList("130", "85", "72"), Arrays.asList(wheel(entry, R.id.enter_left), wheel(entry, R.id.enter_center),
                wheel(entry, R.id.enter_right)));
        // The listening view closes once a result has been heard.
        assertFalse(entry.findViewById(R.id.e_listen_view).isShown());
    }

    private static String wheel(Activity activity, int id) {
        LoopView wheel = activity.findViewById(id);
        // The wheel's value is its selected index looked up in its default list.
        return wheel.getDefaultList().get(wheel.getSelectedItem());
    }
}
