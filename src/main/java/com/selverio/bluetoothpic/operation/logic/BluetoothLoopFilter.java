/*
 * Runs a modal dialog that scans for nearby Bluetooth health devices, connects in turn to each one
 * whose type code is still requested, and passes each successful reading to the caller. show()
 * checks the stored bind list and device list, then registers a broadcast receiver and starts
 * discovery. The first discovery-finished broadcast filters the found devices and starts a worker
 * thread that posts a tick every five seconds. The tick handler moves through the filtered list
 * one device per tick, but only while flag is true; result handling or an unsupported type sets
 * flag again. Successful types are removed from deviceTypeCodes, and after the last device the
 * dialog closes if none remain or rescans if some do. dismiss() stops discovery, the timers, the
 * worker thread and every device connection.
 */
package com.selverio.bluetoothpic.operation.logic;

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
import cn.pedant.SweetAlert.SuccessTickView;
import com.selverio.bluetoothpic.http.utils.SystemUtils;
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BindModel;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;
import cn.pedant.SweetAlert.OptAnimationLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BluetoothLoopFilter extends Dialog implements android.view.View.OnClickListener,BluetoothAnimalHeat.OnAnimalHeatHandlerBack,BluetoothBG.OnBGBack,BluetoothBlood.OnBPBack, BluetoothMeiLenWeight.OnMeiLenWeightBack,BluetoothSpo2.OnSpo2Back {
	private Context context;
	private OnBluetoothLoopFilter mcallback;
	private Preference preference;
	private BluetoothData bluetoothData;// 蓝牙数据返回
	private PicAppData picAppdata;
	/**
	 * Gate for the tick handler: when true, the next tick moves to the next device. It is cleared
	 * before each connection attempt and while a scan runs. It is set by successes, null results,
	 * given-up retries and unsupported types.
	 */
	private boolean flag = true;
	
	/**
	 * Searched as plain text with contains() in addBluetoothDevice, so a device name that appears
	 * anywhere in this JSON counts as bound.
	 */
	private String json;//数据库中的设备编号
	private String connectedDeviceName;//蓝牙设备名称
	private String connectedDeviceAddress;//蓝牙设备地址

	private String[] deviceTypeCodes; //所要检测同步的设备编号
	/**
	 * Holds the array given to the constructor so show() can restore the full set; deleteString
	 * assigns a new array to deviceTypeCodes and never changes this one.
	 */
	private String[] requestedTypeCodes;

	List<BindModel> bindlist = new ArrayList<BindModel>();//绑定设备列表
	private BluetoothSpo2 bluetoothSpo2; // 血氧
	private BluetoothBlood bluetoothBlood;// 血压
	private BluetoothBG bluetoothBG; // 血糖
	private BluetoothAnimalHeat bluetoothAnimalHeat; // 体温
	private BluetoothMeiLenWeight bluetoothMeiLenWeight;// 美玲体重
	private Thread thread;
	private int bluetoothType;//设备类型
	private String bind;
	private BroadcastReceiver broadcastReceiver; 
	private IntentFilter actionFoundFilter; 
	private IntentFilter actionDiscoveryStartedFilter;
	private IntentFilter actionDiscoveryFinishedFilter;
	private IntentFilter actionServicesFoundFilter;
	/**
	 * Set by searchDevices, so unregisterBroadcastReceiver only unregisters a receiver that was
	 * actually registered.
	 */
	private boolean isReceiverRegistered = false; 
	
	private ArrayList<DeviceData> filtered;//附近开启的设备
	private ArrayList<DeviceData> filtereList;//所要检测的已开启设备
	/**
	 * Empty by default, which lets every device pass the name filter in fillDevicesView.
	 */
	private String searchFilter = "";
	
	/**
	 * Maximum retries per device after error codes; the constructor keeps 3 unless a positive
	 * count is passed.
	 */
	private int recodeNo = 3;
	/**
	 * Lets only the first discovery-finished broadcast of a scan build the device list; the tick
	 * handler resets it before a rescan.
	 */
	private boolean isFirst = false;
	/**
	 * JSON text of the codes still to be measured, rebuilt whenever deviceTypeCodes changes and
	 * searched by disposeDate.
	 */
	private String recode = "";
	/**
	 * Retry count for the current device, reset to 0 by bluetoothCallType and compared with
	 * recodeNo.
	 */
	private int no = 0;
	
	// 更新小项
	private FrameLayout success_frame, warning_frame,
			error_frame;
	private SuccessTickView msuccessView;

	private View mSuccessLeftMask;
	private View mSuccessRightMask;
	private Animation mSuccessBowAnim;
	
	private Animation anim1;
	private Animation anim2;
	TextView btn_sub;
	private ProgressBar custom_image;
	private TextView title_text;
	private AnimationSet mSuccessLayoutAnimSet;
	
	/**
	 * Position in filtereList of the next device the tick handler will connect.
	 */
	int deviceIndex = 0;
	/**
	 * Counts scans started after the first round; show() resets it.
	 */
	int scan = 0;
	
	/**
	 * Lets only the first error report of an attempt start a retry; judgmentStandards clears it
	 * and the retry task sets it again when it reconnects.
	 */
	private boolean isMessage = true;
	//是否是扫描
	private boolean isScans = true;
	
	/**
	 * Only builds the dialog; scanning starts in show(). setContext runs here so the preference
	 * and app data exist before show() needs them, and the animations are loaded for
	 * showPlayAnimation.
	 */
	public BluetoothLoopFilter(Context context,
			OnBluetoothLoopFilter mcallback, String[] deviceTypeCodes,int recodeNo) {
		super(context, R.style.jkjc_alertDialogTheme2);
		this.mcallback = mcallback;
		setContext(context);
		this.isScans = true;
	
		// Zero or negative counts leave the default of 3 retries.
		if(recodeNo!=0){
			if(recodeNo>0){
				this.recodeNo = recodeNo;
			}
		}
		
		//相应设备编号存入数组
		this.deviceTypeCodes = deviceTypeCodes;
		this.requestedTypeCodes = deviceTypeCodes;
		this.recode = new Gson().toJson(this.deviceTypeCodes);
		
		mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(),
				R.anim.jkjc_success_bow_roate);
		mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader
				.loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);
		anim1 = AnimationUtils.loadAnimation(context,
				R.anim.jkjc_alpha1);
		anim2 = AnimationUtils.loadAnimation(context,
				R.anim.jkjc_alpha2);
	}

	// 搜索设备到列表
	@SuppressLint("NewApi")
	private void addBluetoothDevice(BluetoothDevice device, int rssi) {
		// Records a found device in the stored settings list. getAddress is wrapped in a try, and
		// a failed, null or empty address drops the device because it cannot be keyed.
		String deviceAddress = null;
		try {
			deviceAddress = device.getAddress();
		} catch (Exception e) {
		}
		if ((deviceAddress == null) || (deviceAddress.isEmpty())) {
			return;
		}
		String deviceName = this.context.getResources().getString(
				R.string.jkjc_empty_device_name);
		// An address already in the list only refreshes that entry and returns early, which skips
		// serialization.
		for (DeviceData deviceData : picAppdata.getSettings().getDevices()) {
			if (("" + deviceData.getAddress()).equals(deviceAddress)) {
				deviceData.updateData(device, rssi, deviceName, bindlist);
				return;
			}
		}
		DeviceData deviceData;
		// A new device is added when its own name, or failing that the placeholder name resource,
		// occurs in the bind JSON text; otherwise it is ignored, but serialization below still
		// runs when enabled.
		if ((device.getName() != null)
				&& (json.contains(device.getName()))) {
			deviceData = new DeviceData(device, rssi, deviceName, bindlist);
			picAppdata.getSettings().getDevices().add(deviceData);
		} else if ((deviceName != null)
				&& (json.contains(deviceName))) {
			deviceData = new DeviceData(device, rssi, deviceName, bindlist);
			picAppdata.getSettings().getDevices().add(deviceData);
		}
		if (picAppdata.collectDevicesStat) {
			picAppdata.serializeDevices();
		}
	}


	/**
	 * Starts a connection to one filtered device. It records the name, address, type and bind
	 * value that the callbacks and retries use, closes any earlier object of that type and creates
	 * a new one. The device object's callback later reports through judgmentStandards.
	 */
	private void bluetoothCallType(DeviceData deviceData){
		this.connectedDeviceName = deviceData.getName();
		this.connectedDeviceAddress = deviceData.getAddress();
		this.bluetoothType = deviceData.getDvtype();
		this.bind = String.valueOf(deviceData.getType());
		
		showPlayAnimation(1, "尝试连接"+this.connectedDeviceName);
		
		// A new device starts with zero retries and accepts its first error report.
		no = 0;
		isMessage = true;
		switch (bluetoothType) {
		case 1:// 血压
			// The old object of this type is closed before its field is replaced, since a replaced
			// object could no longer be reached by closeConnect or dismiss.
			closeConnect(bluetoothType);
			bluetoothBlood = null;
			if (bluetoothBlood == null) {
				bluetoothBlood = 
						new BluetoothBlood(context, this, this.connectedDeviceName,
								this.connectedDeviceAddress);
			}
			bluetoothBlood.onBPCreate();
			break;
		case 2:// 血糖
			closeConnect(bluetoothType);
			bluetoothBG = null;
			if (bluetoothBG == null) {
				bluetoothBG = 
						new BluetoothBG(context, this, this.connectedDeviceName,
								this.connectedDeviceAddress);
			}
			bluetoothBG.onBGCreate();
			break;
		case 3:// 血氧
			closeConnect(bluetoothType);
			bluetoothSpo2 = null;
			if (bluetoothSpo2 == null) {
				bluetoothSpo2 = 
						new BluetoothSpo2(context, this, this.connectedDeviceName,
								this.connectedDeviceAddress);
			}
			bluetoothSpo2.onSpo2Create();
			break;
		case 4:// 体重
			// Weighing devices are connected only when bind is "0" and the phone has Bluetooth LE;
			// otherwise flag is set so the next tick skips to the next device.
			if (bind.equals("0")) {
				if (!context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					showPlayAnimation(2,"设备不支持蓝牙4.0,正在为你跳转下一个连接...");
					flag = true;
				} else {
					closeConnect(bluetoothType);
					bluetoothMeiLenWeight = null;
					if (bluetoothMeiLenWeight == null) {
						bluetoothMeiLenWeight = 
								new BluetoothMeiLenWeight(context, this, this.connectedDeviceName,
										this.connectedDeviceAddress);
					}
					bluetoothMeiLenWeight.onMLWeightCreate();
				}
			} else {
				flag = true;
			}
			
			break;
		case 10:// 体温
			closeConnect(bluetoothType);
			bluetoothAnimalHeat = null;
			if (bluetoothAnimalHeat == null) {
				bluetoothAnimalHeat = 
						new BluetoothAnimalHeat(context, this, this.connectedDeviceName,
								this.connectedDeviceAddress);
			}
			bluetoothAnimalHeat.onAnimalHeatCreate();
			break;

		
		// Unknown types set flag so the loop moves on at the next tick.
		default:
			flag = true;
			showPlayAnimation(1, "连接错误,正在为你连接下一个设备");
			break;
		}
	}
	
	
	// 关闭连接
	private void closeConnect(int bluetoothType) {
		// Ends the connection of the given type if its object exists. The field is kept, so
		// openConnect can reuse the same object. Unknown types do nothing.
		switch (bluetoothType) {
		case 1:
			if (bluetoothBlood != null) {
				bluetoothBlood.onBpDestroy();
			}
			break;
		case 2:
			if (bluetoothBG != null) {
				bluetoothBG.onBGDestroy();
			}
			break;
		case 4:
			if (bluetoothMeiLenWeight != null) {
				bluetoothMeiLenWeight.onMLWeightDestroy();
			}
			break;
		case 3:
			if (bluetoothSpo2 != null) {
				bluetoothSpo2.onSpo2Destroy();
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
	 * Drops every code equal to type after trimming and keeps the rest trimmed, then rebuilds
	 * recode. Example: [" 3", "1"] with type 3 becomes ["1"].
	 */
	private void deleteString(int type){
		String[] model = deviceTypeCodes;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < model.length; i++) {
			if(!model[i].trim().equals(String.valueOf(type))){
				list.add(model[i].trim());
			}
		}
		// With no codes left, the array has length 0, which the tick handler reads as all
		// measurements done.
		deviceTypeCodes = new String[list.size()];
		if(list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				deviceTypeCodes[i] = list.get(i);
			}
		}
		recode = new Gson().toJson(deviceTypeCodes);
	}
	
	/**
	 * Keeps the found devices whose type is still pending, then starts or restarts the tick loop.
	 */
	private void disposeDate(ArrayList<DeviceData> filtereds){
		filtereList = new ArrayList<DeviceData>();
		for (DeviceData deviceData : filtereds) {
			// Matching looks for the quoted code in the JSON text of the remaining codes, so only
			// a whole element matches. For example, dvtype 3 is kept while recode is ["3","10"].
			if(recode.contains("\"" + deviceData.getDvtype() + "\"")){
				filtereList.add(deviceData);
			}
		}
		if(filtereList.size()>0){
			showPlayAnimation(3, "附近开启设备:"+filtereList.size()+"个");
			//同步开始
			if(isScans){
				// On the first scan the worker thread is started once; later scans reuse it. After
				// a rescan, the else branch restarts the index at 0 and sets flag, so the next
				// tick connects to the first device again.
				flag = true;
				if(thread == null){
					thread = new Thread(new ThreadShow());
					thread.start();
				}
			}else{
				deviceIndex = 0;
				flag = true;
			}
		}else{
			showPlayAnimation(2, isScans?"未找到要监测的设备":"未找到附近开启的健康监测设备.");
		}
	}
	
	/*
	 * 更新设备
	 */
	@SuppressLint("NewApi")
	private void fillDevicesView(boolean isFirst) {
		
		// Builds the list of found devices worth connecting to. A device passes when its name
		// occurs in the stored device list text and, unless showNoServicesDevices is set, it also
		// reports at least one service UUID.
		filtered = new ArrayList<DeviceData>();
		for (DeviceData deviceData : picAppdata.getSettings().getDevices()) {
			String address = "" + deviceData.getName();
			if(searchFilter == null || searchFilter.isEmpty() || address.toLowerCase().contains(searchFilter.toLowerCase())){
				if(picAppdata.showNoServicesDevices
						? preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE).contains(address)
						: ((deviceData.getUuids().size()>0)&&(preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE)).contains(address))){
					filtered.add(deviceData);
				}
			}
		}
		// Only the discovery-finished path passes true; the settings are saved either way.
		if(isFirst){
			disposeDate(filtered);
		}
	
		picAppdata.saveSettings();
	}
	
	/*
	 * 获取网络状态并判断蓝牙是否开启
	 */
	private void findBluethoot(String info){
		// The network must be available and the adapter enabled before any scan. Settings are
		// loaded before the receiver is registered because addBluetoothDevice updates the loaded
		// device list. Either failure only shows a warning.
		String message = "";
		//检测网络
		if(isNet()){
			//开启蓝牙
			if(picAppdata.getAdapter().isEnabled()){
				//获取设置信息
				loadSettings();
				//注册蓝牙广播
				searchDevices();
				//查找设备
				scanForDevices(info);
				return;
			}else{
				message = "您的设备未开启蓝牙...";
			}
		}else{
			message = "您的设备未开启网络...";
		}
		showPlayAnimation(2, message);
	}
	
	// 查找试图
	private void findView() {
		// Must run after setContentView in onCreate. Until then the view fields stay null, which
		// showPlayAnimation and playAnimation check for.
		this.title_text = (TextView)findViewById(R.id.title_text);
		this.custom_image = (ProgressBar)findViewById(R.id.custom_image);
		this.error_frame = (FrameLayout) findViewById(R.id.error_frame);
		this.success_frame = (FrameLayout) findViewById(R.id.success_frame);
		this.warning_frame = (FrameLayout) findViewById(R.id.warning_frame);
		this.msuccessView = ((SuccessTickView) this.success_frame
				.findViewById(R.id.success_tick));
		this.mSuccessLeftMask = this.success_frame
				.findViewById(R.id.mask_left);
		this.mSuccessRightMask = this.success_frame
				.findViewById(R.id.mask_right);
		
		this.btn_sub = (TextView)findViewById(R.id.btn_sub);
		this.btn_sub.setOnClickListener(this);
	}

	/**
	 * Either check passing counts as having a network.
	 */
	private boolean isNet(){
		return SystemUtils.isNetworkAvailable(context)||SystemUtils.isWifiNetWork(context);
	}
	
	/**
	 * Returns true only when every requested type code equals the dvtype of some entry in the
	 * stored device list. Each code that is found removes one copy from a working list, and
	 * anything left means a device is missing. Example: codes ["1","3"] with stored types 1 and 10
	 * leave ["3"], so the result is false. With no codes the result is true.
	 */
	private boolean ismatch(){
		boolean isTrue = false;
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < deviceTypeCodes.length; i++) {
			list.add(deviceTypeCodes[i]);
		}
		String json = preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
        List<BluetoothInformationHttp> informationHttps = new Gson().fromJson(json,
                new TypeToken<List<BluetoothInformationHttp>>() {
                }.getType());
		// A null or empty stored list removes nothing, so any requested code makes the check fail.
		if (informationHttps != null&&informationHttps.size() > 0) {
			for (int i = 0; i < deviceTypeCodes.length; i++) {
				for (int j = 0; j < informationHttps.size(); j++) {
					if(deviceTypeCodes[i].equals(informationHttps.get(j).getDvtype())){
						list.remove(deviceTypeCodes[i]);
						break;
					}
				}
			}
		}
		if(list.size()>0){
			isTrue = false;
		}else{
			isTrue =true;
		}
		
		return isTrue;
	}
	
	
	/**
	 * Applies one device reading. Code 0 is a success: the connection ends, the type leaves the
	 * pending codes, the caller gets the raw JSON and the loop may advance. Disconnect codes only
	 * update the message. Error codes start a delayed retry until no reaches recodeNo, and then
	 * the loop moves on. A null reading also moves on.
	 */
	private void judgmentStandards(BluetoothData<?> bluetoothData, int bluetoothType,
			String data) {
		System.out.println(bluetoothType+":"+(bluetoothData != null ? bluetoothData.getCode() : null));
		if(bluetoothData != null){
			if (bluetoothData.getCode() == 0) {// 正确
				closeConnect(bluetoothType);
				deleteString(bluetoothType);
				mcallback.onBluetoothLoopFilterBack(data, bluetoothType);
				flag = true;
				return;
			}
			switch ( bluetoothType ) {
			case 1:// 血压
				if (bluetoothData.getCode() == -1) {// 断开
					showPlayAnimation(1, bluetoothData.getMessage());
				} else if ((bluetoothData.getCode() == -3||bluetoothData.getCode() == -5||bluetoothData.getCode() == -6||bluetoothData.getCode() == -7) && isMessage) {// 错误
					isMessage = false;
					// With the default recodeNo of 3, errors lead to retries 1, 2 and 3. The
					// fourth error finds no equal to 3 and sets flag, so the next tick goes to the
					// next device.
					if(no==recodeNo){
						flag = true;
					}else{
						no++;
						// flag stays false during the retry, so the tick handler waits for it.
						flag = false;
						closeConnect(bluetoothType);
						openConnect(bluetoothType);
					}
				}
				break;
			case 2:// 血糖
				if (bluetoothData.getCode() == -1) {// 断开
					showPlayAnimation(1, bluetoothData.getMessage());
				} else if ((bluetoothData.getCode() == -3||bluetoothData.getCode() == -5||bluetoothData.getCode() == -6||bluetoothData.getCode() == -7) && isMessage) {// 错误
					isMessage = false;
					if(no==recodeNo){
						flag = true;
					}else{
						no++;
						flag = false;
						closeConnect(bluetoothType);
						openConnect(bluetoothType);
					}
				}
				break;
			case 3:// 血氧
				if (bluetoothData.getCode() == -1) {// 断开
					showPlayAnimation(1, bluetoothData.getMessage());
				} else if ((bluetoothData.getCode() == -3||bluetoothData.getCode() == -5||bluetoothData.getCode() == -6||bluetoothData.getCode() == -7) && isMessage) {// 错误
					isMessage = false;
					if(no==recodeNo){
						flag = true;
					}else{
						no++;
						flag = false;
						closeConnect(bluetoothType);
						openConnect(bluetoothType);
					}
				}
				break;
			case 4:// 体重
				// Weighing devices treat -1, -2 and -3 as disconnects and only -7 as an error that
				// triggers a retry.
				if (bluetoothData.getCode() == -1 || bluetoothData.getCode() == -2 || bluetoothData.getCode() == -3) {// 断开
					showPlayAnimation(1, bluetoothData.getMessage());
				}else if (bluetoothData.getCode() == -7 && isMessage) {// 错误
					isMessage = false;
					if(no==recodeNo){
						flag = true;
					}else{
						no++;
						flag = false;
						closeConnect(bluetoothType);
						openConnect(bluetoothType);
					}
				}
				break;
			case 10:// 体温
				if (bluetoothData.getCode() == -1) {// 断开
					showPlayAnimation(1, bluetoothData.getMessage());
				} else if ((bluetoothData.getCode() == -3||bluetoothData.getCode() == -5||bluetoothData.getCode() == -6||bluetoothData.getCode() == -7) && isMessage) {// 错误
					isMessage = false;
					if(no==recodeNo){
						flag = true;
					}else{
						no++;
						flag = false;
						closeConnect(bluetoothType);
						openConnect(bluetoothType);
					}
				}
				break;
			default:
				break;
			}
		}else{
			flag = true;
			showPlayAnimation(2, "连接异常,正在连接下一个设备");
		}
		
	}

	// 加载设置
	private void loadSettings() {
		picAppdata.loadSettings();
	}

	/**
	 * Shows the retry count and reconnects after 3000 ms on a Timer thread. judgmentStandards
	 * closes the object but leaves it in its field, so the task normally reuses it and calls its
	 * create method again.
	 */
	private void openConnect(final int bluetoothType){
		showPlayAnimation(1, "连接失败,第"+no+"次重新连接中...");
		
		timer = new Timer();  
        task = new TimerTask() {  
            @Override
            public void run() {  
				// Re-enabled here so the first error of this new attempt can trigger the next
				// retry.
				isMessage = true;
				
	            switch (bluetoothType) {
					case 1:
						if (bluetoothBlood == null) {
							bluetoothBlood = 
									new BluetoothBlood(context, BluetoothLoopFilter.this, connectedDeviceName,
											connectedDeviceAddress);
						}
						bluetoothBlood.onBPCreate();
						break;
					case 2:
						if (bluetoothBG == null) {
							bluetoothBG = 
									new BluetoothBG(context, BluetoothLoopFilter.this, connectedDeviceName,
											connectedDeviceAddress);
						}
						bluetoothBG.onBGCreate();
						break;
					case 3:
						if (bluetoothSpo2 == null) {
							bluetoothSpo2 = 
									new BluetoothSpo2(context, BluetoothLoopFilter.this, connectedDeviceName,
											connectedDeviceAddress);
						}
						bluetoothSpo2.onSpo2Create();
						break;
					case 4:
						if (bind.equals("0")) {
							if (!context.getPackageManager().hasSystemFeature(
									PackageManager.FEATURE_BLUETOOTH_LE)) {
								showPlayAnimation(2,"设备不支持蓝牙4.0,正在为你跳转下一个连接...");
								flag = true;
							} else {
								if (bluetoothMeiLenWeight == null) {
									bluetoothMeiLenWeight = 
											new BluetoothMeiLenWeight(context, BluetoothLoopFilter.this, connectedDeviceName,
													connectedDeviceAddress);
								}
								bluetoothMeiLenWeight.onMLWeightCreate();
							}
						}
						
						break;
					case 10:
						if (bluetoothAnimalHeat == null) {
							bluetoothAnimalHeat = 
									new BluetoothAnimalHeat(context, BluetoothLoopFilter.this, connectedDeviceName,
											connectedDeviceAddress);
						}
						bluetoothAnimalHeat.onAnimalHeatCreate();
						break;
					default:
						flag = true;
						showPlayAnimation(1, "连接错误,正在为你连接下一个设备");
						break;
				}
			}	
        }; // 启动此TimerTask任务  
        timer.schedule(task, 3000); 
        
	}
	

	/**
	 * Starts the success tick and the right mask's bow animation for the success state of
	 * showPlayAnimation.
	 */
	private void playAnimation() {
		if (this.msuccessView != null) {
			this.msuccessView.startTickAnim();
		}
		if (this.mSuccessRightMask != null)
			this.mSuccessRightMask.startAnimation(this.mSuccessBowAnim);
	}

	/**
	 * Clears the mask animations so the busy and warning states do not keep the success animation
	 * running.
	 */
	private void restore() {
		if (this.mSuccessLeftMask != null) {
			this.mSuccessLeftMask.clearAnimation();
		}
		if (this.mSuccessRightMask != null) {
			this.mSuccessRightMask.clearAnimation();
		}
	}
	
	/**
	 * Toggles discovery: a running discovery is cancelled, otherwise a new one starts. flag is
	 * cleared first so the tick handler does not advance while devices are being found. scan
	 * counts only calls made after the first round.
	 */
	private void scanForDevices(String string) {
		if((isScans == false)){
			scan++;
		}
		
		this.flag = false;
		if (picAppdata.getAdapter().isDiscovering()) {
			picAppdata.getAdapter().cancelDiscovery();
			showPlayAnimation(2, "结束搜索");
		} else {
			picAppdata.getAdapter().startDiscovery();
			showPlayAnimation(1, string);
		}
		
	}
	
	private void searchDevices() {

		// One receiver handles four actions. Found devices are recorded, and the first
		// discovery-finished broadcast of a scan builds and processes the device list. The UUID
		// and discovery-started actions are ignored. The receiver is registered four times, with
		// one filter each.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					BluetoothDevice device = (BluetoothDevice) intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
					short rssi = intent.getShortExtra(
							BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
					// The RSSI defaults to Short.MIN_VALUE when the intent carries none.
					if (device != null) {
						addBluetoothDevice(device, rssi);
					}
				}else if(BluetoothDevice.ACTION_UUID.equals(action)){
				
				}else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
				
				}else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
					
					// The tick handler resets isFirst before a rescan, so the next finished
					// broadcast runs this again.
					if(isFirst == false){
						isFirst = true;
						fillDevicesView(isFirst);
					}
					
					picAppdata.cancelDiscovery();
				}	
			}
		};
		this.actionFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		context.registerReceiver(broadcastReceiver, this.actionFoundFilter);
		this.actionDiscoveryStartedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		context.registerReceiver(broadcastReceiver,
				this.actionDiscoveryStartedFilter);
		this.actionDiscoveryFinishedFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(broadcastReceiver,
				this.actionDiscoveryFinishedFilter);
		this.actionServicesFoundFilter = new IntentFilter(
				BluetoothDevice.ACTION_UUID);
		context.registerReceiver(broadcastReceiver,
				this.actionServicesFoundFilter);
		isReceiverRegistered = true;
	}

	/**
	 * Starts a scan run. It reads the bind list JSON into json and bindlist and checks with
	 * ismatch that every requested type is in the stored device list. Only then are network and
	 * Bluetooth checked and a scan started. Any failure ends in the warning state with a message,
	 * and nothing is scanned.
	 */
	private void setData(){
		json = preference.getBluetoothInformation(NamingRule.BLUETOOTHTYPE);
		String message = "";
    	//判断是否有设备编号
    	if(json == null||json.equals("")){
			message = "未在平台找到你所绑定的设备";
    	}else{
    		Type type = new TypeToken<List<BindModel>>() {
    		}.getType();
    		bindlist = new Gson().fromJson(json, type);
    		
    		//搜索与当前设备匹配是否符合
    		if(ismatch()){
    			//启动搜索
    			findBluethoot("正在搜索附近设备...");
    			return;
    		}else{
    			message = "所要监测的设备与绑定设备不匹配,请绑定或同步数据";
    		}
    	}
    	
    	//显示在搜索界面
    	showPlayAnimation(2,message);
    	
	}
	
	
	/**
	 * Switches the dialog between three states: 1 is busy with the progress bar, 2 is the warning
	 * frame, 3 is the success frame with the tick animation; other values do nothing. Each view is
	 * checked for null because the fields stay null until findView runs.
	 */
	private void showPlayAnimation(int what, String message){
		switch (what) {
		case 1:
			if(this.custom_image != null){
				this.custom_image.setVisibility(View.VISIBLE);
			}
			if(this.warning_frame != null){
				this.warning_frame.setVisibility(View.GONE);
			}
			if(this.success_frame!= null){
				this.success_frame.setVisibility(View.GONE);
			}
			
			if(title_text != null){
				this.title_text.setText(message);
			}
			
			restore();
			break;

		case 2:
			if (this.custom_image != null) {
				custom_image.startAnimation(anim1);
				this.custom_image.setVisibility(View.GONE);
			}
			if (this.success_frame != null) {
				this.success_frame.setVisibility(View.GONE);
			}
			if (this.warning_frame != null) {
				this.warning_frame.setVisibility(View.VISIBLE);
				warning_frame.startAnimation(anim2);
			}

			if (this.title_text != null) {
				this.title_text.setText(message);
			}
			
			restore();
			
			break;
		case 3:
			if (this.custom_image != null) {
				custom_image.startAnimation(anim1);
				this.custom_image.setVisibility(View.GONE);
			}
			if (this.success_frame != null) {
				success_frame.startAnimation(anim2);
				this.success_frame.setVisibility(View.VISIBLE);
			}
			if (this.warning_frame != null) {
				this.warning_frame.setVisibility(View.GONE);
			}
			if (this.title_text != null) {
				this.title_text.setText(message);
			}

			playAnimation();

			break;
		default:
			break;
		}
		
	}
	
	private void unregisterBroadcastReceiver() {
		// Guarded by a registered receiver, since searchDevices runs only after the network and
		// Bluetooth checks pass.
		if (this.broadcastReceiver != null && this.isReceiverRegistered) {
			context.unregisterReceiver(this.broadcastReceiver);
			this.isReceiverRegistered = false;
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		picAppdata.cancelDiscovery();
		//关闭广播信息
		unregisterBroadcastReceiver();
		
		picAppdata.disconnect();
		if(timer!=null){
			timer.cancel();
			timer = null;
		}
		if(task!=null){
			task.cancel();
			task = null;
		}
		if(timer3!=null){
			timer3.cancel();
			timer3 = null;
		}
		if(task3!=null){
			task3.cancel();
			task3 = null;
		}
		if(timer2!=null){
			timer2.cancel();
			timer2 = null;
		}
		if(task2!=null){
			task2.cancel();
			task2 = null;
		}
		// ThreadShow returns when interrupted, which stops the ticks.
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
		}

		if (bluetoothBlood != null) {
			bluetoothBlood.onBpDestroy();
			bluetoothBlood = null;
		}

		if(bluetoothBG != null) {
			bluetoothBG.onBGDestroy();
			bluetoothBG = null;
		}
		
		if (bluetoothSpo2 != null) {
			bluetoothSpo2.onSpo2Destroy();
			bluetoothSpo2 = null;
		}
		if (bluetoothAnimalHeat != null) {
			bluetoothAnimalHeat.onAnimalHeatDestroy();
			bluetoothAnimalHeat = null;
		}
		// The weighing device object is created only when bind is "0", so a live one is destroyed
		// whatever the bind of the last device.
		if (bluetoothMeiLenWeight != null) {
			bluetoothMeiLenWeight.onMLWeightDestroy();
			bluetoothMeiLenWeight = null;
		}
	}

	
	@Override
	public void onBlueToothAnimalHeatHandlerBack(String data) {
		// The result is judged against the type of the callback that fired, not against the
		// bluetoothType of the device currently being processed.
		bluetoothData = new Gson().fromJson(data, new TypeToken<BluetoothData<AnimalHeat>>(){}.getType());  
		judgmentStandards(bluetoothData, 10, data);
	}

	@Override
	public void onBlueToothBGBack(String data) {
		bluetoothData = new Gson().fromJson(data, new TypeToken<BluetoothData<BG>>(){}.getType());  
		judgmentStandards(bluetoothData, 2, data);
	}

	@Override
	public void onBlueToothBPBack(String data) {
		bluetoothData = new Gson().fromJson(data, new TypeToken<BluetoothData<BP>>(){}.getType());  
		judgmentStandards(bluetoothData, 1, data);
		
	}

	@Override
	public void onBlueToothMeiLenWeightBack(String data) {
		bluetoothData = new Gson().fromJson(data, new TypeToken<BluetoothData<MeiLenWeight>>(){}.getType());  
		judgmentStandards(bluetoothData, 4, data);
	}

	@Override
	public void onBlueToothSpo2Back(String data) {
		bluetoothData = new Gson().fromJson(data, new TypeToken<BluetoothData<Spo2>>(){}.getType());  
		judgmentStandards(bluetoothData, 3, data);
	}

	@Override
	public void onClick(View v) {
		// The cancel button reports empty data with type 0 to the caller before closing.
		mcallback.onBluetoothLoopFilterBack("", 0);
		dismiss();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Dialog runs this on the first show(), before the rest of this class's show() continues.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
		findView();
	}

	/**
	 * Creates a fresh preference and app data object for the context; the constructor calls it
	 * first.
	 */
	public void setContext(Context context) {
		this.context = context;
		this.preference = new Preference(context);
		this.picAppdata = new PicAppData(context);
	}
	

	@Override
	public void show() {
		// super.show() comes first so onCreate has found the views before setData shows messages.
		// Each show resets the loop state and restores the full requested code list, so a dialog
		// reopened after a partial run starts over with every type.
		super.show();
		this.isScans = true;
		this.deviceIndex = 0;
		this.scan = 0;
		this.isFirst = false;
		this.deviceTypeCodes = this.requestedTypeCodes;
		this.recode = new Gson().toJson(this.deviceTypeCodes);
		setData();
	}

	/**
	 * Receives each successful reading as raw JSON with its type code, and an empty string with
	 * type 0 when the button is tapped.
	 */
	public interface OnBluetoothLoopFilter {
		void onBluetoothLoopFilterBack(String data,int bluetoothType);
	}
	
	
	/**
	 * Timer pairs for the retry delay (timer, task) and the closing delay (timer2, task2); dismiss
	 * cancels all three pairs.
	 */
	Timer timer;  
	TimerTask task;  
	Timer timer2;  
	TimerTask task2;  
	Timer timer3;  
	TimerTask task3;
	
	/**
	 * Tick interval of the worker thread in milliseconds, 5000.
	 */
	int time = 1000*5;
	//线程类
	class ThreadShow implements Runnable {  
        @Override
        public void run() {  
            while (true) {  
                try {  
                	// Any exception other than an interrupt is printed, and the loop keeps
                	// ticking.
                	Thread.sleep(time);
                    Message message = new Message();    
                    message.what = 1;    
                    // Ticks go to handlertime, so device switching runs on the handler's thread,
                    // not on this worker.
                    handlertime.sendMessage(message);  
                } catch (InterruptedException e) {
                	// dismiss() interrupts the timer: it ends here
                	return;
                } catch (Exception e) {  
                    e.printStackTrace();  
                }  
                  
            }  
        }  
    }  
    
    //用于接收定时器消息的   
    Handler handlertime = new Handler(){
	    // handlertime uses the no-argument Handler constructor, so it runs on the looper of the
	    // thread that built the dialog.
	    @Override   
	        public void handleMessage(Message msg) {   
			if (msg.what == 1) {
				// A tick does nothing while flag is false. A device keeps the connection until its
				// result sets flag, and skipped ticks are dropped, not queued.
				if (flag) {
					// Any tick that acts marks the first round as over, so a later disposeDate
					// resets the index instead of starting another thread.
					isScans = false;
					flag = false;
					// Example with two devices: the first acting tick connects filtereList[0] and
					// sets deviceIndex to 1. After its result sets flag, the next tick connects
					// [1]. The tick after the second result finds deviceIndex equal to the size.
					if(filtereList.size() != deviceIndex){
						bluetoothCallType(filtereList.get(deviceIndex));
						deviceIndex++;
					}else{
						// An empty code array means every requested type gave a successful
						// reading; the dialog shows success and closes 1500 ms later through
						// timer2.
						if(deviceTypeCodes.length == 0){
							showPlayAnimation(3, "已经监测完毕");
							timer2 = new Timer();  
					        task2 = new TimerTask() {  
					            @Override
					            public void run() {  
					            	dismiss();
					            }  
					        }; // 启动此TimerTask任务  
					        timer2.schedule(task2, 1500); 
						}else{
							showPlayAnimation(2, "检测到你有健康设备未完成检测");
							// Otherwise some types are still pending. After 3000 ms a new scan
							// runs, and its finished broadcast calls disposeDate, which resets
							// deviceIndex and flag.
							new Handler().postDelayed(new Runnable() {   
								@Override
								public void run() {   
									isFirst = false;
									scanForDevices("重新搜索附近设备中,请稍等...");
								}   
							}, 3000);
						}
					}
				}
			}
		}   
	};


}
