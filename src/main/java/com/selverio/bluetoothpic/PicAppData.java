/*
 * A caller registers a Handler, calls createConnector and then connect, and receives state, data
 * and failure Messages from the connection thread. writeByte sends bytes back, and deleteConnector
 * or disconnect closes the link. loadSettings and saveSettings move the device list to and from
 * preferences as Gson JSON.
 */
package com.selverio.bluetoothpic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.preference.Preference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 蓝牙的共享状态：经典蓝牙（SPP）连接、收消息的 Handler、搜到的设备列表及显示设置。
 * 每个使用者都 new 一个，但连接、Handler 与设备列表是共用的（静态）。
 */
public class PicAppData {

	/** SPP 串口服务 */
	public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final String KEY_DEVICES = "pic_devices";

	private static Connector connector;
	/**
	 * Copy-on-write lets send iterate on the connection thread while handlers are added or removed
	 * elsewhere.
	 */
	private static final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private static final Settings settings = new Settings();

	private final Context context;

	/**
	 * Per-instance display options; saveSettings stores only the device list, so these are not
	 * kept.
	 */
	public int receivedMessageColor = Color.BLUE;
	public int sentMessageColor = Color.DKGRAY;
	public boolean showDateTimeLabels, collectDevicesStat, showNoServicesDevices = true, showAudioVideo = true,
			showComputer = true, showHealth = true, showImaging = true, showMisc = true, showNetworking = true,
			showPeripheral = true, showPhone = true, showToy = true, showUncategorized = true, showOther = true;

	public PicAppData(Context context) {
		this.context = context;
	}

	public static class Settings {
		private final List<DeviceData> devices = new ArrayList<DeviceData>();

		public List<DeviceData> getDevices() {
			return devices;
		}
	}

	/**
	 * 经典蓝牙串口连接：状态经 what=1（arg1：0 无，1 连接中，2 已连接）发给各 Handler，
	 * 收到的数据经 what=2（obj 字节，arg1 长度），连不上时 what=5
	 */
	public static class Connector {
		private final String address;
		/**
		 * Handlers registered on this connector alone; send merges them with the shared list, and
		 * a handler in both gets each message once.
		 */
		private final List<Handler> own = new CopyOnWriteArrayList<Handler>();
		private volatile int state;
		private volatile boolean stopped;
		private BluetoothSocket socket;
		private OutputStream out;

		Connector(String address) {
			this.address = address;
		}

		public List<Handler> getHandlers() {
			return own;
		}

		public int getState() {
			return state;
		}

		public void connect() {
			setState(1);
			new Thread(new Runnable() {
				@Override
				public void run() {
					BluetoothSocket s = null;
					try {
						BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
						s = device.createRfcommSocketToServiceRecord(SPP_UUID);
						s.connect();
						// If stop ran during the blocking connect, the new socket is closed in the
						// catch below, and since stopped is set no failure message follows.
						synchronized (Connector.this) {
							if (stopped) {
								throw new IOException("stopped");
							}
							socket = s;
							out = s.getOutputStream();
							setState(2);
						}
						// read blocks on this thread until the stream ends or fails.
						read(s.getInputStream());
					} catch (Exception e) {
						try {
							if (s != null) {
								s.close();
							}
						} catch (IOException ignored) {
							// 已关闭
						}
						// stop reports state 0 itself, so only a failure that nobody asked for
						// sends state 0 and what=5.
						if (!stopped) {
							setState(0);
							send(5, 0, null);
						}
					}
				}
			}, "PicConnector").start();
		}

		private void read(InputStream in) {
			byte[] buffer = new byte[1024];
			try {
				int n;
				while ((n = in.read(buffer)) > 0) {
					// The buffer is reused for the next read, so each message carries its own copy
					// of the n bytes.
					send(2, n, Arrays.copyOf(buffer, n));
				}
			} catch (IOException e) {
				// 断开
			}
			// Only a connection still marked 2 drops to 0, so a read ending after stop has set 0
			// sends nothing more.
			if (state == 2) {
				setState(0);
			}
		}

		public void writeByte(byte[] data) {
			try {
				if (out != null && data != null) {
					out.write(data);
				}
			} catch (IOException e) {
				setState(0);
			}
		}

		public void stop() {
			synchronized (this) {
				// stopped is never cleared, so a stopped connector cannot reach state 2 again;
				// createConnector makes a new one.
				stopped = true;
				try {
					if (socket != null) {
						socket.close();
					}
				} catch (IOException e) {
					// 已关闭
				}
				socket = null;
				out = null;
			}
			setState(0);
		}

		private void setState(int newState) {
			state = newState;
			send(1, newState, null);
		}

		private void send(int what, int arg1, Object obj) {
			Set<Handler> targets = new LinkedHashSet<Handler>(handlers);
			targets.addAll(own);
			for (Handler handler : targets) {
				Message message = handler.obtainMessage(what, arg1, -1, obj);
				handler.sendMessage(message);
			}
		}
	}

	public Connector getConnector() {
		return connector;
	}

	public Connector createConnector(String address) {
		// The previous connection is stopped first, so at most one connector is open through this
		// class.
		deleteConnector();
		connector = new Connector(address);
		return connector;
	}

	public void deleteConnector() {
		if (connector != null) {
			connector.stop();
			connector = null;
		}
	}

	public int getConnectorState() {
		return connector == null ? 0 : connector.getState();
	}

	public void disconnect() {
		deleteConnector();
	}

	public void addHandler(Handler handler) {
		// Registering twice still delivers each message once.
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	public void removeHandler(Handler handler) {
		handlers.remove(handler);
	}

	public BluetoothAdapter getAdapter() {
		// getDefaultAdapter returns null on hardware without Bluetooth, which the callers below
		// check for.
		return BluetoothAdapter.getDefaultAdapter();
	}

	public Set<BluetoothDevice> getBondedDevices() {
		BluetoothAdapter adapter = getAdapter();
		Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
		return bonded == null ? new HashSet<BluetoothDevice>() : bonded;
	}

	public void cancelDiscovery() {
		BluetoothAdapter adapter = getAdapter();
		if (adapter != null && adapter.isDiscovering()) {
			adapter.cancelDiscovery();
		}
	}

	public Settings getSettings() {
		return settings;
	}

	public void loadSettings() {
		String json = new Preference(context).getBluetoothInformation(KEY_DEVICES);
		// Empty stored text leaves the list empty; Gson skips the transient device field, so
		// loaded entries have no live BluetoothDevice.
		List<DeviceData> stored = json.length() == 0 ? null
				: new Gson().<List<DeviceData>>fromJson(json, new TypeToken<List<DeviceData>>() {
				}.getType());
		settings.devices.clear();
		if (stored != null) {
			settings.devices.addAll(stored);
		}
	}

	public void saveSettings() {
		new Preference(context).setBluetoothInformation(KEY_DEVICES, serializeDevices());
	}

	public String serializeDevices() {
		return new Gson().toJson(Collections.unmodifiableList(new ArrayList<DeviceData>(settings.devices)));
	}
}
