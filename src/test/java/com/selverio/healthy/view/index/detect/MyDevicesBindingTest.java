/*
 * Drives the "my devices" screen through binding and unbinding Bluetooth devices and checks the
 * server's binding list after each step. Setup grants the scan and phone permissions, gives the
 * telephony service a device id and enables the adapter. openAndPick opens the add dialog, starts
 * a search, broadcasts one LE device under the chosen name and taps it. A unique name is bound at
 * once, while a name that two platform devices share goes through a register dialog.
 */
package com.selverio.healthy.view.index.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selverio.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyDevicesBindingTest {

    /**
     * The one address that each found device uses, and that the binding checks compare against.
     */
    private static final String MAC = "00:11:22:33:44:55";
    private HospitalServer server;

    @Before
    public void setUp() {
        server = HospitalServer.shared();
        server.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // The screen reads a device id from telephony, so one is set before the screen opens.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** A glucose meter found nearby is bound from "my devices" and then unbound by its row's button. */
    @Test
    public void bindFoundDeviceThenUnbindIt() throws Exception {
        MyDevicesActivity activity = openAndPick("BG:HC-601B");
        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        // Headers and footers of the pull-to-refresh list are subtracted, so only device rows are
        // counted.
        MainLooper.await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        JsonArray bindings = server.state().getAsJsonObject("devices").getAsJsonArray("bindings");
        assertEquals(1, bindings.size());
        JsonObject binding = bindings.get(0).getAsJsonObject();
        assertEquals(MAC, binding.get("deviceaddress").getAsString());
        // A type code of "2" is stored for the found glucose meter.
        assertEquals("2", binding.get("dvtype").getAsString());

        // The first device row comes right after the header views.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.unbind_device).performClick();
        TextView confirm = AppWalk.dialogWith("您确定要解绑该设备吗").findViewById(R.id.confirm);
        assertEquals("确定", confirm.getText().toString());
        confirm.performClick();
        // Time is advanced before awaiting, because the removal is only visible after a short
        // delay.
        AppWalk.idleFor(300);
        // The server must drop the binding first, and the list then empties once it refreshes.
        MainLooper.await(() -> server.state().getAsJsonObject("devices").getAsJsonArray("bindings").size() == 0);
        MainLooper.await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 0);
    }

    /** A scale whose name two platform devices share is bound to the one picked in the register dialog. */
    @Test
    public void sharedNameIsBoundThroughTheRegisterDialog() throws Exception {
        MyDevicesActivity activity = openAndPick("VScale");
        Dialog register = AppWalk.dialogWith("请选择VScale对应的设备");
        ListView candidates = register.findViewById(R.id.listview);
        // Both platform devices that share the name are offered.
        assertEquals(2, candidates.getAdapter().getCount());
        // Picking the second candidate decides the stored type code, "4", checked below.
        candidates.performItemClick(candidates.getChildAt(1), 1, 1);

        ListView rows = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
        MainLooper.await(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 1);
        JsonObject binding = server.state().getAsJsonObject("devices").getAsJsonArray("bindings").get(0).getAsJsonObject();
        // The Bluetooth name is stored as the binding's code.
        assertEquals("VScale", binding.get("btcode").getAsString());
        assertEquals("4", binding.get("dvtype").getAsString());
    }

    /** Opens "my devices", adds a device, searches, lets the stand-in device named so be found nearby and taps it. */
    private MyDevicesActivity openAndPick(String name) throws Exception {
        MyDevicesActivity activity = (MyDevicesActivity) AppWalk.open(new Intent(RuntimeEnvironment.getApplication(), MyDevicesActivity.class));
        // The title's right button opens the add-device dialog.
        activity.findViewById(R.id.jkjc_title_btn_reight1).performClick();
        // The dialog is awaited until its search option exists, not only until a dialog is
        // present.
        MainLooper.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textview1) != null);
        Dialog bind = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.textview1).performClick();
        // Clicking search must start discovery on the adapter.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        // The device is marked as LE, and its RSSI is passed as a short, the type ACTION_FOUND
        // carries.
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        // Idling delivers the broadcast, so the found list is filled before it is read.
        AppWalk.idle();
        ListView found = bind.findViewById(R.id.listview);
        // Exactly one device is listed, so tapping row 0 picks the broadcast device.
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getChildAt(0), 0, 0);
        return activity;
    }
}
