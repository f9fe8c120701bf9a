/*
 * Shows a dialog listing nearby Bluetooth devices whose names appear in the stored binding JSON,
 * lets the user pick one, and registers the pick with the server. onCreate parses the stored list,
 * binds the views, then, if the network and Bluetooth are on, loads the device settings and runs
 * searchDevices. That adds bonded devices and registers a receiver that feeds scan results through
 * addBluetoothDevice and then fillDevicesView. A tap either pairs and connects, with progress
 * coming back on mHandler, or runs bluetoothBindingTask directly; a successful result starts
 * BluetoothDictionaryLoad, whose code is forwarded to the caller. dismiss stops discovery, the
 * receiver, the connector and the refresh thread.
 */
package com.selverio.bluetoothpic.equipment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.DeviceData;
import com.selverio.bluetoothpic.DevicesRowAdapter;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.http.DallavanNameValuePair;
import com.selverio.bluetoothpic.http.HttpApi;
import com.selverio.bluetoothpic.http.model.ErrorMessage;
import com.selverio.bluetoothpic.http.model.LoginUser;
import com.selverio.bluetoothpic.http.model.PageList;
import com.selverio.bluetoothpic.http.utils.SystemUtils;
import com.selverio.bluetoothpic.model.BindModel;
import com.selverio.bluetoothpic.model.BluetoothRegisterHttp;
import com.selverio.bluetoothpic.operation.logic.BluetoothDictionaryLoad;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.ClsUtils;
import com.selverio.bluetoothpic.utils.NamingRule;
import com.selverio.bluetoothpic.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定列表
 */
public class BluetoothBindingDialog2 extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener, BluetoothRegisterDialog.OnBluetoothRegisterBack, BluetoothDictionaryLoad.OnBlueToothReturnCode {

	/**
	 * Used for resources, toasts and receiver registration; the receiver registered here in
	 * searchDevices is unregistered on the same context in dismiss.
	 */
	private Context context;
	/**
	 * Computed once in the constructor and sent as "devicesn" in every registration request.
	 */
	private String deviceid;
	/**
	 * Created in onCreate, so every method that reads picAppdata or preferences must run after
	 * onCreate.
	 */
	private PicAppData picAppdata;
	private Preference preferences;

	// for filtering devices
	private String searchFilter = "";

	// broadcast receiver
	private BroadcastReceiver broadcastReceiver;
	/**
	 * The started and UUID filters deliver intents that onReceive ignores without refreshing the
	 * list.
	 */
	private IntentFilter actionFoundFilter;
	private IntentFilter actionDiscoveryStartedFilter;
	private IntentFilter actionDiscoveryFinishedFilter;
	private IntentFilter actionServicesFoundFilter;
	private boolean isReceiverRegistered = false;

	// connection
	private String connectedDeviceName = "";
	/**
	 * Null until a row is tapped; the registration task then sends an empty string for "btaddr".
	 */
	private String connectedDeviceAddress = null;
	/**
	 * Rebuilt on every refresh with the address of each device that passes the class filter,
	 * including devices the name filter then hides.
	 */
	private List<String> blueloadlist = new ArrayList<String>();

	DevicesRowAdapter adapter;
	/**
	 * Backs the list rows; onItemClick indexes it by row position, so it must be the same list
	 * handed to adapter.addData.
	 */
	private ArrayList<DeviceData> filtered;
	private ListView listview;

	/**
	 * Shows why scanning cannot start, when the network or Bluetooth is off.
	 */
	private TextView isbooms;
	private TextView textview1;
	private TextView textview2;
	private TextView content;
	/**
	 * layout1 and layout2 are swapped by scanForDevices and stopScan to show the idle or scanning
	 * state.
	 */
	LinearLayout layout1;
	RelativeLayout layout2;
	View xian;

	List<BindModel> bindlist = new ArrayList<BindModel>();// 绑定过滤
	/**
	 * Raw stored JSON, matched as plain text: a device is kept if its name occurs anywhere in it,
	 * so "BP01" matches any JSON containing "BP01", including inside a longer name.
	 */
	String json = "";
	/**
	 * True from a scan-button tap until stopScan; a row tap during that time stops discovery
	 * first.
	 */
	boolean isScan = false;
	/**
	 * Set when discovery finishes and consumed by the next empty refresh, which shows the "not
	 * found" message once.
	 */
	boolean isContent = false;
	/**
	 * Set after the first manual scan, so an empty list then reads "searching" rather than "no
	 * device bound".
	 */
	boolean isFirst = false;

