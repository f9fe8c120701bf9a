package com.selverio.healthy.view.index.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.device.BleDevice;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.HealthGridTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceMeasureTest {

    private static final String MAC = "00:11:22:33:44:66";

    @Before
    public void setUp() {
        HospitalServer.shared().reset();
    }


    /** Opens a type's detail screen and its device button, as the app does; returns the measuring screen. */
    private static Activity openDetecting(int type, String mealSlot) throws Exception {
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), type, null);
        Activity detail = AppWalk.next();
        MainLooper.await(() -> AppCache.getInstance().getItemTypeByTitle(detail, "心率") != null);
        ShadowChoreographer.setPaused(true); // the searching ripple asks for a frame after each frame
        detail.findViewById(R.id.chart_device).performClick();
        if (mealSlot != null) {
            AppWalk.clickInDialog(mealSlot);
        }
        Activity detecting = AppWalk.next();
        assertTrue(detecting instanceof DetectingActivity);
        return detecting;
    }

    /** The glucose meter is found by the scan, gets its command, sends its result; saving uploads it. */
    @Test
    public void glucoseMeterReadingIsShownAndSaved() throws Exception {
        String data = "0003cdd1-0000-1000-8000-00805f9b0131";
        BleDevice meter = new BleDevice(MAC, "Vivachek", "0003cdd0-0000-1000-8000-00805f9b0131",
                data, "0003cdd2-0000-1000-8000-00805f9b0131");
        int before = HealthGridTest.records("xt").size();
        Activity detecting = openDetecting(5, "空腹");
        meter.advertise();
        MainLooper.settle(() -> meter.written() != null);
        assertEquals(0x7B, meter.written()[0]); // the meter's first command

        meter.notify(data, 0x7B, 1, 0x10, 1, 0x20, 0x12, 0x66, 0, 4, 0x44, 0, 56, 0x11);
        TextView value = detecting.findViewById(R.id.detect_value_result);
        MainLooper.settle(() -> value.length() > 0);
        assertEquals("5.6", value.getText().toString());

        detecting.findViewById(R.id.detect_save).performClick();
        MainLooper.settle(() -> HealthGridTest.records("xt").size() == before + 1 && detecting.isFinishing()); // closes on the server's answer
        JsonObject item = HealthGridTest.records("xt").get(before).getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("空腹血糖", item.get("itemTitle").getAsString());
        assertEquals("5.6", item.get("measureValue").getAsString());
    }

    /** The paired pulse-wave cuff (iknet SDK) measures on the same screen; saving uploads pressure and heart rate. */
    @Test
    public void cuffReadingIsShownAndSavedWithHeartRate() throws Exception {
        pairCuff();
        int pressures = HealthGridTest.records("xy").size();
        int rates = HealthGridTest.records("xl").size();
        Activity detecting = openDetecting(0, null);

        BluetoothManager.getInstance(detecting).deliver(132, 86, 75);
        TextView systolic = detecting.findViewById(R.id.detect_systolic);
        MainLooper.settle(() -> systolic.length() > 0);
        assertEquals("132", systolic.getText().toString());
        assertEquals("75", ((TextView) detecting.findViewById(R.id.detect_heart_rate)).getText().toString());
        BluetoothManager.getInstance(detecting).stopBTAffair(); // the cuff drops its link after the reading
        assertTrue(detecting.findViewById(R.id.detect_save).isEnabled());

        detecting.findViewById(R.id.detect_save).performClick();
        MainLooper.settle(() -> HealthGridTest.records("xy").size() == pressures + 1 && HealthGridTest.records("xl").size() == rates + 1);
        assertEquals("86", HealthGridTest.records("xy").get(pressures).getAsJsonArray("items").get(1).getAsJsonObject().get("measureValue").getAsString());
    }

    /** The measuring screen brought back after a process restart has no cached member; the cuff's reading is still shown. */
    @Test
    public void cuffReadingIsShownWithoutACachedMember() throws Exception {
        pairCuff();
        AppCache.getInstance().setUpdateBean(null);
        Activity detecting = AppWalk.open(new Intent(RuntimeEnvironment.getApplication(), DetectingActivity.class)
                .putExtra("key1", 0).putExtra("key2", HealthGridTest.user().mobile));
        BluetoothManager.getInstance(detecting).deliver(132, 86, 75);
        TextView systolic = detecting.findViewById(R.id.detect_systolic);
        MainLooper.settle(() -> systolic.length() > 0);
        assertEquals("132", systolic.getText().toString());
    }

    private static void pairCuff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice cuff = adapter.getRemoteDevice(MAC);
        shadowOf(cuff).setName("BP-88B");
        shadowOf(adapter).setBondedDevices(Collections.singleton(cuff));
    }

    /** The measuring screen closed without its back button (the system ends it) still stops listening to its device. */
    @Test
    public void closedMeasuringScreenLetsItsDeviceGo() throws Exception {
        Activity detecting = measureWithTheOximeter();
        AppWalk.close(detecting);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")).isEmpty());
    }

    /** The oximeter's reading is shown in its own result view, which builds the record that saving uploads. */
    @Test
    public void oximeterReadingIsShownInItsResultViewAndSaved() throws Exception {
        int before = HealthGridTest.records("xyang").size();
        Activity detecting = measureWithTheOximeter();
        assertEquals("97", ((TextView) detecting.findViewById(R.id.d_r_model)).getText().toString());

        detecting.findViewById(R.id.detect_save).performClick();
        MainLooper.settle(() -> HealthGridTest.records("xyang").size() == before + 1);
        assertEquals("97", HealthGridTest.records("xyang").get(before).getAsJsonArray("items").get(0).getAsJsonObject().get("measureValue").getAsString());
    }

    /** Opens the measuring screen for the oximeter, lets it connect and send 97 %, and waits until the reading shows. */
    private static Activity measureWithTheOximeter() throws Exception {
        String data = "0000fff6-0000-1000-8000-00805f9b34fb";
        BleDevice oximeter = new BleDevice(MAC, "HC-801B", "0000fff0-0000-1000-8000-00805f9b34fb", data);
        Activity detecting = openDetecting(1, null);
        oximeter.advertise();
        MainLooper.settle(oximeter::connected);
        oximeter.notify(data, 0x81, 97, 72);
        TextView value = detecting.findViewById(R.id.d_r_model);
        MainLooper.settle(() -> value.length() > 0);
        return detecting;
    }
}
