/*
 * Stand-in: a Bluetooth LE measuring device, on Robolectric's Bluetooth shadows. A running LE scan finds it under its
 * name; it accepts the GATT connection, offers its one service, keeps what the app writes, and hands the app's
 * code the frames the device sends (notify) or the value a read returns (answer). Robolectric binds no service by
 * itself, so it also hands bindService the app's own BluetoothLeService.
 */
package com.dallavan.host.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.selverio.bluetoothpic.equipment.BluetoothLeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

public final class BleDevice {

    private final BluetoothDevice device;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;

    public BleDevice(String mac, String name, String serviceUuid, String... characteristicUuids) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        service = new BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : characteristicUuids) {
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        }
        shadowOf(device).setGattConnectionInterceptor(g -> {
            gatt = g;
            shadowOf(g).addDiscoverableService(service);
            shadowOf(g).notifyConnection(mac);
        });
        BluetoothLeService le = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), le.onBind(null));
    }

    /** Advertises: each running LE scan sees the device. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Sends a frame on a characteristic, as a notification. */
    public void notify(String characteristicUuid, int... frame) {
        BluetoothGattCharacteristic c = characteristic(characteristicUuid);
        c.setValue(bytes(frame));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
    }

    /** Sets the value that the next read of a characteristic returns. */
    public void answer(String characteristicUuid, int... value) {
        characteristic(characteristicUuid).setValue(bytes(value));
    }

    /** Whether the app has connected to the device. */
    public boolean connected() {
        return gatt != null;
    }

    /** The bytes that the app last wrote to the device. */
    public byte[] written() {
        return gatt == null ? null : shadowOf(gatt).getLatestWrittenBytes();
    }

    private BluetoothGattCharacteristic characteristic(String uuid) {
        return service.getCharacteristic(UUID.fromString(uuid));
    }

    /** The bytes of these values (0-255), as a device sends them. */
    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
