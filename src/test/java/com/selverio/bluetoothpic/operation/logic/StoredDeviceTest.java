package com.selverio.bluetoothpic.operation.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.device.BleDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A device stored on the phone (its binding under NamingRule.BLUETOOTHDEVICE) is measured from. */
@RunWith(RobolectricTestRunner.class)
public class StoredDeviceTest {

    private static final String MAC = "00:11:22:33:44:77";
    private static final String DATA = "1a2ea400-75b9-11e2-be05-0002a5d5c51b";
    private final List<String> readings = new ArrayList<>();
    private BleDevice scale;
    private final BluetoothSurveying.OnBluetoothSurveyingBack back = new BluetoothSurveying.OnBluetoothSurveyingBack() {
        public void onBluetoothSurveyingDataBack(String json) {
            readings.add(json);
        }

        public void onBluetoothSurveyingFailed(int code, String msg) {
            readings.add(code + msg);
        }
    };

    @Before
    public void storedScale() {
        scale = new BleDevice(MAC, "VScale", "f433bd80-75b8-11e2-97d9-0002a5d5c51b", DATA);
        scale.answer(DATA, 0x02, 0x9A); // 66.6 kg
        new Preference(RuntimeEnvironment.getApplication()).setBluetoothInformation(NamingRule.BLUETOOTHDEVICE,
                "[{\"btcode\":\"VScale\",\"deviceaddress\":\"" + MAC + "\",\"bind\":\"0\",\"dvtype\":\"4\",\"model\":\"ML617\"}]");
    }

