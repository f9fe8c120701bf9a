/*
 * Checks AijkMonitorKit with no screen of the kit's own. Each test builds the kit on a bare host
 * activity, waits until an item type is cached by title, and starts a measurement with a listener
 * that only stores what onSuccess hands over. The test then feeds a device reading and checks both
 * the reported bean and the records the server received. The first test bonds a cuff through
 * Robolectric's Bluetooth shadows. The second has a BLE meter advertise and answer the kit's write
 * with a notify frame.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dallavan.host.MainLooper;
import com.dallavan.host.device.BleDevice;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.bean.MeasureDataBean;
import com.selverio.healthy.core.OnMonitorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HeadlessMeasureTest {


    /** AijkMonitorKit measures with the paired cuff, reports the reading and uploads it with the heart rate. */
    @Test
    public void bloodPressureReadingIsReportedAndUploaded() {
        HospitalServer.shared().reset();
        Activity host = HealthGridTest.host();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is enabled and the named cuff is in its bonded set before kit.start runs, so
        // the pairing exists when the measurement begins.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice cuff = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(cuff).setName("BP-88B");
        shadowOf(adapter).setBondedDevices(Collections.singleton(cuff));

        AijkMonitorKit kit = new AijkMonitorKit(host);
        // Blocks until the heart-rate item type is cached, so the measurement starts with it
        // available.
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(host, "心率") != null);
        // This is a one-element array so the anonymous listener can store a result that the test
        // reads afterwards. If onSuccess never fires, the slot stays null and the assertion below
        // fails.
        final MeasureDataBean[] reading = new MeasureDataBean[1];
        kit.start(HealthGridTest.user(), 0, new OnMonitorListener() {
            public void onStart(int type) { }
            public void onFail(int type, int code) { }
            public void onStateChange(int type, int state, String msg) { }
            public void onSuccess(int type, MeasureDataBean data) { reading[0] = data; }
        });
        // The systolic assertion follows without any wait, so the reading must reach onSuccess
        // while deliver runs; only the uploads are awaited.
        BluetoothManager.getInstance(host).deliver(132, 86, 75);

        assertEquals("132", reading[0].systolic);
        // "xy" reaches 2 because one record is there after reset plus the uploaded one. "xl" holds
        // only the heart rate. records keeps server order, so index 1 is the upload.
        MainLooper.await(() -> HealthGridTest.records("xy").size() == 2 && HealthGridTest.records("xl").size() == 1);
        assertEquals("100", HealthGridTest.records("xy").get(1).get("device_sn").getAsString());
        assertEquals("75", HealthGridTest.records("xl").get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
    }

    /** A glucose meter found by the kit's own scan: its result frame is reported and uploaded under the fasting item. */
    @Test
    public void glucoseMeterReadingIsReportedAndUploaded() {
        // The data characteristic's UUID is kept in a variable because notify below must send on
        // that same characteristic.
        String data = "0003cdd1-0000-1000-8000-00805f9b0131";
        BleDevice meter = new BleDevice("00:11:22:33:44:66", "Vivachek", "0003cdd0-0000-1000-8000-00805f9b0131",
                data, "0003cdd2-0000-1000-8000-00805f9b0131");
        // This test does not reset the server, so it counts first; index before is then the new
        // record whatever earlier tests left.
        int before = HealthGridTest.records("xt").size();
        Activity host = HealthGridTest.host();
        AijkMonitorKit kit = new AijkMonitorKit(host);
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(host, "空腹血糖") != null);
        final MeasureDataBean[] reading = new MeasureDataBean[1];
        kit.start(HealthGridTest.user(), AijkMonitorKit.MONITOR_TYPE_XUETANG, new OnMonitorListener() {
            public void onStart(int type) { }
            public void onFail(int type, int code) { }
            public void onStateChange(int type, int state, String msg) { }
            public void onSuccess(int type, MeasureDataBean data) { reading[0] = data; }
        });
        meter.advertise();
        // The frame is sent only after the kit's write to the meter is seen, so the kit is already
        // connected when it arrives.
        MainLooper.settle(() -> meter.written() != null);
        meter.notify(data, 0x7B, 1, 0x10, 1, 0x20, 0x12, 0x66, 0, 4, 0x44, 0, 56, 0x11);
        MainLooper.settle(() -> HealthGridTest.records("xt").size() == before + 1);
        assertEquals("5.6", reading[0].fastingBlood);
        JsonObject item = HealthGridTest.records("xt").get(before).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("空腹血糖", item.get("itemTitle").getAsString());
        assertEquals("5.6", item.get("measureValue").getAsString());
        // Ends the kit against the same host it was built with once the checks pass.
        kit.destory(host);
    }
}
