/*
 * Lists the candidate devices for one Bluetooth name and address, and on a tap sends a blocking
 * register call from a worker thread, then posts the outcome back to the main thread. A
 * registering flag is set on the tap and cleared in the posted result, so only one request runs at
 * a time. The posted step closes the dialog, shows a toast on failure and hands the chosen id or
 * null to the optional callback.
 */
package com.selverio.bluetoothpic.equipment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aijk.jkjc.R;
import com.selverio.bluetoothpic.DevicesRowAdapter;
import com.selverio.bluetoothpic.http.DallavanNameValuePair;
import com.selverio.bluetoothpic.http.HttpApi;
import com.selverio.bluetoothpic.http.model.LoginUser;
import com.selverio.bluetoothpic.http.model.PageList;
import com.selverio.bluetoothpic.model.BluetoothRegisterHttp;
import com.selverio.bluetoothpic.utils.Utils;

import java.util.List;

/**
 * 平台上有几台设备可认领这个蓝牙地址时，让用户选一台；选中后向平台登记（带设备 id），成功交回 id，失败交回 null
 */
public class BluetoothRegisterDialog extends Dialog implements AdapterView.OnItemClickListener {

	public interface OnBluetoothRegisterBack {
		void onBluetoothRegisterDataBack(String id);
	}

	private final Context context;
	private final List<BluetoothRegisterHttp> devices;
	private final String btname;
	private final String btaddr;
	private final OnBluetoothRegisterBack callback;
	/**
	 * Read and written only on the main thread: set in onItemClick, cleared inside the Runnable
	 * posted to the main looper.
	 */
	private boolean registering;

	public BluetoothRegisterDialog(Context context, List<BluetoothRegisterHttp> devices, String btname, String btaddr,
			OnBluetoothRegisterBack callback) {
		super(context, R.style.jkjc_alertDialogTheme);
		this.context = context;
		this.devices = devices;
		this.btname = btname;
		this.btaddr = btaddr;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_bluetooth_register_list);
		((TextView) findViewById(R.id.device_name)).setText("请选择" + btname + "对应的设备");
		ListView listview = (ListView) findViewById(R.id.listview);
		DevicesRowAdapter rows = new DevicesRowAdapter(context, R.layout.jkjc_bluetooth_chooses_sur_item,
				R.id.device_name, R.id.device_dvtype, R.id.device_bttype);
		// Each row shows a device name and model next to the same Bluetooth address. Rows follow
		// the order of devices, which onItemClick relies on when it indexes by position.
		for (BluetoothRegisterHttp device : devices) {
			rows.add(device.getDvname(), device.getModel(), btaddr);
		}
		listview.setAdapter(rows);
		listview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that arrive while a request is in flight are ignored.
		if (registering) {
			return;
		}
		registering = true;
		// The position indexes devices directly because the adapter was filled in the same order.
		final String deviceId = devices.get(position).getId();
		final String devicesn = Utils.getSysDeviceId(context);
		// The handler is bound to the main looper, so the toast, dismiss and callback run on the
		// UI thread.
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// returnJson blocks, so it runs here rather than on the main thread; page is
				// filled in place and read later inside the posted Runnable.
				final PageList<LoginUser> page = new PageList<LoginUser>();
				HttpApi.getInstance().returnJson(page, "ecard.sem.device.register",
						new DallavanNameValuePair("devicesn", devicesn),
						new DallavanNameValuePair("btname", btname),
						new DallavanNameValuePair("btaddr", btaddr),
						new DallavanNameValuePair("dvid", deviceId));
				main.post(new Runnable() {
					@Override
					public void run() {
						registering = false;
						// Success needs statue 1 and a platform code of "0". HttpApi writes
						// errorJson as, for example, {"code":"0","msg":""} only when the envelope
						// status is 1, so a reply with code 12 fails this test.
						boolean ok = page.statue == 1 && page.errorJson != null && page.errorJson.contains("\"code\":\"0\"");
						if (!ok) {
							Toast.makeText(context, "绑定失败", Toast.LENGTH_SHORT).show();
						}
						// The dialog closes before the callback runs, on both success and failure.
						dismiss();
						if (callback != null) {
							// The callback gets the device id only on success, otherwise null.
							callback.onBluetoothRegisterDataBack(ok ? deviceId : null);
						}
					}
				});
			}
		}, "BluetoothRegister").start();
	}
}
