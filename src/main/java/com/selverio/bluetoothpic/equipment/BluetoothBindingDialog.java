/*
 * A dialog that lists nearby and previously bound Bluetooth devices, lets the user pick one, and
 * binds it either by saving a record locally or by registering it through a server call. onCreate
 * loads two stored JSON strings (allowed device names and already-bound devices), wires the views
 * and, when network and Bluetooth are both on, starts a search. Stored and paired devices are
 * added first, then a broadcast receiver adds devices found by discovery and reacts to bond-state
 * changes, and each change rebuilds the filtered list in the ListView. Tapping a row pairs the
 * device if needed, then records it or runs bluetoothBindingTask, whose reply may open
 * BluetoothRegisterDialog or start BluetoothDictionaryLoad. Results reach the caller through
 * OnBlueToothBindCode, and dismiss stops discovery, the receiver, the connector and the polling
 * thread.
 */
package com.selverio.bluetoothpic.equipment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.Logger;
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
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.BluetoothRegisterHttp;
import com.selverio.bluetoothpic.operation.logic.BluetoothBingding;
import com.selverio.bluetoothpic.operation.logic.BluetoothDictionaryLoad;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.ClsUtils;
import com.selverio.bluetoothpic.utils.NamingRule;
import com.selverio.bluetoothpic.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class BluetoothBindingDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, BluetoothRegisterDialog.OnBluetoothRegisterBack,BluetoothDictionaryLoad.OnBlueToothReturnCode {

	/**
	 * Device type requested by the caller; 0 applies no type filter, while a positive value limits
	 * both the list and the bind count to devices of that type.
	 */
	private int bluetoothType;
	DevicesRowAdapter adapter;
	private Preference preferences;
	BluetoothDevice connectedDevice;
	private PicAppData picAppdata;
	private TextView isbooms, textview1, textview2, content;
	/**
	 * Stays empty in this class, so fillDevicesView lets every name through its text filter.
	 */
	private String searchFilter = "";
	private boolean isReceiverRegistered = false;
	/**
	 * Rows currently shown; onItemClick indexes it by list position, so it must stay in the same
	 * order as the data given to the adapter.
	 */
	private ArrayList<DeviceData> filtered;
	private Context context;
	private String deviceid;
	private ListView listview;
	private BroadcastReceiver broadcastReceiver;
	private  IntentFilter actionFoundFilter;
	private String connectedDeviceName = "";
	private String connectedDeviceAddress = null;
	/**
	 * Rebuilt on each fillDevicesView pass with the address of every stored device that passes the
	 * class filter.
	 */
	private List<String> blueloadlist=new ArrayList<String>();
	List<BindModel> bindlist=new ArrayList<BindModel>();
	/**
	 * json holds the allowed device names and is also parsed as a BindModel list; devicesJson
	 * holds the serialized bound devices. Both are tested with contains, so a name or address
	 * matches as a substring.
	 */
	String json="",devicesJson="";
	LinearLayout layout1;
	RelativeLayout layout2;
	View xian;
	/**
	 * isScan is true while a user-started discovery runs; isContent is set when discovery finishes
	 * so the next empty list shows the not-found text once; isFirst is set by the first manual
	 * scan.
	 */
	boolean isScan=false,isContent=false,isFirst=false;
	/**
	 * A second Preference instance, created in the constructor and read by the broadcast receiver,
	 * while preferences is created in onCreate.
	 */
	private Preference preference;
	/**
	 * True from onCreate until dismiss; the receiver acts on a finished pairing only while it is
	 * set.
	 */
	private boolean isflase=false;
	/**
	 * Bound-device records loaded from devicesJson; saveMaiboboDevice appends to it and writes it
	 * back.
	 */
	List<BluetoothInformationHttp> devices=new ArrayList<BluetoothInformationHttp>();
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				switch (msg.arg1) {
				case 1:
					Toast.makeText(context,
							"正在与" + connectedDeviceName + "进行绑定", Toast.LENGTH_LONG)
							.show();
					break;
				case 2:
					searchList();
					break;
				}
			}
		}
	};
	 /**
	  * Loop condition of ThreadShow, cleared by handlertime on each tick and by dismiss.
	  */
	 public boolean flag=true;
	 /**
	  * Each tick clears flag before rerunning searchDevices, so ThreadShow exits after its current
	  * 6 second sleep unless searchList sets flag again in the meantime; in practice one refresh
	  * per searchList call.
	  */
	 Handler handlertime = new Handler() {  
		  
	        @Override  
	        public void handleMessage(android.os.Message msg) {  
	  
	            switch (msg.what) {  
	            case 1:  
	            	flag=false;
	                searchDevices();  
	                break;  
	  
	            }  
	        }  
	  
	};
	/**
	 * picAppdata is only created in onCreate, so nothing that uses it may run before the dialog is
	 * shown.
	 */
	public BluetoothBindingDialog(Context context,
								  OnBlueToothBindCode mcallback) {
		super(context, R.style.jkjc_alertDialogTheme2);
		this.context = context;
		deviceid=Utils.getSysDeviceId(context);
		this.mcallback=mcallback;
		preference=new Preference(context);
	}

	/**
	 * A non-empty btname fills json here, which makes setData skip loading the stored name list.
	 */
	public BluetoothBindingDialog(Context context,BluetoothBingding bingding,int type,String btname) {
		this(context, bingding);
		bluetoothType=type;
		json=btname;
	}
	@SuppressLint("NewApi")
	private void addBluetoothDevice(BluetoothDevice device, int rssi) {
		String deviceAddress = null;
		try {
			deviceAddress = device.getAddress();
		} catch (Exception e) {
			Toast.makeText(
					context,
					String.format(context.getResources().getString(
							R.string.jkjc_error_adding_device), e.getMessage()),
					Toast.LENGTH_SHORT).show();
		}

		// If getAddress threw, a toast was shown and the device is skipped.
		if (deviceAddress == null || deviceAddress.isEmpty())
			return;
		String deviceName = context.getResources().getString(
				R.string.jkjc_empty_device_name);
		// Updating in place keeps one entry per address, so repeated discovery events only refresh
		// its data.
		for (DeviceData d : picAppdata.getSettings().getDevices()) {
			// addresses can be null, so compare them as strings
			if (("" + d.getAddress()).equals(deviceAddress)) {
				d.updateData(device, rssi, deviceName,bindlist);
				return;
			}
		}

		if (device.getName() != null && json.contains(device.getName())) {
			DeviceData dd = new DeviceData(device, rssi, deviceName,bindlist);
			picAppdata.getSettings().getDevices().add(dd);
		}else if (deviceName != null && json.contains(deviceName)){
			DeviceData dd = new DeviceData(device, rssi, deviceName,bindlist);
			picAppdata.getSettings().getDevices().add(dd);
		}else if(!TextUtils.isEmpty(device.getName())&&device.getName().contains("RBP1702010169")){
			DeviceData dd = new DeviceData(device, rssi, deviceName,bindlist);
			picAppdata.getSettings().getDevices().add(dd);
		}
		// Persists the device list on every call while statistics collection is on.
		if (picAppdata.collectDevicesStat)
			picAppdata.serializeDevices();
	}
	/**
	 * Creates a connector for the device address, registers mHandler so connector messages reach
	 * the dialog, then connects.
	 */
	private void bingdingCallback(BluetoothDevice actDevice) {
		picAppdata.createConnector(actDevice
				.getAddress());
		picAppdata.getConnector().getHandlers()
				.add(mHandler);
		picAppdata.getConnector().connect();
	}
	@SuppressLint("NewApi")
	private void fillDevicesView() {
		filtered = new ArrayList<DeviceData>();
		blueloadlist=new ArrayList<String>();
		for (DeviceData d : picAppdata.getSettings().getDevices()) {
			if (!needAddToFiltered(d))
				continue;

			// filter
			String contents = "" + d.getName();
			if (searchFilter == null || searchFilter.isEmpty()
					|| contents.toLowerCase().contains(
							searchFilter.toLowerCase())) {
				if (picAppdata.showNoServicesDevices) {
					if(json.contains(contents)) {
						if(bluetoothType>0){
							if(bluetoothType==d.getDvtype())
							filtered.add(d);
						}else{
							if (!devicesJson.contains(d.getAddress()))
							filtered.add(d);
						}
					}else if (d.getName().contains("RBP1702010169")) {
						if (!devicesJson.contains(d.getAddress()))
						if(bluetoothType==0||(bluetoothType>0&&bluetoothType==1))
							filtered.add(d);
					}
				}else{
				// With no-service devices hidden, a device needs at least one UUID, and bound
				// devices stay listed here.
				if (d.getUuids().size() > 0) {
                if(json.contains(contents)||devicesJson.contains(d.getAddress())){
                    filtered.add(d);
                }

				}
				}
			}
			blueloadlist.add(d.getAddress());
		}
		adapter.addData(filtered);
		// Message priority: not-found after a finished discovery, then searching after the first
		// manual scan, then the bind count, then the not-bound prompt.
		if(filtered.size()==0){
			content.setVisibility(View.VISIBLE);
			if(isContent){
				isContent=false;
				content.setText("未找到附近开启的蓝牙设备...");
			}else if(isFirst){
				content.setText("正在搜索附近的蓝牙设备...");
			}else if(getBindCount()>0){
				content.setText("您已绑定"+getBindCount()+"个"+Utils.getBluetoothName(bluetoothType)+"设备,可以搜索绑定更多设备哦");
			}else{
				content.setText("您还未绑定"+Utils.getBluetoothName(bluetoothType)+"设备哦,请搜索绑定设备...");
			}
		}else{
		 content.setVisibility(View.GONE);
		}
		// Saves the settings after every rebuild.
		picAppdata.saveSettings();
	}
	private void findBluethoot() {
		// Listing needs both a network and an enabled adapter; otherwise the reason is shown and
		// both layouts and the divider are hidden.
		if(isNet()){
			if(picAppdata.getAdapter().isEnabled()){
				layout1.setVisibility(View.VISIBLE);
				layout2.setVisibility(View.GONE);
				xian.setVisibility(View.VISIBLE);
				loadSettings();
				searchDevices();
				return;
			}else{
				isbooms.setText("您的设备未开启蓝牙...");
			}
		}else{
			isbooms.setText("您的设备未开启网络...");
		}
		isbooms.setVisibility(View.VISIBLE);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		xian.setVisibility(View.GONE);
	}
	/**
	 * Must run after picAppdata is created, because the row adapter is built with it.
	 */
	private void findView() {
		listview = (ListView) findViewById(R.id.listview);
		isbooms = (TextView) findViewById(R.id.isbooms);
		textview1 = (TextView) findViewById(R.id.textview1);
		textview2 = (TextView) findViewById(R.id.textview2);
		content = (TextView) findViewById(R.id.content);
		xian = findViewById(R.id.xian);
		layout1 = (LinearLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout2.setOnClickListener(this);
		textview2.setOnClickListener(this);
		textview1.setOnClickListener(this);
		listview.setOnItemClickListener(this);
		adapter = new DevicesRowAdapter(context,picAppdata);
		listview.setAdapter(adapter);
	}
	/**
	 * Rereads the stored bound devices on each call; the local devicesJson shadows the field.
	 * Example: stored dvtype values "1", "2", "2" with bluetoothType 2 give 2, while type 0 counts
	 * all 3.
	 */
	private int getBindCount(){
		int bindcount=0;
		String devicesJson=preferences.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
		List<BluetoothInformationHttp> d;
		if(!TextUtils.isEmpty(devicesJson))
			d=new Gson().fromJson(devicesJson, new TypeToken<List<BluetoothInformationHttp>>() {}.getType());
		else
			return bindcount;
		if(d!=null){
			if(bluetoothType>0){
				for(BluetoothInformationHttp dd:d){
					if((""+bluetoothType).equals(dd.getDvtype())){
						bindcount++;
					}
				}
			}else{
				bindcount=d.size();
			}
		}
		return bindcount;
	}
	/**
	 * Adds stored bound devices first, then system-paired ones, each with rssi -1; since
	 * addBluetoothDevice matches by address, a device in both lists keeps a single entry.
	 */
	private void getPairedDevices() {
		Set<BluetoothDevice> pairedDevices = picAppdata
				.getBondedDevices();
		if(devices.size()>0){
			for(BluetoothInformationHttp dd:devices){
				BluetoothDevice device=BluetoothAdapter.getDefaultAdapter().getRemoteDevice(dd.getDeviceaddress());
				addBluetoothDevice(device,-1);
			}
		}
		for (BluetoothDevice d : pairedDevices) {
			addBluetoothDevice(d, -1);
		}
		fillDevicesView();
	}
	private boolean isNet() {
		return (SystemUtils.isNetworkAvailable(context) || SystemUtils
				.isWifiNetWork(context));
	}
	private void loadSettings() {
		picAppdata.loadSettings();
	}
	/**
	 * Returns true for the first major class whose show flag is set; any other device falls back
	 * to showOther, so with showOther on every device passes.
	 */
	private boolean needAddToFiltered(DeviceData d) {
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO
				&& picAppdata.showAudioVideo)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.COMPUTER
				&& picAppdata.showComputer)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.HEALTH
				&& picAppdata.showHealth)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING
				&& picAppdata.showImaging)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.MISC
				&& picAppdata.showMisc)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.NETWORKING
				&& picAppdata.showNetworking)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.PERIPHERAL
				&& picAppdata.showPeripheral)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
				&& picAppdata.showPhone)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.TOY
				&& picAppdata.showToy)
			return true;
		if (d.getMajorDeviceClass() == BluetoothClass.Device.Major.UNCATEGORIZED
				&& picAppdata.showUncategorized)
			return true;
		return picAppdata.showOther;
	}
	/**
	 * Records the current device with fixed type "1" and code RBP1702010169, then rewrites
	 * devicesJson so later contains checks treat its address as bound, and reports success code 0.
	 */
	private void saveMaiboboDevice(){
		BluetoothInformationHttp information=new BluetoothInformationHttp();
		information.setBind("1");
		information.setDvtype("1");
		information.setBtcode("RBP1702010169");
		information.setCreatedate(DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
		information.setDeviceaddress(connectedDeviceAddress);
		devices.add(information);
		try {
			devicesJson=new Gson().toJson(devices);
			preferences.setBluetoothInformation(
					NamingRule.BLUETOOTHDEVICE, devicesJson);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mcallback != null)
			mcallback.onBlueToothBindCode(0, "绑定成功...");
	}
	/**
	 * Toggles discovery: a running search is cancelled and the idle layout restored; otherwise
	 * discovery starts and the scanning layout is shown.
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
	 * Redraws from stored and paired devices before listening, so the list is filled even if
	 * discovery finds nothing.
	 */
	private void searchDevices() {

		getPairedDevices();
		// drop the receiver of an earlier search before registering a new one
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
		}
		// Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED fall through to the redraw at the end;
		// every other action returns first.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
			// 获取广播消息
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {

					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					// Short.MIN_VALUE stands in for the signal strength when the broadcast carries
					// none.
					short rssi = intent.getShortExtra(
							BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					if (device == null)
						return;
					Logger.log("找到设备", "device-"+device.getName()+"-"+device.getAddress());
					addBluetoothDevice(device, rssi);
				}else if (BluetoothDevice.ACTION_UUID.equals(action)) {
					return;
				}else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
					return;
				}else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					// stopScan restores the idle layout, and isContent makes the following redraw
					// show the not-found text if nothing matched.
					stopScan();

					isContent=true;
				}else if(BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)){
					return;
				}else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					switch (device.getBondState()) {

					case BluetoothDevice.BOND_BONDING:
						Logger.log("BlueToothTestActivity", "正在配对......");
						break;

					case BluetoothDevice.BOND_BONDED:
						Logger.log("BlueToothTestActivity", "完成配对");
						// Acts only while the dialog is open; records the paired device so the
						// next step uses its name and address.
						if(isflase){
						connectedDeviceName=device.getName();
						connectedDeviceAddress=device.getAddress();
							// An allowed name starts polling and server registration; the break
							// skips the RBP1702010169 branch.
							if(preference.getBluetoothInformation(NamingRule.BLUETOOTHTYPE).contains(connectedDeviceName)){
								searchList();
								new bluetoothBindingTask().execute();
								break;
							}else if(device.getName().contains("RBP1702010169")){
								saveMaiboboDevice();
							}
						}
						break;
					case BluetoothDevice.BOND_NONE:
						Logger.log("BlueToothTestActivity", "取消配对");
					default:
						break;
					}
					// Bond changes return without redrawing the list.
					return;
				}else{
					return;
				}
				fillDevicesView();
			}
		};
		actionFoundFilter = new IntentFilter();
		actionFoundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		actionFoundFilter.addAction(BluetoothDevice.ACTION_FOUND);
		actionFoundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		actionFoundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		actionFoundFilter.addAction(BluetoothDevice.ACTION_UUID);
		actionFoundFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
		actionFoundFilter.setPriority(Integer.MAX_VALUE); // give this receiver
		// a higher priority than other receivers of the same broadcasts
		context.registerReceiver(broadcastReceiver, actionFoundFilter);
		isReceiverRegistered = true;
	}
	/**
	 * json is read from storage only when the constructor left it empty; with no bound devices the
	 * caller gets code 1 but loading continues. mcallback must be non-null here.
	 */
	private void setData() {
		if(TextUtils.isEmpty(json))
		json=preferences.getBluetoothInformation(NamingRule.BLUETOOTHTYPE);
		devicesJson=preferences.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
		if(devicesJson==null||devicesJson.equals("")){
			mcallback.onBlueToothBindCode(1, "请您绑定一个设备~");
		}
		// Gson throws if json is not a JSON list of BindModel.
		bindlist=new Gson().fromJson(json, new TypeToken<List<BindModel>>() {
		}.getType());
		if(!TextUtils.isEmpty(devicesJson))
		devices=new Gson().fromJson(devicesJson, new TypeToken<List<BluetoothInformationHttp>>() {}.getType());
	}
	OnBlueToothBindCode mcallback;

	@Override
	public void dismiss() {
		super.dismiss();
		isflase=false;
		picAppdata.cancelDiscovery();
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		picAppdata.removeHandler(mHandler);
		picAppdata.disconnect();
		flag=false;
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
			thread=null;
		}
	}

	/**
	 * Codes used here: 0 for success, 1 for an informational message, -1 when the user cancels.
	 */
	public interface OnBlueToothBindCode {
		void onBlueToothBindCode(int i, String content);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.jkjc_bluetooth_binding_list);
		isflase=true;
		picAppdata=new PicAppData(context);
		preferences=new Preference(context);
		setData();
		findView();
		findBluethoot();
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.layout2){
			stopScan();
		}else if(v.getId()==R.id.textview2){
			this.mcallback.onBlueToothBindCode(-1, "已取消");
			this.dismiss();
		}else if(v.getId()==R.id.textview1){
			isScan=true;
			isFirst=true;
			scanForDevices();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DeviceData deviceData =  filtered.get(position);
        connectedDeviceName=deviceData.getName();
        if(isScan){
        	stopScan();
        }
        if(deviceData.getName().contains("RBP1702010169")){
			if (!devicesJson.contains(deviceData.getAddress())) {
				connectedDevice = picAppdata.getAdapter().getRemoteDevice(
						deviceData.getAddress());
				connectedDeviceAddress = connectedDevice.getAddress();
				if (deviceData.getType()!=0) {
					// 12 is BluetoothDevice.BOND_BONDED; unpaired devices start pairing and finish
					// in the receiver's BOND_BONDED case.
					if (deviceData.getBondState() != 12 ) {
						Logger.log("1","pairng");
						Bingding(connectedDevice);
						return;
					}
					Logger.log("1","paired");
				}
				saveMaiboboDevice();
			}else if (mcallback != null)
		mcallback.onBlueToothBindCode(1, "该设备已经绑定过无法再次绑定...");
        }else if (deviceData.getUuids().size() == 0) {
        	// A zero type skips pairing and registers directly unless the address is already
        	// bound.
        	if(deviceData.getType()!=0){
        	if(deviceData.getBondState() != 12 ){
			try {
				connectedDevice = picAppdata.getAdapter().getRemoteDevice(
						deviceData.getAddress());
				connectedDeviceAddress = connectedDevice.getAddress();
				Bingding(connectedDevice);
			} catch (Exception e) {
				e.printStackTrace();
			}
        	}else {
        		connectedDeviceAddress=deviceData.getAddress();
        		new bluetoothBindingTask().execute();
			}
        	}else{
				if(!devicesJson.contains(deviceData.getAddress())){
					connectedDeviceAddress=deviceData.getAddress();
					new bluetoothBindingTask().execute();
				}else{
					mcallback.onBlueToothBindCode(1, "该设备已经绑定过无法再次绑定...");
				}
			}
        }else{
        	// Reset so a refused device leaves no address behind for the next server call.
        	connectedDeviceAddress=null;
			if(!devicesJson.contains(deviceData.getAddress())){
			if(preferences.getBluetoothInformation(NamingRule.BLUETOOTHTYPE).contains(connectedDeviceName)){
				connectedDeviceAddress=deviceData.getAddress();
				new bluetoothBindingTask().execute();
			}else
		mcallback.onBlueToothBindCode(1, "未知蓝牙设备，请尝试绑定其他设备...");
			}else
		mcallback.onBlueToothBindCode(1, "该设备已经绑定过无法再次绑定...");
		}
	}
	/**
	 * Posts the phone id plus the chosen device name and address to the register service and
	 * reacts to the reply on the UI thread.
	 */
	class bluetoothBindingTask extends  AsyncTask<Void,Object,PageList<LoginUser>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected PageList<LoginUser> doInBackground(Void... params) {
			PageList<LoginUser> pageList = new PageList<LoginUser>();
			LoginUser user = new LoginUser();
			pageList.setData(user);
			return (PageList<LoginUser>) HttpApi.getInstance().returnJson(
					pageList, "ecard.sem.device.register",
					new DallavanNameValuePair("devicesn", deviceid),
					new DallavanNameValuePair("btname", connectedDeviceName),
					new DallavanNameValuePair("btaddr", connectedDeviceAddress==null?"":connectedDeviceAddress));
		}

		@Override
		protected void onPostExecute(PageList<LoginUser> result) {
			super.onPostExecute(result);
			// A null result or a statue other than 1 counts as a network failure.
			if (result == null||result.statue!=1) {
				Toast.makeText(context, "网络请求错误", Toast.LENGTH_SHORT).show();
			}else{
				if(result.contentJson!=null){
					List<BluetoothRegisterHttp> devices=new Gson().fromJson(result.contentJson, new TypeToken<List<BluetoothRegisterHttp>>() {}.getType());
					if(devices!=null){
						// Only two or more candidates open the register dialog; one or none does
						// nothing here.
						if(devices.size()>1){
							new BluetoothRegisterDialog(context,devices,connectedDeviceName,connectedDeviceAddress,BluetoothBindingDialog.this).show();
						}
					}else
						Toast.makeText(context, "未知设备", Toast.LENGTH_SHORT).show();
				}else{
					ErrorMessage message=new Gson().fromJson(result.errorJson, new TypeToken<ErrorMessage>() {}.getType());
					if(message!=null){
						// Code "0" in errorJson is the success path: the dialog closes and the
						// dictionary load reports back through onBlueToothReturnCode.
						if(message.getCode().equals("0")){
							BluetoothBindingDialog.this.dismiss();
							load = new BluetoothDictionaryLoad();
							load.onCreate(context,BluetoothBindingDialog.this);
						}else if(message.getCode().contains("403")){
							Toast.makeText(context, "该设备未在平台注册,请先前往平台注册后再次绑定", Toast.LENGTH_SHORT).show();
						}else
							Toast.makeText(context, message.getMsg(), Toast.LENGTH_SHORT).show();
					}else
						Toast.makeText(context, "网络请求错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	BluetoothDictionaryLoad load;
	@Override
	public void onBluetoothRegisterDataBack(String json) {
		if(json!=null){
			BluetoothBindingDialog.this.dismiss();
			load = new BluetoothDictionaryLoad();
			load.onCreate(context,this);
		}
	}
	@Override
	public void onBlueToothReturnCode(String jsondic) {
		if(mcallback!=null)
			mcallback.onBlueToothBindCode(0, jsondic);
	}
	/**
	 * Restores the idle layout and cancels discovery; used both by the user and when discovery
	 * finishes.
	 */
	void stopScan() {
		isScan=false;
		layout2.setVisibility(View.GONE);
		layout1.setVisibility(View.VISIBLE);
		picAppdata.cancelDiscovery();
	}
	/**
	 * Pairing failures are only printed, so the caller learns the outcome from the bond-state
	 * broadcast.
	 */
	public void Bingding(BluetoothDevice btDev) {
		try {
			ClsUtils.createBond(btDev.getClass(), btDev);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A running thread is reused by re-arming flag; otherwise a new one starts.
	 */
	public void searchList() {
		if(thread!=null&&thread.isAlive()){
			flag=true;
		}else{
			 flag=true;
			thread=new Thread(new ThreadShow());
			thread.start();
		}
	}
	private Thread thread;
	/**
	 * Posts a tick to handlertime, then sleeps 6 seconds, repeating while flag stays set.
	 */
	class ThreadShow implements Runnable {
		 @Override  
	        public void run() {  
	            while (flag) {  
	                try {  
				    Message message = new Message();  
                    message.what = 1;  
                    handlertime.sendMessage(message);
	                    // An interrupt from dismiss lands in the catch, and the loop then exits
	                    // because dismiss already cleared flag.
	                    Thread.sleep(6000);  
	                } catch (Exception e) {  
	                    e.printStackTrace();  
	                }  
	            }  
	        }  
	 
	}

}
