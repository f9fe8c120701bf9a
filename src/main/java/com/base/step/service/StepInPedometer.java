/*
 * Counts steps from the step-counter sensor, which reports a running total. On the first reading,
 * and whenever the total drops, it stores that total and the current StepMode count as a baseline.
 * Each reading then sets the shared count to the baseline step plus the growth since the baseline,
 * and reports it. The static register helper is also used by StepInAcceleration.
 */
package com.base.step.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.base.step.base.StepMode;
import com.base.step.callback.StepCallBack;

/**
 * 计步传感器计步：传感器给出开机以来的累计步数，以注册后的第一次读数为起点累加到今天的步数上
 */
public class StepInPedometer implements SensorEventListener {

    private final Context context;
    private final StepCallBack callBack;
    /**
     * -1 means no reading yet, so the first event sets the baseline.
     */
    private int startCount = -1;
    private int startStep;

    public StepInPedometer(Context context, StepCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * 注册计步传感器，设备没有时返回 false
     */
    public boolean getStep() {
        return register(context, this, Sensor.TYPE_STEP_COUNTER, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 注册一种传感器（StepInAcceleration 也用），设备没有时返回 false
     */
    static boolean register(Context context, SensorEventListener listener, int type, int delay) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return false;
        }
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor == null) {
            return false;
        }
        // Passes through the SensorManager result, so a failed registration also gives false.
        return sensorManager.registerListener(listener, sensor, delay);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor total arrives as a float; the cast drops any fraction.
        int count = (int) event.values[0];
        if (startCount < 0 || count < startCount) {
            // 第一次读数或传感器归零（重启）时重新定起点
            startCount = count;
            startStep = StepMode.CURRENT_SETP;
        }
        // Example: baseline total 5000 with 120 steps already counted today, then a reading of
        // 5030, sets the count to 150.
        StepMode.CURRENT_SETP = startStep + count - startCount;
        callBack.Step(StepMode.CURRENT_SETP);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
