/*
 * Stand-in: the iknet blood-pressure SDK (pulse-wave BP-88B), which no registry serves. startBTAffair looks for
 * a bonded device whose name contains "BP" and reports it as found and connected; the device's readings, battery
 * and errors are handed in by the host (deliver, power, fail), as the cuff would send them.
 */
package com.iknet.iknetbluetoothlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothManager {

    public interface OnBTMeasureListener {
        void onFoundFinish(List<BluetoothDevice> devices);

        void onConnected(boolean isSuccess, BluetoothDevice device);

        void onRunning(String current);

        void onMeasureResult(MeasurementResult result);

        void onMeasureError();

        void onPower(String power);

        void onDisconnected(BluetoothDevice device);
    }

    private static BluetoothManager instance;
    private OnBTMeasureListener listener;
    private BluetoothDevice connected;

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public void initSDK() {
    }

    public void startBTAffair(OnBTMeasureListener listener) {
        this.listener = listener;
        List<BluetoothDevice> found = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null || !adapter.isEnabled() ? null : adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (device.getName() != null && device.getName().contains("BP")) {
                    found.add(device);
                }
            }
        }
        listener.onFoundFinish(found);
        if (!found.isEmpty()) {
            connected = found.get(0);
            listener.onConnected(true, connected);
        }
    }

    public void stopMeasure() {
        if (listener != null && connected != null) {
            listener.onRunning("0");
        }
    }

    public void stopBTAffair() {
        if (listener != null && connected != null) {
            listener.onDisconnected(connected);
        }
        connected = null;
        listener = null;
    }

    /** The connected cuff sends a reading (the host's call). */
    public void deliver(int systolic, int diastolic, int heartRate) {
        if (listener != null && connected != null) {
            listener.onRunning(String.valueOf(systolic));
            listener.onMeasureResult(new MeasurementResult(systolic, diastolic, heartRate));
        }
    }

    /** The cuff reports its battery in mV (the host's call). */
    public void power(int millivolts) {
        if (listener != null && connected != null) {
            listener.onPower(String.valueOf(millivolts));
        }
    }

    /** The cuff reports a failed measurement (the host's call). */
    public void fail() {
        if (listener != null && connected != null) {
            listener.onMeasureError();
        }
    }
}