    private BluetoothSurveying survey(boolean customisedUI) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BluetoothSurveying surveying = new BluetoothSurveying(back, customisedUI);
        surveying.onCreate(host, 4);
        scale.advertise();
        return surveying;
    }

    private String weight() {
        MainLooper.settle(() -> !readings.isEmpty());
        BluetoothData<MeiLenWeight> data = new Gson().fromJson(readings.get(0), new TypeToken<BluetoothData<MeiLenWeight>>() {}.getType());
        assertEquals(0, data.getCode());
        return data.getData().getWeight();
    }

    /** Without its dialog (the detecting screen's way) the scale is read and its weight handed back. */
    @Test
    public void weighsWithoutDialog() {
        BluetoothSurveying surveying = survey(true);
        assertEquals("66.6", weight());
        assertEquals(null, ShadowDialog.getLatestDialog());
        surveying.onDestroy();
    }

    /** On a phone without Bluetooth LE the scale is not started, and leaving the measuring closes cleanly. */
    @Test
    public void closesWithoutBluetoothLe() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        BluetoothSurveying surveying = survey(true);
        surveying.onDestroy();
        assertTrue(readings.isEmpty());
    }

    /** A stored scale that is not LE-only (bind "1") is started once the processor's delay has passed, and read. */
    @Test
    public void pairedScaleIsReadAfterItsDelay() {
        new Preference(RuntimeEnvironment.getApplication()).setBluetoothInformation(NamingRule.BLUETOOTHDEVICE,
                "[{\"btcode\":\"VScale\",\"deviceaddress\":\"" + MAC + "\",\"bind\":\"1\",\"dvtype\":\"4\",\"model\":\"ML617\"}]");
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).setType(BluetoothDevice.DEVICE_TYPE_DUAL);
        BluetoothSurveying surveying = survey(true);
        MainLooper.settle(StoredDeviceTest::scanning);
        scale.advertise();
        MainLooper.settle(() -> readings.stream().anyMatch(r -> r.contains("\"weight\":\"66.6\""))); // its search codes come first
        surveying.onDestroy();
    }

    /** With two scales stored, a chooser lists them; the one picked is measured. */
    @Test
    public void twoStoredScalesAreChosenFrom() {
        new Preference(RuntimeEnvironment.getApplication()).setBluetoothInformation(NamingRule.BLUETOOTHDEVICE,
                "[{\"btcode\":\"VScale\",\"deviceaddress\":\"00:11:22:33:44:88\",\"bind\":\"0\",\"dvtype\":\"4\",\"model\":\"ML617 诊室\"},"
                        + "{\"btcode\":\"VScale\",\"deviceaddress\":\"" + MAC + "\",\"bind\":\"0\",\"dvtype\":\"4\",\"model\":\"ML617 病房\"}]");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new BluetoothSurveying(back, true).onCreate(host, 4);
        ListView rows = AppWalk.dialogWith("请选择要连接的体重设备").findViewById(R.id.listview);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("ML617 病房", ((String[]) rows.getAdapter().getItem(1))[0]);
        rows.performItemClick(null, 1, 1);
        scale.advertise();
        assertEquals("66.6", weight());
    }

    /** With its dialog, the dialog shows the search, and closes once the weight came back. */
    @Test
    public void weighsInItsDialog() {
        survey(false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("正在检测你的蓝牙设备", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("66.6", weight());
        assertFalse(dialog.isShowing());
    }

    private static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /** Shows a loop dialog, waits for its scan, lets the stored scale answer and checks its weight. */
    private void showAndReadTheScale(Dialog loop) {
        loop.show();
        MainLooper.settle(StoredDeviceTest::scanning);
        scale.advertise();
        assertEquals("66.6", weight());
    }

    /** The one-pass loop starts the stored devices in turn; the scale's weight comes back and the loop closes. */
    @Test
    public void loopReadsTheStoredScaleOnce() {
        int[] type = new int[1];
        BluetoothLoopDialog loop = new BluetoothLoopDialog(Robolectric.buildActivity(Activity.class).setup().get(), (json, t) -> {
            readings.add(json);
            type[0] = t;
        });
        showAndReadTheScale(loop); // its first round comes after 5 s
        assertEquals(4, type[0]);
        assertFalse(loop.isShowing());
    }

    /** Shown again after a full pass, the one-pass loop starts the stored scale anew. */
    @Test
    public void loopShownAgainReadsTheScaleAgain() {
        BluetoothLoopDialog loop = new BluetoothLoopDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                (json, t) -> readings.add(json));
        showAndReadTheScale(loop);
        readings.clear();
        showAndReadTheScale(loop);
    }

    /** The endless loop hands back the weight, closes the scale and starts it again on its next round. */
    @Test
    public void endlessLoopStartsTheScaleAgainAfterItsWeight() {
        BluetoothLoopInfiniteDialog loop = new BluetoothLoopInfiniteDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                (json, t) -> readings.add(json));
        showAndReadTheScale(loop);
        assertTrue(loop.isShowing());
        MainLooper.settle(StoredDeviceTest::scanning); // the next round, 7 s on
        loop.dismiss();
        assertFalse(scanning());
    }

    /** The filtered loop measures the asked types that are stored: the scale's weight comes back as type 4, then the loop closes. */
    @Test
    public void filteredLoopReadsTheAskedType() {
        new Preference(RuntimeEnvironment.getApplication()).setBluetoothInformation(NamingRule.BLUETOOTHTYPE,
                "[{\"btname\":\"VScale\",\"dvtype\":\"4\"}]");
        int[] type = new int[1];
        BluetoothLoopFilters loop = new BluetoothLoopFilters(Robolectric.buildActivity(Activity.class).setup().get(), (json, t) -> {
            readings.add(json);
            type[0] = t;
        }, new String[]{"4"});
        loop.show();
        MainLooper.settle(StoredDeviceTest::scanning);
        scale.advertise();
        assertEquals("66.6", weight());
        assertEquals(4, type[0]);
        MainLooper.settle(() -> !loop.isShowing());
    }

    /** The searching loop finds the stored scale by discovery, measures it, and closes once no asked type is left. */
    @Test
    public void searchingLoopFindsAndReadsTheStoredScale() {
        new Preference(RuntimeEnvironment.getApplication()).setBluetoothInformation(NamingRule.BLUETOOTHTYPE,
                "[{\"btname\":\"VScale\",\"dvtype\":\"4\"}]");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        int[] type = new int[1];
        BluetoothLoopFilter loop = new BluetoothLoopFilter(host, (json, t) -> {
            readings.add(json);
            type[0] = t;
        }, new String[]{"4"}, 1);
        loop.show();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        host.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC))
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        host.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        MainLooper.settle(StoredDeviceTest::scanning); // its first round comes after 5 s
        scale.advertise();
        assertEquals("66.6", weight());
        assertEquals(4, type[0]);
        MainLooper.settle(() -> !loop.isShowing());
    }
}
