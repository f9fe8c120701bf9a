/*
 * Runs a dialog that finds nearby bound Bluetooth measuring devices and reads each one in turn.
 * show() reads the bound-device JSON from Preference, checks network and Bluetooth, registers a
 * receiver and starts discovery. Found devices are kept in PicAppData's device list, and the first
 * discovery-finished event filters them by bound name and by the type numbers in recode. A polling
 * thread then posts a tick every five seconds, and the handler opens the next device whenever flag
 * allows it. Device callbacks either pass a reading to the caller or retry up to recodeNo times.
 * dismiss() tears down discovery, the timers, the thread and every connection.
 */
package com.selverio.bluetoothpic.abandon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.DeviceData;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.equipment.BluetoothAnimalHeat;
import com.selverio.bluetoothpic.equipment.BluetoothBG;
import com.selverio.bluetoothpic.equipment.BluetoothBlood;
import com.selverio.bluetoothpic.equipment.BluetoothMeiLenWeight;
import com.selverio.bluetoothpic.equipment.BluetoothSpo2;
import com.selverio.bluetoothpic.equipment.SuccessTickView;
import com.selverio.bluetoothpic.http.utils.SystemUtils;
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BindModel;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;
import com.selverio.bluetoothpic.utils.OptAnimationLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 蓝牙动画链接
 *
 */
