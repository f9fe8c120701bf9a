/*
 * Feeds synthetic sensor events straight into the two step counters and checks the static
 * StepMode.CURRENT_SETP total and the values passed to their callback. One test replays
 * accelerometer readings on one axis to check which peaks count as steps; the other replays step
 * counter readings to check that counting starts from the first reading and carries on after the
 * counter falls back to a small value.
 */
package com.base.step;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.base.step.base.StepMode;
import com.base.step.service.StepInAcceleration;
import com.base.step.service.StepInPedometer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepCountingRulesTest {

    /**
     * Every value either counter hands to its callback, in order.
     */
    private final List<Integer> reported = new ArrayList<>();
    private final Context context = RuntimeEnvironment.getApplication();
    private SensorManager sensors;

    @Before
    public void reset() {
        // CURRENT_SETP is static, so each test sets it afresh to keep counts from carrying over.
        StepMode.CURRENT_SETP = 0;
        sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Sensor timestamps are in nanoseconds; the helper takes milliseconds and multiplies by
     * 1,000,000.
     */
    private static android.hardware.SensorEvent event(Sensor sensor, long millis, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(millis * 1000000L).setValues(values).build();
    }

    @Test
    public void accelerometerCountsPeaksAtWalkingPace() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        StepInAcceleration counter = new StepInAcceleration(context, reported::add);
        // The counter is expected to report true from getStep once its sensor type is registered
        // with the shadow manager.
        assertEquals(true, counter.getStep());
        long t = 1000;
        // five walking peaks 500 ms apart: the first only starts the walk
        for (int i = 0; i < 5; i++, t += 500) {
            counter.onSensorChanged(event(accelerometer, t, 0, 0, 8f));
            counter.onSensorChanged(event(accelerometer, t + 200, 0, 0, 13f));
            counter.onSensorChanged(event(accelerometer, t + 300, 0, 0, 9f));
        }
        // a jolt 100 ms after a peak and a small wobble are not steps
        counter.onSensorChanged(event(accelerometer, t, 0, 0, 8f));
        counter.onSensorChanged(event(accelerometer, t + 10, 0, 0, 13f));
        counter.onSensorChanged(event(accelerometer, t + 20, 0, 0, 9f));
        counter.onSensorChanged(event(accelerometer, t + 600, 0, 0, 9.5f));
        counter.onSensorChanged(event(accelerometer, t + 800, 0, 0, 10.5f));
        counter.onSensorChanged(event(accelerometer, t + 900, 0, 0, 9.5f));
        // Only the four walking steps count, both in the shared total and in the callback list.
        assertEquals(4, StepMode.CURRENT_SETP);
        assertEquals(4, reported.size());
    }

    @Test
    public void stepCounterAddsToTodaysStepsFromItsFirstReading() {
        // 100 steps are already counted today before the sensor reports.
        StepMode.CURRENT_SETP = 100;
        Sensor counterSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counterSensor);
        StepInPedometer counter = new StepInPedometer(context, reported::add);
        assertEquals(true, counter.getStep());
        // 5000 only sets the base; 5030 adds 30, so 100 + 30 = 130.
        counter.onSensorChanged(event(counterSensor, 1, 5000));
        counter.onSensorChanged(event(counterSensor, 2, 5030));
        assertEquals(130, StepMode.CURRENT_SETP);
        // A reading below the base starts a new base: 10 adds nothing and 15 adds 5, giving 135.
        counter.onSensorChanged(event(counterSensor, 3, 10)); // the phone restarted
        counter.onSensorChanged(event(counterSensor, 4, 15));
        assertEquals(135, StepMode.CURRENT_SETP);
    }
}