	BluetoothDictionaryLoad load;

	/**
	 * May be null; onBlueToothReturnCode checks it before forwarding.
	 */
	OnBlueToothBindCode mcallback;

	public BluetoothBindingDialog2(Context context, OnBlueToothBindCode mcallback) {
		super(context, R.style.jkjc_alertDialogTheme2);
		this.context = context;
		deviceid = Utils.getSysDeviceId(context);
		this.mcallback = mcallback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findView, because findViewById searches this content.
		setContentView(R.layout.jkjc_bluetooth_binding_list);
		picAppdata = new PicAppData(context);
		preferences = new Preference(context);
		// setData runs first, because addBluetoothDevice and fillDevicesView both filter device
		// names against json.
		setData();
		findView();
		findBluethoot();
	}

	private void findBluethoot() {
		// Bluetooth state is only checked once the network is available; either failure hides both
		// layouts and the divider.
		if(isNet()){
			if (picAppdata.getAdapter().isEnabled()) {
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				xian.setVisibility(View.VISIBLE);
				// Settings are loaded before searching, since the search reads and extends
				// picAppdata.getSettings().getDevices().
				loadSettings();
				searchDevices();
			}else{
				isbooms.setText("您的设备未开启蓝牙...");
				isbooms.setVisibility(View.VISIBLE);
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.GONE);
				xian.setVisibility(View.GONE);
			}
		}else{
			isbooms.setText("您的设备未开启网络...");
			isbooms.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			xian.setVisibility(View.GONE);
		}
	}

	private void setData() {
		// The stored value is a JSON array of BindModel, which is handed to every DeviceData that
		// gets created.
		json = preferences.getBluetoothInformation(NamingRule.BLUETOOTHTYPE);
		if (json != null && !json.equals("")) {
			Gson gson = new Gson();
			bindlist = gson.fromJson(json, new TypeToken<List<BindModel>>() {
			}.getType());
		} else {
			Toast.makeText(context, "未在平台找到你所绑定的设备",Toast.LENGTH_LONG).show();
		}
	}

	private void findView() {
		listview = (ListView) findViewById(R.id.listview);
		isbooms = (TextView) findViewById(R.id.isbooms);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		content = (TextView) findViewById(R.id.content);
		xian = (View) findViewById(R.id.xian);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout2.setOnClickListener(this);
		textview2.setOnClickListener(this);
		textview1.setOnClickListener(this);
		listview.setOnItemClickListener(this);

		adapter = new DevicesRowAdapter(context, picAppdata);
		listview.setAdapter(adapter);
	}


	/**
	 * True when either the general network check or the Wi-Fi check succeeds.
	 */
	private boolean isNet() {
		if(SystemUtils.isNetworkAvailable(context) || SystemUtils.isWifiNetWork(context))
			return true;
		return false;
	}


	/**
	 * Called from the indicator tap, the toggle in scanForDevices, a row tap during a scan, and
	 * the discovery-finished broadcast.
	 */
	void stopScan() {
		isScan = false;
		layout2.setVisibility(View.GONE);
		layout1.setVisibility(View.VISIBLE);
		picAppdata.cancelDiscovery();
	}

	private void loadSettings() {
		picAppdata.loadSettings();
	}

	/*
	 * 重新刷新adpter
	 */
	@SuppressLint("NewApi")
	private void fillDevicesView() {
		// Rebuilt from scratch on each call: the class filter, then the optional case-insensitive
		// search text, then either any device or only devices with service UUIDs (per
		// showNoServicesDevices), then the name-in-json test.
		filtered = new ArrayList<DeviceData>();
		blueloadlist = new ArrayList<String>();

		for (DeviceData device : picAppdata.getSettings().getDevices()) {
			if (needAddToFiltered(device)) {
				String dName = device.getName() + "";
				if (searchFilter != null && !searchFilter.isEmpty()) {
					if (dName.toLowerCase().contains(
							searchFilter.toLowerCase())) {
						if (picAppdata.showNoServicesDevices) {
							if(json.contains(dName))
							filtered.add(device);
						} else {
							if ((device.getUuids().size() > 0) && json.contains(dName))
								filtered.add(device);
						}
					}
				} else {
					if (picAppdata.showNoServicesDevices) {
						if(json.contains(dName))
						filtered.add(device);
					} else {
						if ((device.getUuids().size() > 0) && json.contains(dName))
							filtered.add(device);
					}
				}
				blueloadlist.add(device.getAddress());
			}

		}
		// The adapter receives the new list, so row positions match indexes into filtered.
		adapter.addData(filtered);
		// Example: discovery finishes with nothing matched, isContent is true, so "not found"
		// shows and the flag resets; the next empty refresh shows "searching" if isFirst is set.
		if(filtered.size() == 0){
			content.setVisibility(View.VISIBLE);
			if (isContent) {
				isContent = false;
				content.setText("未找到附近开启的蓝牙设备...");
			} else {
				if (isFirst) {
					content.setText("正在搜索附近的蓝牙设备...");
				} else {
					content.setText("你的设备未绑定蓝牙,请绑定..");
				}
			}

		}else{
			content.setVisibility(View.GONE);
		}
		// Persists the device list on every refresh.
		picAppdata.saveSettings();
	}

	// 按蓝牙设备主类型过滤
	private boolean needAddToFiltered(DeviceData device) {
		// Each class value is checked only against its own show flag; a device failing all of them
		// still passes when showOther is set.
		if ((device.getMajorDeviceClass() == 1024)
				&& picAppdata.showAudioVideo) {
			{
				return true;
			}
		}
		if ((device.getMajorDeviceClass() == 256)
				&& picAppdata.showComputer) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 2304)
				&& picAppdata.showHealth) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 1536)
				&& picAppdata.showImaging) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 0)
				&& picAppdata.showMisc) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 768)
				&& picAppdata.showNetworking) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 1280)
				&& picAppdata.showPeripheral) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 512)
				&& picAppdata.showPhone) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 2048)
				&& picAppdata.showToy) {
			return true;
		}
		if ((device.getMajorDeviceClass() == 7936)
				&& picAppdata.showUncategorized) {
			return true;
		}
		if (picAppdata.showOther) {
			return true;
		}

		return false;
	}

	/*
	 * 添加到list里adpter
	 */
	@SuppressLint("NewApi")
	private void addBluetoothDevice(final BluetoothDevice device, int rssi) {
		// The placeholder name is stored as the display-name fallback and is also tried against
		// json for devices without a usable name.
		String deviceName = "";
		String deviceAddress = null;
		try {
			deviceAddress = device.getAddress();
		} catch (Exception e) {
			Toast.makeText(context, String.format(context.getResources().getString(R.string.jkjc_error_adding_device),e.getMessage()), Toast.LENGTH_SHORT)
					.show();
		}
		// Devices without an address are skipped, including those whose address lookup threw.
		if (deviceAddress == null || deviceAddress.isEmpty()) {
			return;
		}
		deviceName = context.getResources().getString(R.string.jkjc_empty_device_name);
			// A known address is updated in place and the method returns, so nothing is added or
			// serialized.
			for (DeviceData brObj : picAppdata.getSettings().getDevices()) {
				if (("" + brObj.getAddress()).equals(deviceAddress)) {
					brObj.updateData(device, rssi, deviceName, bindlist);
					return;
				}
			}

			// New devices are added only if their real name, or else the placeholder name, occurs
			// in json.
			if (device.getName() != null && json.contains(device.getName())) {
				DeviceData dsObj = new DeviceData(device, rssi, deviceName, bindlist);
				picAppdata.getSettings().getDevices().add(dsObj);
			} else if (deviceName != null && json.contains(deviceName)) {
				DeviceData dsObj = new DeviceData(device, rssi, deviceName, bindlist);
				picAppdata.getSettings().getDevices().add(dsObj);
			}
			// Serialization runs whenever a new address was seen, whether or not it was added.
			if (picAppdata.collectDevicesStat) {
				picAppdata.serializeDevices();
			}
	}

	@SuppressLint("InlinedApi")
	private void getPairedDevices() {
		for (BluetoothDevice device : picAppdata.getBondedDevices()) {
			// Bonded devices get RSSI -1 because they come from the bond list, not from a scan.
			addBluetoothDevice(device, -1);
		}
		fillDevicesView();
	}

	private void searchDevices() {
		getPairedDevices();

		// searchDevices runs again on every refresh tick, so the old receiver is dropped first to
		// avoid duplicate registrations.
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		broadcastReceiver = new BroadcastReceiver() {
			@SuppressLint("InlinedApi")
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Short.MIN_VALUE is stored when the intent carries no RSSI.
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					if (device == null) return;
					addBluetoothDevice(device, rssi);
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
					// Marks the finish so the following refresh can show "not found".
					stopScan();
					isContent = true;
				} else {
					// Other registered actions return here without refreshing.
					return;
				}
				fillDevicesView();
			}
		};

		actionFoundFilter = new IntentFilter( BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(broadcastReceiver, actionFoundFilter);

		actionDiscoveryStartedFilter = new IntentFilter( BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		context.registerReceiver(broadcastReceiver, actionDiscoveryStartedFilter);

		actionDiscoveryFinishedFilter = new IntentFilter( BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(broadcastReceiver, actionDiscoveryFinishedFilter);

		actionServicesFoundFilter = new IntentFilter( BluetoothDevice.ACTION_UUID);
		context.registerReceiver(broadcastReceiver, actionServicesFoundFilter);

		isReceiverRegistered = true;
	}

	/**
	 * Acts as a toggle: a second tap while discovering cancels discovery and restores the idle
	 * layout.
	 */
	private void scanForDevices() {
		if (picAppdata.getAdapter().isDiscovering()) {
			picAppdata.getAdapter().cancelDiscovery();
			stopScan();
		} else {
				picAppdata.getAdapter().startDiscovery();
				layout1.setVisibility(View.GONE);
				layout2.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Posts the selected device's name and address with this phone's id to
	 * "ecard.sem.device.register".
	 */
	class bluetoothBindingTask extends AsyncTask<Void, Object, PageList<LoginUser>> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected PageList<LoginUser> doInBackground(Void... params) {
			PageList<LoginUser> pageList = new PageList<LoginUser>();
			LoginUser login = new LoginUser();
			pageList.setData(login);
			return (PageList<LoginUser>) HttpApi.getInstance().returnJson(pageList,"ecard.sem.device.register", new DallavanNameValuePair("devicesn", deviceid),
					new DallavanNameValuePair("btname", connectedDeviceName),
					new DallavanNameValuePair("btaddr",connectedDeviceAddress == null ? "": connectedDeviceAddress));
		}

		@Override
		protected void onPostExecute(PageList<LoginUser> pageList) {
			String result = "";
			// Only statue 1 is examined further; a null result or any other status shows the
			// network error toast.
			if (pageList != null && pageList.statue == 1) {
				// A content list with more than one entry opens BluetoothRegisterDialog, which
				// reports back through onBluetoothRegisterDataBack; a single entry takes no action
				// here.
				if (pageList.contentJson != null) {//获取到设备信息
					Gson gson = new Gson();
					List<BluetoothRegisterHttp> reg = gson.fromJson(pageList.contentJson,new TypeToken<List<BluetoothRegisterHttp>>() {}.getType());
					if (reg != null) {
						if(reg.size() == 1){
							
						}else if (reg.size() > 1) {// 多个设备使用同一个蓝牙
							BluetoothRegisterDialog dialog = new BluetoothRegisterDialog(context, reg,connectedDeviceName,connectedDeviceAddress,BluetoothBindingDialog2.this);
							dialog.show();
						}
					} else {
						result = "未知设备";
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					}
				} else {// 没有获取到
					Gson gson = new Gson();
					// Without content the error JSON decides: code "0" counts as bound, a code
					// containing "403" means the device is unregistered on the platform, and
					// anything else shows the server's message.
					ErrorMessage errorMessage = gson.fromJson(pageList.errorJson, new TypeToken<ErrorMessage>() {}.getType());
					if (errorMessage != null) {
						if(errorMessage.getCode().equals("0")){//绑定成功
							// Dismisses before loading the dictionary; the result reaches the
							// caller through onBlueToothReturnCode.
							dismiss();
							load = new BluetoothDictionaryLoad();
							load.onCreate(context,BluetoothBindingDialog2.this);
						}else if(errorMessage.getCode().contains("403")){
							result = "该设备未在平台注册,请先前往平台注册后再次绑定";
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}else {
							result = errorMessage.getMsg();
							Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
						}
					} else {
						result = "网络请求错误";
						Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				result = "网络请求错误";
				Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				switch (msg.arg1) {
				case 0:
					Toast.makeText(context,"请再次点击"+connectedDeviceName+"进行绑定!",Toast.LENGTH_LONG).show();
					break;
				case 1:
					Toast.makeText(context,"正在尝试与"+connectedDeviceName+"进行绑定",Toast.LENGTH_LONG).show();
					break;
				case 2:
					// arg1 2 starts one delayed rescan and the registration request.
					searchList();
					new bluetoothBindingTask().execute();//绑定
					break;
				}
			}
		}
	};
	private Thread thread;
	/**
	 * Controls the ThreadShow loop; searchList sets it, and the first handlertime tick and dismiss
	 * clear it.
	 */
	public boolean flag = true;
	/**
	 * Trace: the thread posts a tick then sleeps 6 s; the tick clears flag and reruns
	 * searchDevices; after the sleep the loop exits, so each searchList yields one refresh.
	 */
	Handler handlertime = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				flag = false;
				searchDevices();
				break;
			}
		}
	};

	class ThreadShow implements Runnable {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			while (flag) {
				try {
					Message msg = new Message();
					msg.what = 1;
					handlertime.sendMessage(msg);
					// Sleeping after the send makes the first tick immediate.
					Thread.sleep(6000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A live thread is only re-armed, so at most one refresh thread exists at a time.
	 */
	public void searchList() {
		// A running thread is only re-armed; a finished one is replaced by a new one.
		if (thread != null && thread.isAlive()) {
			flag = true;
		} else {
			flag = true;
			thread = new Thread(new ThreadShow());
			thread.start();
		}
	}

	private void unregisterBroadcastReceiver() {
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Teardown order: discovery, receiver, handler, connector, then the thread and pending
		// ticks.
		picAppdata.cancelDiscovery();
		unregisterBroadcastReceiver();
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		picAppdata.removeHandler(mHandler);
		picAppdata.disconnect();
		flag = false;
		// Dropping a queued tick stops searchDevices from registering a new receiver after
		// dismissal.
		handlertime.removeMessages(1);
		if (thread != null) {
			if (thread.isAlive()) {
				thread.interrupt();
				// The reference is cleared only when the thread was still alive.
				thread = null;
			}
		}

	}

	public interface OnBlueToothBindCode{
		void onBlueToothBindCode(String result);
	}

	@Override
	public void onBlueToothReturnCode(String json) {
		if (mcallback != null) {
			mcallback.onBlueToothBindCode(json);
		}
	}

	@Override
	public void onBluetoothRegisterDataBack(String deviceid) {
		// A non-null id from the register dialog is treated like code "0": dismiss, then load the
		// dictionary.
		if(deviceid != null){//绑定成功
			dismiss();
			load = new BluetoothDictionaryLoad();
			load.onCreate(context,BluetoothBindingDialog2.this);
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.layout2) {
			stopScan();
		} else if (view.getId() == R.id.textview2) {
			dismiss();
		} else if (view.getId() == R.id.textview1) {
			// isFirst is set before scanning so an empty list reads "searching".
			isScan = true;
			isFirst = true;
			scanForDevices();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes filtered, the list last given to the adapter.
		DeviceData deviceData = filtered.get(position);
		connectedDeviceName = deviceData.getName();
		
		if (isScan) {
			stopScan();
		}

		
		// Only devices without service UUIDs can be bound; those with UUIDs are refused at the
		// bottom.
		if (deviceData.getUuids().size() == 0) {
			// A non-zero type is paired and connected, and mHandler is attached so connector
			// progress drives the toasts and the eventual registration.
			if (deviceData.getType() != 0) {
				try {
					ClsUtils.createBond(deviceData.getbDevice().getClass(),deviceData.getbDevice());
				} catch (Exception e) {
					e.printStackTrace();
				}
				BluetoothDevice remoteDevice = picAppdata.getAdapter().getRemoteDevice(deviceData.getAddress());
				picAppdata.createConnector(remoteDevice.getAddress());
				picAppdata.getConnector().getHandlers().add(mHandler);
				picAppdata.getConnector().connect();
				connectedDeviceAddress = deviceData.getAddress();
			}else{
				// For type 0 the stored bound-device text is searched for the address; only an
				// unmatched address is registered directly.
				if(preferences.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE).contains(deviceData.getAddress())){//蓝牙在平台已经绑定
					Toast.makeText(context,deviceData.getName()+"该设备已经绑定过无法再次绑定...",Toast.LENGTH_LONG).show();
				}else{
					connectedDeviceAddress = deviceData.getAddress();
					new bluetoothBindingTask().execute();
				}
			}
		}else{
			// The address is cleared so a later request does not send a refused device.
			connectedDeviceAddress = null;
			Toast.makeText(context,deviceData.getName()+"该设备已经绑定过无法再次绑定...",Toast.LENGTH_LONG).show();
		}
	}
}
