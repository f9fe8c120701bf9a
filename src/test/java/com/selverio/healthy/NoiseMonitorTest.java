/*
 * Feeds a fake microphone through Robolectric's ShadowAudioRecord and grants the record permission
 * before opening type 9. The test waits until the level label takes the theme colour, then checks
 * the dB text and that the next level keeps the hint colour. The screen is closed at the end, and
 * the shared audio source is cleared after each test.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoiseMonitorTest {

    @After
    public void quiet() {
        // The source is static, so clearing it keeps later tests from reading this one's samples.
        ShadowAudioRecord.clearSource();
    }

    /** A steady amplitude of 1000 is 60 dB: shown, and marked on the 45-60 dB level. */
    @Test
    public void microphoneLevelIsShownAndRanked() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(50); // a microphone blocks until the chunk is recorded
                } catch (InterruptedException e) {
                    // Returning 0 ends the read when the recording thread is interrupted, as
                    // happens when the screen closes.
                    return 0;
                }
                // Every requested sample is set to 1000, so each chunk has the same amplitude.
                // 20·log10(1000) is 60, the value asserted below.
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        // Granted before the screen opens, so its permission check passes without a dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 9, new boolean[10]);
        Activity noise = AppWalk.next();
        TextView level = noise.findViewById(R.id.m_n_2);
        int marked = ContextCompat.getColor(noise, R.color.jkjc_themeColor);
        // Waits on the colour rather than the text, since marking the 45–60 dB level follows the
        // reading.
        MainLooper.await(() -> level.getCurrentTextColor() == marked);
        assertEquals("60", ((TextView) noise.findViewById(R.id.m_ring_count)).getText().toString());
        assertEquals(ContextCompat.getColor(noise, R.color.jkjc_hintTxt), ((TextView) noise.findViewById(R.id.m_n_3)).getCurrentTextColor());
        AppWalk.close(noise); // its recording thread ends with the screen
    }
}
