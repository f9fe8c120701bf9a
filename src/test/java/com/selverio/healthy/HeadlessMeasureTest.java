package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.bean.MeasureDataBean;
import com.selverio.healthy.core.OnMonitorListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadlessMeasureTest {

    private static List<JsonObject> records(String classify) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement r : HospitalServer.shared().state().getAsJsonObject("health").getAsJsonArray("records")) {
            if (classify.equals(r.getAsJsonObject().get("classify_sn").getAsString())) {
                list.add(r.getAsJsonObject());
            }
        }
        return list;
    }

    /** AijkMonitorKit measures with the paired cuff, reports the reading and uploads it with the heart rate. */
    @Test
    public void bloodPressureReadingIsReportedAndUploaded() {
        HospitalServer.shared().reset();
        Activity host = HealthGridTest.host();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice cuff = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(cuff).setName("BP-88B");
        shadowOf(adapter).setBondedDevices(Collections.singleton(cuff));

        AijkMonitorKit kit = new AijkMonitorKit(host);
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(host, "心率") != null);
        final MeasureDataBean[] reading = new MeasureDataBean[1];
        kit.start(HealthGridTest.user(), 0, new OnMonitorListener() {
            public void onStart(int type) { }
            public void onFail(int type, int code) { }
            public void onStateChange(int type, int state, String msg) { }
            public void onSuccess(int type, MeasureDataBean data) { reading[0] = data; }
        });
        BluetoothManager.getInstance(host).deliver(132, 86, 75);

        assertEquals("132", reading[0].systolic);
        MainLooper.await(() -> records("xy").size() == 2 && records("xl").size() == 1);
        assertEquals("100", records("xy").get(1).get("device_sn").getAsString());
        assertEquals("75", records("xl").get(0).getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
    }
}
