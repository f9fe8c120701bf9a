/*
 * Acts as a bound service that holds at most one GATT connection and reports progress as
 * broadcasts limited to this app's package. Callers bind, call initialize, set the device type and
 * then connect. The GATT callback starts service discovery once connected. Each successful read
 * and each notification goes through dataAvailable, which converts the value by bluetoothType
 * before broadcasting it. Both connect and unbinding close any earlier connection first, so only
 * the latest gatt stays live.
 */
package com.selverio.bluetoothpic.equipment;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE 连接服务：连接 GATT，发出 com.example.bluetooth.le.* 广播。EXTRA_DATA 按设备类型：
 * 3 血氧为 int[]{脉率, 饱和度}（帧 0x81 饱和度 脉率），4 体重为 String（两字节 体重×10），其余为原始 byte[]。
 */
public class BluetoothLeService extends Service {

	public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
	/** 通知/指示开关描述符 */
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	private final IBinder binder = new LocalBinder();
	private BluetoothAdapter adapter;
	private BluetoothGatt gatt;
	private int bluetoothType;

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Only the connected and disconnected states are broadcast; connecting and
			// disconnecting states are ignored.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				broadcast(new Intent(ACTION_GATT_CONNECTED));
				// Discovery starts right after connecting. ACTION_GATT_SERVICES_DISCOVERED follows
				// only if it succeeds, and callers must wait for it before asking for services.
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				broadcast(new Intent(ACTION_GATT_DISCONNECTED));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			// A failed discovery sends nothing, so the caller gets no services broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				dataAvailable(characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
			// Notifications and indications are passed on without a status check, while reads are
			// passed on only on GATT_SUCCESS.
			dataAvailable(characteristic.getValue());
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding releases the GATT client, so a client that rebinds must connect again.
		close();
		return super.onUnbind(intent);
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = manager == null ? null : manager.getAdapter();
		// Returns false when there is no BluetoothManager or no adapter. connect then refuses
		// every address until initialize succeeds.
		return adapter != null;
	}

	/**
	 * This type decides how dataAvailable converts values, so set it before data arrives. The
	 * default 0 broadcasts raw bytes.
	 */
	public void setBluetoothType(int type) {
		this.bluetoothType = type;
	}

	public boolean connect(String address) {
		if (adapter == null || address == null) {
			return false;
		}
		// Any earlier gatt is closed first, so reconnecting never leaves a second client open.
		close();
		try {
			BluetoothDevice device = adapter.getRemoteDevice(address);
			// With autoConnect set to false, the connection is made directly instead of waiting in
			// the background for the device.
			gatt = device.connectGatt(this, false, callback);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return gatt != null;
	}

	public void disconnect() {
		if (gatt != null) {
			gatt.disconnect();
		}
	}

	public void close() {
		if (gatt != null) {
			gatt.close();
			gatt = null;
		}
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		// Before a connection this returns an empty list instead of null, so callers can iterate
		// without a null check.
		return gatt == null ? new ArrayList<BluetoothGattService>() : gatt.getServices();
	}

	/**
	 * 开关通知（特征只支持指示时用指示），并写描述符
	 */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (gatt == null || characteristic == null) {
			return;
		}
		gatt.setCharacteristicNotification(characteristic, enabled);
		// Without the 0x2902 descriptor, only the local flag is changed and nothing is written to
		// the device.
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
		if (descriptor != null) {
			// When the INDICATE bit is set, the indication value is written, even if NOTIFY is
			// also supported.
			boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
			descriptor.setValue(!enabled ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
					: indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (gatt != null && characteristic != null) {
			gatt.writeCharacteristic(characteristic);
		}
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (gatt != null && characteristic != null) {
			gatt.readCharacteristic(characteristic);
		}
	}

	/**
	 * 按类型转换后发出 ACTION_DATA_AVAILABLE；认不出的血氧帧不发
	 */
	void dataAvailable(byte[] value) {
		// A null or empty value produces no broadcast at all.
		if (value == null || value.length == 0) {
			return;
		}
		Intent intent = new Intent(ACTION_DATA_AVAILABLE);
		if (bluetoothType == 3) {
			// A blood-oxygen frame shorter than three bytes, or not starting with 0x81, is
			// dropped.
			if (value.length < 3 || (value[0] & 0xff) != 0x81) {
				return;
			}
			// For example, frame {0x81, 97, 72} gives {72, 97}, that is pulse 72 and saturation
			// 97; masking with 0xff keeps bytes above 127 positive.
			intent.putExtra(EXTRA_DATA, new int[]{value[2] & 0xff, value[1] & 0xff});
		} else if (bluetoothType == 4) {
			if (value.length < 2) {
				return;
			}
			// The first two bytes are read big-endian and any further bytes are ignored. For
			// example, 0x02 0x9A gives 666.
			int tenths = ((value[0] & 0xff) << 8) | (value[1] & 0xff);
			// 666 becomes "66" + "." + "6" = "66.6". tenths is never negative, so the remainder is
			// always a single digit.
			intent.putExtra(EXTRA_DATA, tenths / 10 + "." + tenths % 10);
		} else {
			intent.putExtra(EXTRA_DATA, value);
		}
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		// Setting the package keeps these broadcasts inside this app.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
