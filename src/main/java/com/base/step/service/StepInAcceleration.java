/*
 * Counts steps by finding peaks in the accelerometer's total acceleration. getStep registers this
 * listener through StepInPedometer.register. Each sensor event is reduced to one magnitude and a
 * millisecond time and passed to onValue. onValue keeps the rising or falling state, the last
 * valley and the time of the last counted step across calls. A qualifying peak increments the
 * shared StepMode count and reports the new total through the callback.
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
 * 加速度传感器计步：合加速度的波峰高于阈值、与上一步相隔 0.25~2 秒时记一步
 */
public class StepInAcceleration implements SensorEventListener {

    /** 波峰与波谷之差的最小值 (m/s²) */
    static final float PEAK_THRESHOLD = 2.0f;
    /** 两步之间的最短、最长间隔 (ms) */
    static final long MIN_INTERVAL = 250;
    static final long MAX_INTERVAL = 2000;

    private final Context context;
    private final StepCallBack callBack;
    private float lastValue;
    private boolean rising;
    /**
     * Stays NaN until the first rise sets it, so no peak counts before a valley is known.
     */
    private float valley = Float.NaN;
    private long lastStepTime;

    public StepInAcceleration(Context context, StepCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * 注册加速度传感器，设备没有时返回 false
     */
    public boolean getStep() {
        return StepInPedometer.register(context, this, Sensor.TYPE_ACCELEROMETER, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // The event timestamp is in nanoseconds, so dividing by 1,000,000 gives milliseconds,
        // matching the interval limits.
        onValue((float) Math.sqrt(x * x + y * y + z * z), event.timestamp / 1000000L);
    }

    /**
     * 处理一个合加速度值（时间单位毫秒）
     */
    void onValue(float value, long timeMillis) {
        if (value > lastValue) {
            if (!rising) {
                valley = lastValue;
            }
            rising = true;
        } else if (rising && value < lastValue) {
            // lastValue 是波峰
            rising = false;
            // Example: valley 9.0 and peak 11.5 differ by 2.5, which passes; a peak at 10.5 over
            // the same valley is ignored.
            if (!Float.isNaN(valley) && lastValue - valley >= PEAK_THRESHOLD) {
                long interval = timeMillis - lastStepTime;
                // Example: peaks at 1000 ms and 1500 ms count one step at 1500. A peak 2500 ms
                // later only restarts timing. A peak 100 ms later is dropped without moving
                // lastStepTime.
                if (lastStepTime == 0 || interval > MAX_INTERVAL) {
                    // 停顿后的第一个波峰只作起点
                    lastStepTime = timeMillis;
                } else if (interval >= MIN_INTERVAL) {
                    lastStepTime = timeMillis;
                    StepMode.CURRENT_SETP++;
                    callBack.Step(StepMode.CURRENT_SETP);
                }
            }
        }
        // Stored on every sample, so an equal value neither starts nor ends a rise.
        lastValue = value;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
