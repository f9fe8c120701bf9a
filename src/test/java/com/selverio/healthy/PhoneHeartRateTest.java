/*
 * Drives the heart-rate camera screen end to end and checks that the bpm it computes is the value
 * uploaded on save. The test caches the member and grants the camera, then walks from the health
 * grid through the heart-rate intro screen to the measuring screen. It fires the preview surface's
 * callbacks by hand, so the screen opens its camera. It then feeds alternating bright and dark
 * frames every 250 ms until the save button enables. After saving, it reads the last "xl" record
 * back from the server and compares its value with what the screen showed.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.view.index.detect.monitor.MonitorHeartAct;
import com.selverio.healthy.view.index.detect.monitor.MonitorHeartNavAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneHeartRateTest {

    /** A YUV420sp frame of one brightness and no colour. */
    private static byte[] frame(Camera.Size size, int luma) {
        // The buffer is width*height luma bytes plus half as many chroma bytes; for example, a
        // 640x480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(data, 0, size.width * size.height, (byte) luma);
        // A chroma byte of 128 is the neutral midpoint, so the frame only differs in brightness.
        Arrays.fill(data, size.width * size.height, data.length, (byte) 128);
        return data;
    }

    private static JsonObject lastHeartRate() {
        List<JsonObject> rates = HealthGridTest.records("xl");
        return rates.isEmpty() ? null : rates.get(rates.size() - 1);
    }

    /** A finger over the torch that darkens twice a second reads about 120 bpm; saving uploads it as a heart rate. */
    @Test
    public void cameraFramesGiveTheHeartRateThatIsSaved() throws Exception {
        HospitalServer.shared().reset();
        AppCache.getInstance().setUpdateBean(HealthGridTest.user());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the grid caches the item types, as before any detail screen
        Activity host = HealthGridTest.host();
        // Index -1 opens the grid; which screen opens is decided solely by that index, and the
        // ten-flag array is passed empty.
        AijkApi2.openGasstationIndex(host, HealthGridTest.user(), -1, new boolean[10]);
        Activity grid = AppWalk.next();
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(grid, "心率") != null);
        Intent intent = new Intent(grid, MonitorHeartNavAct.class).putExtra("key1", HealthGridTest.user());
        Activity nav = AppWalk.open(intent);
        nav.findViewById(R.id.go).performClick();
        Activity heart = AppWalk.next();
        assertTrue(heart instanceof MonitorHeartAct);

        // the system creates the preview surface; the camera then hands in frames
        SurfaceView surface = heart.findViewById(R.id.m_camera);
        // Robolectric's fake holder does not call its callbacks on its own, so the test calls
        // surfaceCreated itself and then emits a 1000x1000 change.
        ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) surface.getHolder();
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, 1000, 1000);
        // The field is read only after the surface callbacks have run, because until then the
        // screen has no camera to read.
        Camera camera = ReflectionHelpers.getField(heart, "camera");
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] bright = frame(size, 235), dark = frame(size, 200);
        // One frame every 250 ms, alternating bright and dark, gives a full cycle each 500 ms,
        // which is two beats a second or 120 bpm. At most 200 frames (about 50 s) are sent, and
        // the loop stops once saving is enabled.
        for (int i = 0; i < 200 && !heart.findViewById(R.id.detect_save).isEnabled(); i++) {
            Thread.sleep(250); // the beat window runs on the wall clock
            shadowCamera.invokePreviewCallback(i % 2 == 0 ? bright : dark);
        }
        String shown = ((TextView) heart.findViewById(R.id.m_ring_count)).getText().toString();
        int bpm = Integer.parseInt(shown);
        // The range 100 to 120 inclusive allows the computed rate to fall a little short of the
        // ideal 120.
        assertTrue(shown, bpm > 100 && bpm <= 120);

        heart.findViewById(R.id.detect_save).performClick();
        MainLooper.await(() -> lastHeartRate() != null && heart.isFinishing());
        // The first item's measureValue must equal the shown bpm exactly as a string.
        assertEquals(String.valueOf(bpm), lastHeartRate().getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
    }
}
