/*
 * Drives StepService the way the app does, through AijkApi2.initStep and stopStep, with the
 * HospitalServer state reset first. The first test builds the service from the intent initStep
 * queued, waits for the step item type and the first count broadcast, sends two step counter
 * readings, then moves time past the upload interval and reads the record the server stored. The
 * second sends a stop order right after start and checks that counting is off and that no new
 * start of the service is queued.
 */
package com.base.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.base.step.service.StepService;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.HealthGridTest;
import com.selverio.healthy.utils.StandardValueUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

    /**
     * First of the records HealthGridTest.records returns for "013", or null while none has
     * arrived.
     */
    private static JsonObject stepRecord() {
        List<JsonObject> steps = HealthGridTest.records("013");
        return steps.isEmpty() ? null : steps.get(0);
    }

    /** initStep starts the service; the step counter's steps are kept for today and uploaded 20 s later. */
    @Test
    public void stepsAreCountedSavedAndUploaded() throws Exception {
        HospitalServer.shared().reset();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);

        AijkApi2.initStep(app, HealthGridTest.user());
        // The intent initStep passed to startService; building the service from it runs onCreate
        // and onStartCommand as the system would.
        Intent start = shadowOf(app).getNextStartedService();
        StepService service = Robolectric.buildService(StepService.class, start).create().startCommand(0, 1).get();
        // the item types and today's count on the server arrive; the count is broadcast
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(app, "步数") != null
                && shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getAction().startsWith("action_bushu_update")));

        // The first reading, 2000, is the base; 3234 then adds 1234 for today.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setTimestamp(1).setValues(new float[]{2000}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setTimestamp(2).setValues(new float[]{3234}).build());
        assertEquals("1234", StandardValueUtils.getTodayStep(app));

        // Advances the clock a second past the upload interval so the delayed upload runs.
        AppWalk.idleFor(StepService.BUSHU_UPLOAD_INTERVAL + 1000);
        MainLooper.await(() -> stepRecord() != null);
        JsonObject record = stepRecord();
        // The first item holds the step count; the next two are values the service derives from
        // 1234 steps, expected as 0.74 and 36.48.
        assertEquals("1234", record.getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
        assertEquals("0.74", record.getAsJsonArray("items").get(1).getAsJsonObject().get("measureValue").getAsString());
        assertEquals("36.48", record.getAsJsonArray("items").get(2).getAsJsonObject().get("measureValue").getAsString());
        // Stops the service's work so it does not outlive the test.
        service.onDestroy();
    }

    /** The stop order before any step has come: counting stays off and the service does not start itself again. */
    @Test
    public void stopOrderBeforeAnyStepIsKept() throws Exception {
        HospitalServer.shared().reset();
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));

        // Drops any start already queued, so the next started service read below is the one
        // initStep asked for.
        shadowOf(app).clearStartedServices(); // the app's own start at launch
        AijkApi2.initStep(app, HealthGridTest.user());
        ServiceController<StepService> controller = Robolectric.buildService(StepService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(app, "步数") != null);

        AijkApi2.stopStep(app);
        // Delivers the stop intent as the service's second start command, with start id 2.
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        AppWalk.idleFor(1000);
        controller.destroy();
        assertFalse(StandardValueUtils.isBUSHUEnabled(app));
        // Null means nothing asked for the service to start again after it was destroyed.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
