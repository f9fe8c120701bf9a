/*
 * Feeds raw notification frames for BLE device types 1, 2 and 3 through
 * BluetoothLeService.dataAvailable. It then checks the JSON readings that reach the callback
 * passed to DeviceHandleForBle. Each test creates a handle for a type, sets the service to the
 * same type and sends frames. It then idles the main looper before reading results, a per-instance
 * list that JUnit creates empty for each test.
 */
package com.selverio.bluetoothpic.equipment;

import static com.dallavan.host.device.BleDevice.bytes;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.Spo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceFrameTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> results = new ArrayList<>();

    /** The oximeter's notification goes through the BLE service, which hands {pulse, SpO2} to the reader. */
    @Test
    public void oximeterFrameBecomesAReading() {
        // The test keeps no reference to the handle; its callback into results is the only way
        // readings are observed.
        new DeviceHandleForBle(app, results::add, 3);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        service.setBluetoothType(3);
        service.dataAvailable(bytes(0x80, 1, 2)); // not a reading frame
        service.dataAvailable(bytes(0x81, 97, 72));
        // Idling the main looper runs work posted there, so results are read only after that work
        // has run.
        ShadowLooper.idleMainLooper();

        // Only the 0x81 frame yields a reading; the 0x80 frame adds nothing.
        assertEquals(1, results.size());
        BluetoothData<Spo2> data = new Gson().fromJson(results.get(0), new TypeToken<BluetoothData<Spo2>>() {}.getType());
        assertEquals(0, data.getCode());
        assertEquals("97", data.getData().getSpo2());
        assertEquals("72", data.getData().getPulse());
    }

    /** A systolic pressure above 127 mmHg is read as it is, not as a negative byte. */
    @Test
    public void highSystolicPressureIsReadUnsigned() {
        new DeviceHandleForBle(app, results::add, 1);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        service.setBluetoothType(1);
        // As a signed Java byte, 150 would read as -106; the test expects "150" in sbp.
        service.dataAvailable(bytes(0x1E, 150, 0, 95, 0, 113, 0, 0, 0, 0, 0, 0, 0, 0, 80));
        ShadowLooper.idleMainLooper();

        BluetoothData<BP> data = new Gson().fromJson(results.get(0), new TypeToken<BluetoothData<BP>>() {}.getType());
        assertEquals("150", data.getData().getSbp());
        assertEquals("95", data.getData().getDbp());
    }

    /** The glucose meter reports the strip, then the result frame. */
    @Test
    public void glucoseFramesReportStateThenValue() {
        new DeviceHandleForBle(app, results::add, 2);
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        service.setBluetoothType(2);
        // The shorter first frame is the strip report and yields code -10; the longer second frame
        // yields the glucose value.
        service.dataAvailable(bytes(0x7B, 1, 0x10, 1, 0x20, 0x12, 0x66, 0, 1, 0x11));
        service.dataAvailable(bytes(0x7B, 1, 0x10, 1, 0x20, 0x12, 0x66, 0, 4, 0x44, 0, 56, 0x11));
        ShadowLooper.idleMainLooper();

        assertEquals(2, results.size());
        // The state reading is parsed without a type token because only its code is checked.
        assertEquals(-10, new Gson().fromJson(results.get(0), BluetoothData.class).getCode());
        BluetoothData<BG> data = new Gson().fromJson(results.get(1), new TypeToken<BluetoothData<BG>>() {}.getType());
        assertEquals("5.6", data.getData().getBg());
    }
}
