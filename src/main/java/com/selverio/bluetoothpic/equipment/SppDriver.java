/*
 * Turns the messages from PicAppData's connector into BluetoothData JSON for a subclass. Message 1
 * reports connection state, message 2 carries a raw frame that DataUtil decodes with this driver's
 * key, and message 5 reports a failed connect. start registers the handler and connects only when
 * getConnectorState() is 0, and stop unregisters it and deletes the connector. Subclasses supply
 * parse, which turns decoded text into a reading, and deliver, which receives each JSON string.
 */
package com.selverio.bluetoothpic.equipment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.utils.DataUtil;

/**
 * 经典蓝牙（SPP）测量设备的共同部分：经 PicAppData 的连接连上 mac，用 DataUtil 的 key 解码收到的帧，
 * 把状态与读数以 BluetoothData 的 JSON 交回（-1 已连接，-2 连接中，-3 断开，-5 无法连接，-7 地址无效，0 读数）
 */
abstract class SppDriver {

	protected final Context context;
	protected final String connectedDeviceName;
	protected final String connectedDeviceAddress;
	private final String key;
	private final PicAppData picAppdata;
	/**
	 * Records that -1 was sent, so -3 is reported only after a prior connect, not for every other
	 * state value.
	 */
	private boolean connected;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// arg1 2 gives -1 and arg1 1 gives -2; any other arg1 counts only while connected
				// is true.
				if (msg.arg1 == 2) {
					connected = true;
					back(-1, "成功连接到" + connectedDeviceName, null);
				} else if (msg.arg1 == 1) {
					back(-2, "尝试与" + connectedDeviceName + "连接", null);
				} else if (connected) {
					connected = false;
					back(-3, "与" + connectedDeviceName + "的连接已断开", null);
				}
			} else if (msg.what == 2) {
				byte[] buf = (byte[]) msg.obj;
				String text = DataUtil.getResults(key, buf, msg.arg1);
				// READY is answered with the OK command before -4 is reported; the write is
				// skipped when there is no connector.
				if ("READY".equals(text)) {
					if (picAppdata.getConnector() != null) {
						picAppdata.getConnector().writeByte(DataUtil._command_tok);
					}
					back(-4, "与" + connectedDeviceName + "已建立连接响应", null);
				} else if (text.length() > 0) {
					Object reading = parse(text);
					if (reading != null) {
						back(0, "success", reading);
					}
				} else {
					back(-8, "数据错误", null);
				}
			} else if (msg.what == 5) {
				back(-5, "无法连接到" + connectedDeviceName, null);
			}
		}
	};

	SppDriver(Context context, String name, String mac, String key) {
		this.context = context;
		this.connectedDeviceName = name;
		this.connectedDeviceAddress = mac;
		this.key = key;
		this.picAppdata = new PicAppData(context);
	}

	void start() {
		picAppdata.addHandler(handler);
		// With a non-zero connector state only the handler is added, so it receives that
		// connector's messages without a new connect.
		if (picAppdata.getConnectorState() != 0) {
			return;
		}
		// getRemoteDevice only validates the address here: a RuntimeException, such as the
		// IllegalArgumentException Android throws for a malformed MAC, becomes -7 and no connect
		// is tried.
		try {
			picAppdata.getAdapter().getRemoteDevice(connectedDeviceAddress);
		} catch (RuntimeException e) {
			back(-7, "未找到该设备配对的蓝牙", null);
			return;
		}
		picAppdata.createConnector(connectedDeviceAddress).connect();
	}

	void stop() {
		// The handler is removed first, then the connector is deleted; resetting connected lets a
		// later start report connect and disconnect again.
		picAppdata.removeHandler(handler);
		picAppdata.deleteConnector();
		connected = false;
	}

	/**
	 * 解码后的文本转成读数模型；不是读数时为 null
	 */
	abstract Object parse(String text);

	/**
	 * Results from the handler arrive on the main looper; the -7 from start arrives on whatever
	 * thread called start.
	 */
	abstract void deliver(String json);

	/**
	 * "名:值,名:值" 中第 index 项的值
	 */
	static String value(String text, int index) {
		// Splits on commas, then on colons. For example value("血氧:97,脉率:72", 1) gives "72"; an
		// index past the last item, or an item without a colon, gives null.
		String[] parts = text.split(",");
		if (index >= parts.length) {
			return null;
		}
		String[] pair = parts[index].split(":");
		return pair.length < 2 ? null : pair[1].trim();
	}

	private void back(int code, String message, Object reading) {
		BluetoothData<Object> data = new BluetoothData<Object>();
		data.setCode(code);
		data.setMessage(message);
		data.setData(reading);
		// A new Gson serialises code, message and reading. By default Gson leaves out null fields,
		// so status JSON has no data key.
		deliver(new Gson().toJson(data));
	}
}