public class BluetoothLoopFilter2 extends Dialog implements
		OnClickListener, BluetoothAnimalHeat.OnAnimalHeatHandlerBack,
		BluetoothBG.OnBGBack, BluetoothBlood.OnBPBack,
		BluetoothMeiLenWeight.OnMeiLenWeightBack, BluetoothSpo2.OnSpo2Back {
	private TextView title_text;
	private ProgressBar custom_image;
	private FrameLayout error_frame;
	private FrameLayout success_frame;
	private FrameLayout warning_frame;
	/**
	 * Receives each successful reading's raw JSON and device type, and ("", 0) when the button
	 * closes the dialog.
	 */
	private OnBluetoothLoopFilter mcallback;
	private Context context;
	private String connectedDeviceName;
	/**
	 * Device type numbers to measure, read by splitting on runs of non-digits in disposeDate.
	 */
	private String recode = "";
	/**
	 * Number of reconnect attempts per device before it is skipped; stays 3 unless the constructor
	 * gets a positive value.
	 */
	private int recodeNo = 3;
	private String connectedDeviceAddress;
	TextView btn_sub;
	private Preference preference;
	private PicAppData picAppdata;
	private Animation anim1;
	private Animation anim2;
	/**
	 * Result of the latest device callback, parsed as BluetoothData with the payload type of
	 * whichever device reported.
	 */
	private BluetoothData<?> bluetoothData;
	private int bluetoothType;// 测量数据类型
	private SuccessTickView msuccessView;
	/**
	 * 成功动画遮盖部分
	 */
	private View mSuccessLeftMask;
	private View mSuccessRightMask;
	/**
	 * 成功时候整体的动画
	 */
	private AnimationSet mSuccessLayoutAnimSet;
	/**
	 * 成功时候蝴蝶结的动画
	 */
	private Animation mSuccessBowAnim;
	/**
	 * Raw bound-device JSON from preferences; addBluetoothDevice matches device names against this
	 * text as substrings.
	 */
	private String json;
	/**
	 * Bound devices parsed from json, handed to DeviceData when a found device is created or
	 * updated.
	 */
	List<BindModel> bindlist = new ArrayList<BindModel>();
	private IntentFilter actionFoundFilter;
	private IntentFilter actionDiscoveryStartedFilter;
	private IntentFilter actionDiscoveryFinishedFilter;
	private IntentFilter actionServicesFoundFilter;
	private BroadcastReceiver broadcastReceiver;
	/**
	 * Devices that passed both the bound-name filter and the recode type filter, polled in list
	 * order by index i.
	 */
	private ArrayList<DeviceData> filtereList;
	/**
	 * Devices from the settings list whose names appear in the bound-device preference, before the
	 * type filter.
	 */
	private ArrayList<DeviceData> filtered;
	private boolean isReceiverRegistered = false;
	private BluetoothAnimalHeat bluetoothAnimalHeat;
	/**
	 * Empty by default, so the name search in fillDevicesView lets every device through.
	 */
	private String searchFilter = "";
	private BluetoothBlood bluetoothBlood;
	private BluetoothBG bluetoothBG;
	private BluetoothMeiLenWeight bluetoothMeiLenWeight;
	private BluetoothSpo2 bluetoothSpo2;
	/**
	 * Set by the first discovery-finished event so the device list is filtered and polling starts
	 * only once per show().
	 */
	private boolean isFirst = false;
	/**
	 * Device's getType() as text; the weight device is only connected when this is "0".
	 */
	private String bind;
	/**
	 * Reconnect attempts made for the current device, reset to 0 whenever a new device is started.
	 */
	private int no=0;
	/**
	 * Polling thread, created once by disposeDate and interrupted by dismiss().
	 */
	private Thread thread;
	/**
	 * True when the polling handler may move on to the next device; each connection attempt clears
	 * it and each finish, skip or error sets it again.
	 */
	private boolean flag=true;
	/**
	 * Index into filtereList of the next device to open; equal to its size once every device has
	 * been tried.
	 */
	int i=0;
	/**
	 * Lets only one failure callback start a retry; cleared when a retry begins and set again when
	 * the delayed reconnect runs.
	 */
	private boolean isMessage=true;

	/**
	 * Stores the callback, builds the preference and app-data helpers, and loads all animations up
	 * front so showPlayAnimation can use them before any device is found.
	 */
	public BluetoothLoopFilter2(android.content.Context context,OnBluetoothLoopFilter mcallback,String recode,int recodeNo) {
		super(context, R.style.jkjc_alertDialogTheme2);
		this.mcallback = mcallback;
		setContext(context);
		if(recodeNo!=0&&recodeNo>0){
			this.recodeNo=recodeNo;
		}
		this.recode=recode;
		mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(),
				R.anim.jkjc_success_bow_roate);
		mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader
				.loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);
		anim1 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
		anim2 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
	}

	/**
	 * 设备链接回调
	 */
	public interface OnBluetoothLoopFilter {
		/**
		 * data is the device's raw JSON reply and bluetoothType its dvtype (1, 2, 3, 4 or 10
		 * here); the close button passes "" and 0.
		 */
		public void onBluetoothLoopFilterBack(String data, int bluetoothType);
	}

	/**
	 * Looks up the views from the dialog layout; until this runs in onCreate, the view fields are
	 * null and showPlayAnimation skips them.
	 */
	private void findView() {
		title_text = (TextView) findViewById(R.id.title_text);
		custom_image = (ProgressBar) findViewById(R.id.custom_image);
		error_frame = (FrameLayout) findViewById(R.id.error_frame);
		success_frame = (FrameLayout) findViewById(R.id.success_frame);
		warning_frame = (FrameLayout) findViewById(R.id.warning_frame);
		msuccessView = (SuccessTickView) success_frame
				.findViewById(R.id.success_tick);
		mSuccessLeftMask = success_frame.findViewById(R.id.mask_left);
		mSuccessRightMask = success_frame.findViewById(R.id.mask_right);

		btn_sub = (TextView) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(this);
	}

	/**
	 * Replaces the context and rebuilds both helpers from it, so preferences and Bluetooth state
	 * always follow the latest context.
	 */
	public void setContext(Context context) {
		this.context = context;
		preference = new Preference(context);
		picAppdata=new PicAppData(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findView must follow setContentView, since the ids only resolve once the layout is
		// inflated.
		setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
		findView();
	}

	/**
	 * super.show() runs first so onCreate has set up the views, then the per-run state is reset
	 * and the search starts. For example, a second show() starts polling again from index 0 with
	 * flag open.
	 */
	@Override
	public void show() {
		super.show();
		isFirst=false;
		i=0;
		flag=true;
		setData();
	}

	private void setData() {
		// An empty or missing bound-device entry stops here with a warning, so no receiver is
		// registered and no discovery starts.
		json=preference.getBluetoothInformation(NamingRule.BLUETOOTHTYPE);
		if (json != null && !json.equals("")) {
			bindlist = new Gson().fromJson(json,
					new TypeToken<List<BindModel>>() {
					}.getType());
			findBluethoot();
		}else{
			showPlayAnimation(2,"未在平台找到你所绑定的设备");
		}
		
	}

	/**
	 * 寻找蓝牙设备
	 */
	@SuppressLint("NewApi")
	private void searchDevices() {
		// One receiver handles every action; found devices are merged into the settings list, and
		// the first discovery-finished event triggers filtering and polling.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// 搜索到蓝牙设备
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					short rssi = intent.getShortExtra(
							BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					if (device != null) {
						addBluetoothDevice(device, rssi);
					}

				} else if (BluetoothDevice.ACTION_UUID.equals(action)) {
					// 搜索到蓝牙设备UUID
				} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
						.equals(action)) {
					// 蓝牙设备开始搜索
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					// 蓝牙设备搜索结束
					if(!isFirst){
						// Later finish events, such as from another discovery run, are ignored
						// until show() clears isFirst.
						isFirst=true;
						fillDevicesView(isFirst);
					}
					// Discovery is cancelled after every finish event so the adapter is free for
					// the device connections that follow.
					picAppdata.cancelDiscovery();
				}
			}
		};
		// The same receiver is registered under four filters; one unregisterReceiver call in
		// unregisterBroadcastReceiver removes all of them.
		actionFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(broadcastReceiver, actionFoundFilter);

		actionDiscoveryStartedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		context.registerReceiver(broadcastReceiver,
				actionDiscoveryStartedFilter);

		actionDiscoveryFinishedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(broadcastReceiver,
				actionDiscoveryFinishedFilter);

		actionServicesFoundFilter = new IntentFilter(
				BluetoothDevice.ACTION_UUID);
		context.registerReceiver(broadcastReceiver, actionServicesFoundFilter);

		isReceiverRegistered = true;
	}

	/**
	 * 填充所有搜索到的蓝牙设备列表
	 */
	@SuppressLint("NewApi")
	private void fillDevicesView(boolean isFirst) {
		// Rebuilds the filtered list from scratch out of every device collected so far in the
		// settings.
		filtered = new ArrayList<DeviceData>();
		for (DeviceData device : this.picAppdata.getSettings().getDevices()) {
			// Concatenating with "" turns a null name into the text "null" instead of failing in
			// toLowerCase.
			String deviceName = "" + device.getName();
			// 对符合搜索过滤条件的设备进行显示
			if (searchFilter == null || searchFilter.isEmpty()
					|| deviceName.toLowerCase().contains(searchFilter.toLowerCase())) {
				// 提供显示无服务的蓝牙设备
				if (this.picAppdata.showNoServicesDevices) {
					// Bound-name matching is a substring test on the stored device string, so a
					// name counts if it appears anywhere in it. When devices without services are
					// hidden, a device also needs at least one UUID.
					if(preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE).contains(deviceName)){
						filtered.add(device);
					}
				} else {
					// 对有服务UUID的设备进行显示
					if(device.getUuids().size() > 0&&preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE).contains(deviceName)){
						filtered.add(device);
					}
				}
			}
		}
		// Only the call made with isFirst true goes on to the type filter and the polling thread.
		if(isFirst){
			disposeDate(filtered);
		}
		// Settings are saved after every pass so the updated device list persists.
		this.picAppdata.saveSettings();
	}

	/**
	 * 处理绑定设备
	 * 
	 * @param arrayList
	 */
	private void disposeDate(ArrayList<DeviceData> arrayList) {
		// Keeps only devices whose dvtype appears in recode, then either starts polling or shows
		// that nothing was found.
		filtereList = new ArrayList<DeviceData>();
		for (DeviceData deviceData : arrayList) {
			// Matching compares the decimal dvtype with each number listed in recode. For example,
			// dvtype 4 matches recode "1,4".
			if(Arrays.asList(recode.split("\\D+")).contains(String.valueOf(deviceData.getDvtype()))){	
				filtereList.add(deviceData);
			}
		}
		if(filtereList.size()>0){
			showPlayAnimation(3, "附近开启设备:" + filtereList.size() + "个");
			// The null check keeps a single polling thread even if disposeDate runs again before
			// dismiss().
			if(thread==null){
				thread=new Thread(new ThreadShow());
				thread.start();
			}
		}else{
			showPlayAnimation(2, "未找到要监测的设备");
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the thread that built the dialog and handles
	 * the ticks from ThreadShow there. A tick does nothing while flag is false, so a device is
	 * only replaced after its attempt finishes or is skipped.
	 */
	Handler handlertime=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1&&flag){
				// With two devices, ticks open index 0, then index 1, and when i reaches 2 the
				// finish message is shown.
				if(filtereList.size()!=i){
					flag=false;
					bluetoothCallType(filtereList.get(i));
					i++;
				}else{
					flag=false;
					showPlayAnimation(3, "已经监测完毕");
					// The dialog closes 1500 ms after the finish message; dismiss() cancels this
					// timer if the dialog closes first.
					timer2 = new Timer();
					task2= new TimerTask() {
						public void run() {
							dismiss();
						}
					};
					timer2.schedule(task2, 1500);
				}	
			}
		}
	};
	
	/**
	 * 判断类型执行动作
	 * 
	 * @param deviceData
	 */
	private void bluetoothCallType(DeviceData deviceData) {
		// Records the device's name, address, type and bind value in fields that retries and
		// callbacks read later, then opens a connection by type; an unsupported type or setup
		// opens flag so the next tick moves on.
		connectedDeviceName = deviceData.getName();
		connectedDeviceAddress = deviceData.getAddress();
		bluetoothType = deviceData.getDvtype();
		bind = String.valueOf(deviceData.getType());
		showPlayAnimation(1, "尝试连接" + connectedDeviceName);
		// Retry counting and the failure guard restart for each new device.
		no=0;
		isMessage=true;
		switch (bluetoothType) {
		case 1:
			// 血压
			closeConnect(bluetoothType);
			// Any earlier connection of this type is destroyed and a fresh object is built for the
			// new name and address; the other types are handled the same way.
			bluetoothBlood = null;
			if (bluetoothBlood == null) {
				bluetoothBlood = new BluetoothBlood(context, BluetoothLoopFilter2.this,
						connectedDeviceName, connectedDeviceAddress);
			}
			bluetoothBlood.onBPCreate();
			break;
		case 2:
			// 血糖
			closeConnect(bluetoothType);
			bluetoothBG = null;
			if (bluetoothBG == null) {
				bluetoothBG = new BluetoothBG(context, BluetoothLoopFilter2.this,
						connectedDeviceName, connectedDeviceAddress);
			}
			bluetoothBG.onBGCreate();
			break;
		case 3:
			// 血氧
			closeConnect(bluetoothType);
			bluetoothSpo2 = null;
			if (bluetoothSpo2 == null) {
				bluetoothSpo2 = new BluetoothSpo2(context, BluetoothLoopFilter2.this,
						connectedDeviceName, connectedDeviceAddress);
			}
			bluetoothSpo2.onSpo2Create();
			break;
		// The weight device needs bind "0" and Bluetooth LE support; otherwise nothing connects
		// and flag is opened so polling skips it.
		case 4:
			// 体重
			if (bind.equals("0")) {
				if (!context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					showPlayAnimation(2, "设备不支持蓝牙4.0,正在为你跳转下一个连接...");
					flag=true;
				} else {
					closeConnect(bluetoothType);
					bluetoothMeiLenWeight = null;
					if (bluetoothMeiLenWeight == null) {
						bluetoothMeiLenWeight = new BluetoothMeiLenWeight(context,
								BluetoothLoopFilter2.this, connectedDeviceName,
								connectedDeviceAddress);
					}
					bluetoothMeiLenWeight.onMLWeightCreate();
				}
			} else {
				flag=true;
				showPlayAnimation(1, "连接错误,正在为你连接下一个设备");
			}
			break;
		case 10:
			closeConnect(bluetoothType);
			bluetoothAnimalHeat = null;
			if (bluetoothAnimalHeat == null) {
				bluetoothAnimalHeat = new BluetoothAnimalHeat(context,
						BluetoothLoopFilter2.this, connectedDeviceName,
						connectedDeviceAddress);
			}
			bluetoothAnimalHeat.onAnimalHeatCreate();
			break;
		// Any dvtype other than 1, 2, 3, 4 or 10 is skipped at once.
		default:
			flag=true;
			showPlayAnimation(1, "连接错误,正在为你连接下一个设备");
			break;
		}
	}

	/**
	 * Network is checked before Bluetooth; either one missing shows a warning and nothing is
	 * searched.
	 */
	private void findBluethoot() {
		if (isNet()) {
			if (picAppdata.getAdapter().isEnabled()) {
				loadSettings();
				searchDevices();
				scanForDevices();
			} else {
				showPlayAnimation(2, "您的设备未开启蓝牙...");
			}
		} else {
			showPlayAnimation(2, "您的设备未开启网络...");
		}
	}

	/**
	 * 判断是否有网
	 * 
	 * @return
	 */
	private boolean isNet() {
		// True if either check reports a connection.
		return SystemUtils.isNetworkAvailable(context)
				|| SystemUtils.isWifiNetWork(context);
	}

	/**
	 * 加载蓝牙设备的历史数据
	 */
	private void loadSettings() {
		this.picAppdata.loadSettings();
	}

	/**
	 * 开始搜索。 当搜索结束后会在内部自行停止
	 */
	private void scanForDevices() {
		// Toggles discovery. If the adapter is already searching, it cancels and shows the warning
		// state (type 2); otherwise it starts a search and shows the progress state (type 1).
		String title = null;
		int progressVisibility = 0;
		// 显示搜索带正在执行的标识
		if (picAppdata.getAdapter().isDiscovering()) {
			picAppdata.getAdapter().cancelDiscovery();
			title = "结束搜索";
			progressVisibility = 2;
		} else {
			picAppdata.getAdapter().startDiscovery();
			title = "搜索附近开启监测设备中...";
			progressVisibility = 1;
		}

		showPlayAnimation(progressVisibility, title);
	}

	/**
	 * 添加蓝牙设备到设备列表中
	 * 
	 * @param device
	 * @param rssi
	 */
	@SuppressLint("NewApi")
	private void addBluetoothDevice(BluetoothDevice device, int rssi) {
		// Devices with no readable address are dropped, since the address is the key for duplicate
		// detection.
		String address = null;
		try {
			address = device.getAddress();
		} catch (Exception e) {
		}
		if (address == null || address.isEmpty()) {
			return;
		}
		String emptyDeviceName=context.getResources().getString(R.string.jkjc_empty_device_name);

		// 判断指定蓝牙设备是否已在列表中存在，避免重复添加
		for (DeviceData deviceData : this.picAppdata.getSettings().getDevices()) {
			// A device already in the list is updated in place with the new RSSI and bound data,
			// so repeated found events never add duplicates.
			if (("" + deviceData.getAddress()).equals(address)) {
				// 更新设备数据
				deviceData.updateData(device, rssi,emptyDeviceName,bindlist);
				return;
			}
		}

		DeviceData deviceData;
		// A new device is kept only if its name, or the empty-device-name text, appears anywhere
		// in the bound-device JSON; other devices are not added.
		if (device.getName()!=null&&json.contains(device.getName())) {
			deviceData = new DeviceData(device, rssi,emptyDeviceName,bindlist);
			this.picAppdata.getSettings().getDevices().add(deviceData);
		}else if(emptyDeviceName!=null&&json.contains(emptyDeviceName)){
			deviceData = new DeviceData(device, rssi,emptyDeviceName,bindlist);
			this.picAppdata.getSettings().getDevices().add(deviceData);
		}
		// Devices are serialized only when device statistics collection is on.
		if (picAppdata.collectDevicesStat) {
			picAppdata.serializeDevices();
		}
	}

	/**
	 * type 1 shows the spinner (in progress), 2 the warning frame and 3 the success frame with the
	 * tick; any other type does nothing. Types 1 and 2 clear the mask animations afterwards.
	 */
	@SuppressLint("InlinedApi")
	private void showPlayAnimation(int type, String content) {
		switch (type) {
		case 1:
			// 正在进行动画
			if (custom_image != null) {
				custom_image.setVisibility(View.VISIBLE);
			}
			if (warning_frame != null) {
				warning_frame.setVisibility(View.GONE);
			}
			if (success_frame != null) {
				success_frame.setVisibility(View.GONE);
			}
			if (title_text != null) {
				title_text.setText(content);
			}
			break;
		case 2:
			// 异常动画
			if (custom_image != null) {
				custom_image.startAnimation(anim1);
				custom_image.setVisibility(View.GONE);
			}
			if (success_frame != null) {
				success_frame.setVisibility(View.GONE);
			}
			if (warning_frame != null) {
				warning_frame.setVisibility(View.VISIBLE);
				warning_frame.startAnimation(anim2);
			}
			if (title_text != null) {
				title_text.setText(content);
			}
			break;
		case 3:
			// 完整动画
			if (custom_image != null) {
				custom_image.startAnimation(anim1);
				custom_image.setVisibility(View.GONE);
			}
			if (success_frame != null) {
				success_frame.startAnimation(anim2);
				success_frame.setVisibility(View.VISIBLE);
			}
			if (warning_frame != null) {
				warning_frame.setVisibility(View.GONE);
			}
			if (title_text != null) {
				title_text.setText(content);
			}
			// Returns before restore() so the success mask animation just started is not cleared.
			playAnimation();
			return;
		default:
			return;
		}
		this.restore();
	}

	/**
	 * 播放遮盖动画
	 */
	private void playAnimation() {
		// Starts the tick drawing and the bow rotation on the right mask; nothing is undone here,
		// since restore() clears the masks on the next non-success state.
		if (msuccessView != null) {
			msuccessView.startTickAnim();
		}
		if (mSuccessRightMask != null) {
			mSuccessRightMask.startAnimation(mSuccessBowAnim);
		}
	}

	/**
	 * Clears the mask animations so a later success state starts them fresh.
	 */
	private void restore() {
		if (mSuccessLeftMask != null) {
			mSuccessLeftMask.clearAnimation();
		}
		if (mSuccessRightMask != null) {
			mSuccessRightMask.clearAnimation();
		}
	}

	/**
	 * Only btn_sub has this listener; it sends the empty reply ("", 0) before closing.
	 */
	@Override
	public void onClick(View v) {
		this.mcallback.onBluetoothLoopFilterBack("",0);
		dismiss();
	}

	@Override
	public void dismiss() {
		// Teardown stops discovery and the receiver, then the timers and the polling thread, then
		// each device connection. The weight connection is released whenever it was created.
		super.dismiss();
		// Discovery is cancelled before the receiver is removed, so a late finish event cannot
		// start filtering again.
		this.picAppdata.cancelDiscovery();
		unregisterBroadcastReceiver();
		this.picAppdata.disconnect();
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task = null;
		}
		if(timer2!=null){
			timer2.cancel();
			timer2 = null;
		}
		if(task2!=null){
			task2.cancel();
			task2 = null;
		}
		// Interrupting makes ThreadShow catch InterruptedException and return; clearing the field
		// lets a later show() start a new thread.
		if(thread!=null&&thread.isAlive()){
			thread.interrupt();
			thread=null;
		}
		// Each connection is destroyed and its field cleared, so a later bluetoothCallType or
		// openConnect builds new objects.
		if (bluetoothBlood != null) {
			bluetoothBlood.onBpDestroy();
			bluetoothBlood=null;
		}
		if (bluetoothBG != null) {
			bluetoothBG.onBGDestroy();
			bluetoothBG=null;
		}
		if (bluetoothSpo2 != null) {
			bluetoothSpo2.onSpo2Destroy();
			bluetoothSpo2=null;
		}
		if (bluetoothAnimalHeat != null) {
			bluetoothAnimalHeat.onAnimalHeatDestroy();
			bluetoothAnimalHeat=null;
		}
		if (bind != null &&!bind.equals("")) {
			if(bind.equals("0")){
				if(bluetoothMeiLenWeight!=null){ 
					bluetoothMeiLenWeight.onMLWeightDestroy();
					bluetoothMeiLenWeight=null;
				}
			}
		}
		if(bluetoothMeiLenWeight!=null){
			bluetoothMeiLenWeight.onMLWeightDestroy();
			bluetoothMeiLenWeight=null;
		}
	}

	/**
	 * The null check keeps a second dismiss() from unregistering again, which Android rejects with
	 * IllegalArgumentException.
	 */
	private void unregisterBroadcastReceiver() {
		if (broadcastReceiver != null) {
			context.unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
			this.isReceiverRegistered = false;
		}
	}

	// 动物蓝牙
	@Override
	public void onBlueToothAnimalHeatHandlerBack(String data) {
		// Each device callback parses the reply into its own payload type, then judges it with the
		// current bluetoothType field, not the callback's kind.
		bluetoothData = new Gson().fromJson(data,
				new TypeToken<BluetoothData<AnimalHeat>>() {
				}.getType());
		judgmentStandards(bluetoothData, bluetoothType, data);
	}

	// 体重蓝牙
	@Override
	public void onBlueToothMeiLenWeightBack(String data) {
		bluetoothData = new Gson().fromJson(data,
				new TypeToken<BluetoothData<MeiLenWeight>>() {
				}.getType());
		judgmentStandards(bluetoothData, bluetoothType, data);
	}

	// 血氧蓝牙
	@Override
	public void onBlueToothSpo2Back(String data) {
		bluetoothData = new Gson().fromJson(data,
				new TypeToken<BluetoothData<Spo2>>() {
				}.getType());
		judgmentStandards(bluetoothData, bluetoothType, data);
	}

	// 血糖蓝牙
	@Override
	public void onBlueToothBGBack(String data) {
		bluetoothData = new Gson().fromJson(data,
				new TypeToken<BluetoothData<BG>>() {
				}.getType());
		judgmentStandards(bluetoothData, bluetoothType, data);
	}

	// 血压蓝牙
	@Override
	public void onBlueToothBPBack(String data) {
		bluetoothData = new Gson().fromJson(data,
				new TypeToken<BluetoothData<BP>>() {
				}.getType());
		judgmentStandards(bluetoothData, bluetoothType, data);
	}

	/**
	 * 判定标准逻辑
	 * 
	 * @param bluetoothData
	 * @param bluetoothType
	 * @param json2
	 */
	private void judgmentStandards(BluetoothData<?> bluetoothData,
			int bluetoothType, String json2) {
		// Logs the device type and result code, or null when parsing gave nothing.
		System.out.println(bluetoothType+":"+(bluetoothData != null ? bluetoothData.getCode() : null));
		if (bluetoothData != null) {
			if (bluetoothData.getCode() != 0) {
				// 失败
				switch (bluetoothType) {
				// Types 1, 2, 3 and 10 share one rule: -1 shows the device's message and keeps
				// waiting, -3, -5, -6 and -7 mean no data and start a retry, and other nonzero
				// codes change nothing.
				case 1:
					// 血压
					if (bluetoothData.getCode() == -1) {
						// 连接失败
						showPlayAnimation(1, bluetoothData.getMessage());
					} else if (bluetoothData.getCode() == -3
							|| bluetoothData.getCode() == -5
							|| bluetoothData.getCode() == -6
							|| bluetoothData.getCode() == -7) {
						// 未获取到数据
						if(isMessage){
							isMessage=false;
							// With recodeNo 3, failures at no 0, 1 and 2 retry and raise no to 3;
							// the fourth failure opens flag and the device is skipped.
							if(no==recodeNo){
								// 跳过 连接下个设备
								flag = true;
								return;
							}
							no++;
							// Keeps the polling handler from moving on while the delayed reconnect
							// is pending.
							flag=false;
							closeConnect(bluetoothType);
							openConnect(bluetoothType);
						}
					}
					break;
				case 2:
					// 血糖
					if (bluetoothData.getCode() == -1) {
						// 连接失败
						showPlayAnimation(1, bluetoothData.getMessage());
					} else if (bluetoothData.getCode() == -3
							|| bluetoothData.getCode() == -5
							|| bluetoothData.getCode() == -6
							|| bluetoothData.getCode() == -7) {
						// 未获取到数据
						if(isMessage){
							isMessage=false;
							if(no==recodeNo){
								// 跳过 连接下个设备
								flag = true;
								return;
							}
							no++;
							flag=false;
							closeConnect(bluetoothType);
							openConnect(bluetoothType);
						}
					}
					break;
				case 3:
					// 血氧
					if (bluetoothData.getCode() == -1) {
						// 连接失败
						showPlayAnimation(1, bluetoothData.getMessage());
					} else if (bluetoothData.getCode() == -3
							|| bluetoothData.getCode() == -5
							|| bluetoothData.getCode() == -6
							|| bluetoothData.getCode() == -7) {
						// 未获取到数据
						if(isMessage){
							isMessage=false;
							if(no==recodeNo){
								// 跳过 连接下个设备
								flag = true;
								return;
							}
							no++;
							flag=false;
							closeConnect(bluetoothType);
							openConnect(bluetoothType);
						}
					}
					break;
				// For the weight device, -1, -2 and -3 count as connection messages, and only -7
				// triggers a retry.
				case 4:
					// 体重
					if (bluetoothData.getCode() == -1
							|| bluetoothData.getCode() == -2
							|| bluetoothData.getCode() == -3) {
						// 连接失败
						showPlayAnimation(1, bluetoothData.getMessage());
					} else if (bluetoothData.getCode()==-7) {
						// 未获取到数据
						if(isMessage){
							isMessage=false;
							if(no==recodeNo){
								// 跳过 连接下个设备
								flag = true;
								return;
							}
							no++;
							flag=false;
							closeConnect(bluetoothType);
							openConnect(bluetoothType);
						}
					}
					break;
				case 10:
					if (bluetoothData.getCode() == -1) {
						// 连接失败
						showPlayAnimation(1, bluetoothData.getMessage());
					} else if (bluetoothData.getCode() == -3
							|| bluetoothData.getCode() == -5
							|| bluetoothData.getCode() == -6
							|| bluetoothData.getCode() == -7) {
						// 未获取到数据
						if(isMessage){
							isMessage=false;
							if(no==recodeNo){
								// 跳过 连接下个设备
								flag = true;
								return;
							}
							no++;
							flag=false;
							closeConnect(bluetoothType);
							openConnect(bluetoothType);
						}
					}
					break;
				default:
					break;
				}

			} else {
				// A code of 0 is a reading: the connection is released, the raw JSON goes to the
				// caller, and flag lets the next tick open the next device.
				closeConnect(bluetoothType);
				mcallback.onBluetoothLoopFilterBack(json2, bluetoothType);
				// 跳过 连接下个设备
				flag = true;
			}
		} else {
			//跳过 连接下个设备
			flag=true;
			// Unparseable or empty replies skip the device.
			showPlayAnimation(2, "连接异常,正在连接下一个设备");
		}
	}

	/**
	 * 关闭连接设备
	 * 
	 * @param bluetoothType
	 */
	private void closeConnect(int bluetoothType) {
		// Calls destroy on the connection object of the given type but keeps the reference, so
		// openConnect can call create on the same object again.
		switch (bluetoothType) {
		case 1:
			// 血压
			if (bluetoothBlood != null) {
				bluetoothBlood.onBpDestroy();
			}
			break;
		case 2:
			// 血糖
			if (bluetoothBG != null) {
				bluetoothBG.onBGDestroy();
			}
			break;
		case 3:
			// 血氧
			if (bluetoothSpo2 != null) {
				bluetoothSpo2.onSpo2Destroy();
			}
			break;
		case 4:
			// 体重
			if (bluetoothMeiLenWeight != null) {
				bluetoothMeiLenWeight.onMLWeightDestroy();
			}
			break;
		case 10:
			if (bluetoothAnimalHeat != null) {
				bluetoothAnimalHeat.onAnimalHeatDestroy();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 失败重连
	 */
	Timer timer;
	TimerTask task;
	Timer timer2;
	TimerTask task2;
	/**
	 * Shows the attempt number, then reconnects the current device after 3000 ms on a Timer
	 * thread, using the name and address stored by bluetoothCallType.
	 */
	private void openConnect(final int bluetoothType) {
		showPlayAnimation(1, "连接失败,第"+no+"次重新连接中...");
		// Each call stores a new timer and task, and dismiss() cancels the latest ones.
		timer = new Timer();
		task = new TimerTask() {

			public void run() {
				// Opens the failure guard again so the reconnected device's next failure can be
				// handled.
				isMessage=true;
			switch (bluetoothType) {
				case 1:
					// 血压
					if (bluetoothBlood == null) {
						bluetoothBlood = new BluetoothBlood(context, BluetoothLoopFilter2.this,
								connectedDeviceName, connectedDeviceAddress);
					}
					bluetoothBlood.onBPCreate();
					break;
				case 2:
					// 血糖
					if (bluetoothBG == null) {
						bluetoothBG = new BluetoothBG(context, BluetoothLoopFilter2.this,
								connectedDeviceName, connectedDeviceAddress);
					}
					bluetoothBG.onBGCreate();
					break;
				case 3:
					// 血氧
					if (bluetoothSpo2 == null) {
						bluetoothSpo2 = new BluetoothSpo2(context, BluetoothLoopFilter2.this,
								connectedDeviceName, connectedDeviceAddress);
					}
					bluetoothSpo2.onSpo2Create();
					break;
				// When bind is not "0", a weight retry does nothing.
				case 4:
					// 体重
					if (bind.equals("0")) {
						if (!context.getPackageManager().hasSystemFeature(
								PackageManager.FEATURE_BLUETOOTH_LE)) {
							showPlayAnimation(2, "设备不支持蓝牙4.0,正在为你跳转下一个连接...");
							flag=true;
						} else {
							if (bluetoothMeiLenWeight == null) {
								bluetoothMeiLenWeight = new BluetoothMeiLenWeight(context,
										BluetoothLoopFilter2.this, connectedDeviceName,
										connectedDeviceAddress);
							}
							bluetoothMeiLenWeight.onMLWeightCreate();
						}
					}
					break;
				case 10:
					if (bluetoothAnimalHeat == null) {
						bluetoothAnimalHeat = new BluetoothAnimalHeat(context,
								BluetoothLoopFilter2.this, connectedDeviceName,
								connectedDeviceAddress);
					}
					bluetoothAnimalHeat.onAnimalHeatCreate();
					break;
				default:
					flag=true;
					showPlayAnimation(1, "连接错误,正在为你连接下一个设备");
					break;
				}
			}
		};
		timer.schedule(task, 3000);
	}
	
	  /**
	   * Posts a what=1 message every time milliseconds until interrupted; other exceptions are
	   * printed and the loop continues.
	   */
	  class ThreadShow implements Runnable{
         public void run() {
             while (true) {
                 try {
                       // The sleep comes before the first message, so the first device is opened
                       // one interval after polling starts.
                       Thread.sleep(time);
                       Message msg = new Message();
                       msg.what = 1;
                       handlertime.sendMessage(msg);
                 } catch (InterruptedException e) {
                       // 弹窗关闭时中断，结束轮询
                       return;
                 } catch (Exception e) {
                       e.printStackTrace();
                 }
             }
         }
	  }
	  /**
	   * Polling interval in milliseconds; at 5000 each device gets at least five seconds before
	   * the next tick checks flag.
	   */
	  int time=5000;
}
