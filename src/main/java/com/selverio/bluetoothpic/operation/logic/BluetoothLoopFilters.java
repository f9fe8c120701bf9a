/*
 * Runs a dialog that connects in turn to each Bluetooth health device whose type code is in
 * deviceTypes and has an entry stored in preferences. Each successful reading is passed back
 * through OnBluetoothLoopFilters. show() builds filtereList from the stored entries and starts a
 * thread that posts a tick every `time` milliseconds. The tick handler starts the next device only
 * while flag is true, so flag keeps the connections one at a time. Each device class reports JSON
 * to an On...Back method, and judgmentStandards then reports the reading, retries once, or moves
 * on while releasing flag. Types that succeed leave deviceTypes, and the dialog closes itself 1.5
 * seconds after no stored type remains.
 */
package com.selverio.bluetoothpic.operation.logic;

import android.app.Dialog;
import android.content.Context;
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
import com.selverio.bluetoothpic.equipment.BluetoothAnimalHeat;
import com.selverio.bluetoothpic.equipment.BluetoothAnimalHeat.OnAnimalHeatHandlerBack;
import com.selverio.bluetoothpic.equipment.BluetoothBG;
import com.selverio.bluetoothpic.equipment.BluetoothBG.OnBGBack;
import com.selverio.bluetoothpic.equipment.BluetoothBlood;
import com.selverio.bluetoothpic.equipment.BluetoothBlood.OnBPBack;
import com.selverio.bluetoothpic.equipment.BluetoothMeiLenWeight;
import com.selverio.bluetoothpic.equipment.BluetoothMeiLenWeight.OnMeiLenWeightBack;
import com.selverio.bluetoothpic.equipment.BluetoothSpo2;
import com.selverio.bluetoothpic.equipment.BluetoothSpo2.OnSpo2Back;
import cn.pedant.SweetAlert.SuccessTickView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for all five device classes; every callback reads bluetoothType, set when
 * the connection started, to decide how to parse and judge the reply.
 */
public class BluetoothLoopFilters extends Dialog implements OnClickListener,
OnAnimalHeatHandlerBack, OnMeiLenWeightBack, OnSpo2Back, OnBPBack, OnBGBack{
/**
 * Only timer2/task2 are scheduled, for the delayed dismiss; dismiss() cancels all three pairs.
 */
TimerTask task,task2,task3;
TextView btn_sub;
Timer timer,timer2,timer3;
private int bluetoothType;
/**
 * Type codes still to be measured, as strings such as "1" or "10"; deleteString shrinks it as
 * readings arrive, and an empty array ends the loop.
 */
private String[] deviceTypes;
private Context context;
private String json;//获取的绑定关系的值
private Preference preference;
/**
 * Stored entries matching deviceTypes, rebuilt in deviceTypes order by every ismatch() call; index
 * walks through it.
 */
private List<BluetoothInformationHttp> filtereList;
private TextView title_text;
private FrameLayout error_frame;
private FrameLayout success_frame;
private FrameLayout warning_frame;
private OnBluetoothLoopFilters mcallback;
/**
 * Gate for the tick handler: true means the previous device is finished and the next may start.
 * The handler clears it before starting a device; success, giving up or failing to start set it
 * again, and dismiss() clears it to halt.
 */
private boolean flag=true;
List<BindModel> bindlist=new ArrayList<BindModel>();
private BluetoothMeiLenWeight bluetoothMeiLenWeight;
private BluetoothAnimalHeat bluetoothAnimalHeat;
private BluetoothBlood bluetoothBlood;
private BluetoothBG bluetoothBG;
private BluetoothSpo2 bluetoothSpo2;
private BluetoothData bluetoothData;//请求的返回值均存到此实体中
private String connectedDeviceName;//搜索到的蓝牙设备名称
private String connectedDeviceAddress;//搜索到的蓝牙设备地址
private String bind;//绑定关系
private String searchFilter="";
private boolean isFirst=false;
private String DeviceName;//设备类型
/**
 * Retries allowed per device for retryable codes; with 1, the first such failure reconnects and
 * the second moves on.
 */
private int recodeNo=1;
/**
 * Retries used for the current device; reset when a device starts and at each new round.
 */
private int no=0;
private ProgressBar custom_image;
private Thread thread;
private Animation anim1,anim2;
private View mSuccessLeftMask;
private View mSuccessRightMask;
private SuccessTickView msuccessView;
private AnimationSet mSuccessLayoutAnimSet;
private Animation mSuccessBowAnim;
/**
 * Position in filtereList of the next device to start; reset to 0 when a round restarts.
 */
int index=0;
int scan=0;
/**
 * 创建循环搜索类
 * @param context 上下文
 * @param onBluetoothLoopFilters 搜索后返回测量值监听
 * @param deviceTypes 当前设备下的设备收集
 */
public BluetoothLoopFilters(final Context context,
		OnBluetoothLoopFilters onBluetoothLoopFilters,final String[] deviceTypes) {
	super(context,R.style.jkjc_alertDialogTheme2);
	this.mcallback=onBluetoothLoopFilters;
	// Must run here, before show(), because setData reads both stored lists through preference.
	setContext(context);
	this.deviceTypes=deviceTypes;
	mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_bow_roate);
	mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(
			getContext(), R.anim.jkjc_success_mask_layout);
	anim1=AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
	anim2=AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
}
/**
 * 根据传递的设备类型,分别调用对应的侦听器的连接方式
 * @param bluetoothInformationHttp 要连接的设备信息
 */
private void bluetoothCallType(BluetoothInformationHttp bluetoothInformationHttp) {
	// dvtype must be an integer string, since parseInt below needs it; that value picks the device
	// class.
	DeviceName=setName(bluetoothInformationHttp.getDvtype());
	connectedDeviceName=bluetoothInformationHttp.getBtcode();
	connectedDeviceAddress=bluetoothInformationHttp.getDeviceaddress();
	bluetoothType=Integer.parseInt(bluetoothInformationHttp.getDvtype());
	// Only a bind of "0" lets a weight scale connect.
	bind=String.valueOf(bluetoothInformationHttp.getType());
	showPlayAnimation(1, "尝试连接"+DeviceName);
	// Each device starts with a fresh retry count.
	no=0;
	switch (bluetoothType) {
	case 1:
		// Each device object is built on first use and kept; closeConnect only destroys the
		// connection, so later calls reuse the same object.
		if (bluetoothBlood==null) {
			bluetoothBlood=new BluetoothBlood(context,this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothBlood.onBPCreate();
		break;
	case 2:
		if (bluetoothBG==null) {
			bluetoothBG=new BluetoothBG(context,this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothBG.onBGCreate();
		break;
	case 3:
		if (bluetoothSpo2==null) {
			bluetoothSpo2=new BluetoothSpo2(context,this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothSpo2.onSpo2Create();
		break;
	case 4://判断体重秤是否是蓝牙4.0的
		if (bind.equals("0")) {
			// A scale with bind "0" needs Bluetooth LE; without it the warning shows and flag is
			// released so the next tick skips to another device.
			if (!(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
				showPlayAnimation(2, "设备不支持蓝牙4.0"+","+"正在为你跳转下一个连接...");
				flag=true;
				return;
			}
			if (bluetoothMeiLenWeight==null) {
				bluetoothMeiLenWeight=new BluetoothMeiLenWeight(context,this,connectedDeviceName,connectedDeviceAddress);
			}
			bluetoothMeiLenWeight.onMLWeightCreate();
		} else {
			// A scale whose bind is not "0" is skipped by releasing flag without connecting.
			flag=true;
		}
		break;
	case 10:
		if (bluetoothAnimalHeat==null) {
			bluetoothAnimalHeat=new BluetoothAnimalHeat(context, this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothAnimalHeat.onAnimalHeatCreate();
		break;
	default:
		// Unknown type codes release flag so the loop moves on.
		flag=true;
		showPlayAnimation(1, "连接错误"+","+"正在为你搜索下一个设备");
		break;
	}
}
/**
 * 指定关闭设备连接
 * @param type 设备类型
 */
private void closeConnect(int type) {
	// Destroys the connection but keeps the object, so openConnect can restart it.
	switch (type) {
	case 1:
		if (bluetoothBlood!=null) {
			bluetoothBlood.onBpDestroy();
		}
		break;
	case 2:
		if (bluetoothBG!=null) {
			bluetoothBG.onBGDestroy();
		}
		break;
	case 3:
		if (bluetoothSpo2!=null) {
			bluetoothSpo2.onSpo2Destroy();
		}
		break;
	case 4:
		if (bluetoothMeiLenWeight!=null) {
			bluetoothMeiLenWeight.onMLWeightDestroy();
		}
		break;
	case 10:
		if (bluetoothAnimalHeat!=null) {
			bluetoothAnimalHeat.onAnimalHeatDestroy();
		}
		break;
	default:
		break;
	}
}
/**
 * 当数据返回之后删除当前上传的设备连接信息
 * @param deviceTypes2 设备类型
 */
private void deleteString(int deviceTypes2) {
	// Keeps every entry whose trimmed value differs from the code and trims what it keeps; for
	// example {"1"," 2","4"} with type 2 gives {"1","4"}, and every duplicate of the code is
	// removed.
	String[] st=deviceTypes;
	List<String> list=new ArrayList<String>();
	for (int i = 0; i < st.length; i++) {
		if (!st[i].trim().equals(String.valueOf(deviceTypes2))) {
			list.add(st[i].trim());
		}
	}
	this.deviceTypes=new String[list.size()];
	if (list.size()>0) {
		for (int i = 0; i < list.size(); i++) {
			deviceTypes[i]=list.get(i);
		}
	}
}
private void findView() {
	title_text=(TextView) findViewById(R.id.title_text);
	custom_image=(ProgressBar) findViewById(R.id.custom_image);
	error_frame=(FrameLayout) findViewById(R.id.error_frame);
	success_frame=(FrameLayout) findViewById(R.id.success_frame);//成功
	warning_frame=(FrameLayout) findViewById(R.id.warning_frame);//警告
	msuccessView = (SuccessTickView) success_frame.findViewById(R.id.success_tick);
	mSuccessLeftMask = success_frame.findViewById(R.id.mask_left);
	mSuccessRightMask = success_frame.findViewById(R.id.mask_right);
	btn_sub=(TextView) findViewById(R.id.btn_sub);
	btn_sub.setOnClickListener(this);
}
/**
 * 判断接口获取的设置信息与本地储存的是否一致
 * @return true 表示全部包含,false表示部分包含
 */
private boolean ismatch() {
	// For each requested type, the first stored entry with an equal dvtype goes into filtereList
	// and that type is struck from list; anything left in list means some type has no stored
	// device. Types are compared untrimmed.
	filtereList=new ArrayList<BluetoothInformationHttp>();
	List<String> list=new ArrayList<String>();
	for (int i = 0; i < deviceTypes.length; i++) {
		list.add(deviceTypes[i]);
	}
	String s=preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
	List<BluetoothInformationHttp> list1=new Gson().fromJson(s, new TypeToken<List<BluetoothInformationHttp>>() {}.getType());
	// A null or empty stored list leaves filtereList empty, so the result is false unless
	// deviceTypes is empty.
	if (list1!=null&&list1.size()>0) {
		for (int i = 0,sizei=deviceTypes.length; i < sizei; i++) {
			for (int j = 0,sizej=list1.size(); j < sizej; j++) {
				if (deviceTypes[i].equals(list1.get(j).getDvtype())) {
					// remove(Object) drops one occurrence, so each duplicated type needs its own
					// match.
					list.remove(deviceTypes[i]);
					filtereList.add(list1.get(j));
					break;
				}
			}
		}
	}
	if (list.size()>0) {
		return false;
	}else {
		return true;
	}
}
/**
 * 根据返回的状态处理返回的值
 * @param bluetoothData 返回的对象
 * @param type 设备类型
 * @param json 返回的原始数据
 */
private void judgmentStandards(BluetoothData<?> bluetoothData,int type,String json) {
	System.out.println(type+":"+(bluetoothData==null?null:bluetoothData.getCode()));
	if (bluetoothData!=null) {
		// Success: release the connection, drop the type so later rounds skip it, hand the raw
		// JSON to the caller and release flag.
		if (bluetoothData.getCode()==0) {
			closeConnect(type);
			deleteString(type);
			mcallback.onBluetoothLoopFiltersBack(json, type);
			flag=true;
		} else {
			switch (type) {
			case 1:
				// -1 only shows the message; flag stays false, so the loop waits for another reply
				// from the same device.
				if (bluetoothData.getCode()==-1) {
					showPlayAnimation(1, bluetoothData.getMessage());
					return;
				} else if (bluetoothData.getCode()==-3||bluetoothData.getCode()==-5||bluetoothData.getCode()==-6||bluetoothData.getCode()==-7) {
					if (no==recodeNo) {
						showPlayAnimation(1, "正在搜索下一个设备");
						closeConnect(type);
					}
					else {
						no++;
						flag=false;
						closeConnect(type);
						openConnect(type);
						return;
					}
				} else {
					// Any other nonzero code returns with flag still false, waiting for a further
					// reply.
					return;
				}
				break;
			case 2:
				if (bluetoothData.getCode()==-1) {
					showPlayAnimation(1, bluetoothData.getMessage());
					return;
				}else if (bluetoothData.getCode()==-3||bluetoothData.getCode()==-5||bluetoothData.getCode()==-6||bluetoothData.getCode()==-7) {
					if (no==recodeNo) {
						showPlayAnimation(1, "正在搜索下一个设备");
						closeConnect(type);
					}
					else {
						no++;
						flag=false;
						closeConnect(type);
						openConnect(type);
						return;
					}
				} else {
					return;
				}
				break;
			case 3:
				if (bluetoothData.getCode()==-1) {
					showPlayAnimation(1, bluetoothData.getMessage());
					return;
				}else if (bluetoothData.getCode()==-3||bluetoothData.getCode()==-5||bluetoothData.getCode()==-6||bluetoothData.getCode()==-7) {
					if (no==recodeNo) {
						showPlayAnimation(1, "正在搜索下一个设备");
						closeConnect(type);
					}
					else {
						no++;
						flag=false;
						closeConnect(type);
						openConnect(type);
						return;
					}
				} else {
					return;
				}
				break;
			case 4:
				// For the scale, -1, -2 and -3 only show the message, and only -7 is retried.
				if (bluetoothData.getCode()==-1||bluetoothData.getCode()==-2
				||bluetoothData.getCode()==-3) {
					showPlayAnimation(1, bluetoothData.getMessage());
					return;
				}else if (bluetoothData.getCode()==-7) {
					if (no==recodeNo) {
						showPlayAnimation(1, "正在搜索下一个设备");
						closeConnect(type);
					}
					else {
						no++;
						flag=false;
						closeConnect(type);
						openConnect(type);
						return;
					}
				} else {
					return;
				}
				break;
			case 10:
				if (bluetoothData.getCode()==-1) {
					showPlayAnimation(1, bluetoothData.getMessage());
					return;
				}else if (bluetoothData.getCode()==-3||bluetoothData.getCode()==-5||bluetoothData.getCode()==-6||bluetoothData.getCode()==-7) {
					if (no==recodeNo) {
						showPlayAnimation(1, "正在搜索下一个设备");
						closeConnect(type);
					}
					else {
						no++;
						flag=false;
						closeConnect(type);
						openConnect(type);
						return;
					}
				} else {
					return;
				}
				break;
			default:
				return;
			}
			// Reached after giving up; the type stays in deviceTypes, so the next round tries it
			// again.
			flag=true;
		}
	}else {
		// Gson returns null for empty JSON; the loop then moves on.
		flag=true;
		showPlayAnimation(2,"连接异常"+","+"正在连接下一个设备");
	}
}
/**
 * 连接失败后重新连接
 * @param type 重新开启
 */
private void openConnect(int type) {
	// Restarts the device with the current name and address; no is not reset here, so the retry
	// count carries over.
	showPlayAnimation(1, "连接失败"+","+"正在重新连接...");
	switch (type) {
	case 1:
		if (bluetoothBlood==null) {
			bluetoothBlood=new BluetoothBlood(context,this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothBlood.onBPCreate();
		break;
	case 2:
		if (bluetoothBG==null) {
			bluetoothBG=new BluetoothBG(context,this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothBG.onBGCreate();
		break;
	case 3:
		if (bluetoothSpo2==null) {
			bluetoothSpo2=new BluetoothSpo2(context,this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothSpo2.onSpo2Create();
		break;
	case 4:
		if (bind.equals("0")) {
			if (!(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
				showPlayAnimation(2, "设备不支持蓝牙4.0"+","+"正在为你跳转下一个连接...");
				flag=true;
				return;
			}
			if (bluetoothMeiLenWeight==null) {
				bluetoothMeiLenWeight=new BluetoothMeiLenWeight(context,this,connectedDeviceName,connectedDeviceAddress);
			}
			bluetoothMeiLenWeight.onMLWeightCreate();
		}
		break;
	case 10:
		if (bluetoothAnimalHeat==null) {
			bluetoothAnimalHeat=new BluetoothAnimalHeat(context, this,connectedDeviceName,connectedDeviceAddress);
		}
		bluetoothAnimalHeat.onAnimalHeatCreate();
		break;
	default:
		flag=true;
		showPlayAnimation(1, "连接错误"+","+"正在为你连接下一个设备");
		break;
	}
}
/**
 * 启动正确动画
 */
private void playAnimation() {
	// Draws the tick and spins the right mask; used only for the success state.
	if (msuccessView != null) {
		msuccessView.startTickAnim();
	}
	if (mSuccessRightMask != null) {
		mSuccessRightMask.startAnimation(mSuccessBowAnim);
	}
}
/**
 * 清除成功动画左右遮罩上的动画
 */
private void restore() {
	// Clears the mask animations so a finished success animation does not linger; run after the
	// searching and warning states.
	if (mSuccessLeftMask != null) {
		mSuccessLeftMask.clearAnimation();
	}
	if (mSuccessRightMask != null) {
		mSuccessRightMask.clearAnimation();
	}
}
/**
 * 设置当前需要判断的设备情况
 */
private void setData() {
	// A null or empty binding list shows a warning and starts nothing.
	json=preference.getBluetoothInformation(NamingRule.BLUETOOTHTYPE);
	if (json==null||json.equals("")) {
		showPlayAnimation(2, "未在平台找到你所绑定的设备");
	}else{
		bindlist=new Gson().fromJson(json, new TypeToken<List<BindModel>>() {}.getType());
		// Searching starts only when every requested type has a stored device.
		if (ismatch()) {
			showPlayAnimation(1, "正在搜索设备");
			flag=true;
			// Started once per show; dismiss() nulls it so the next show starts a fresh thread.
			if (thread==null) {
				thread=new Thread(new ThreadShow());
				thread.start();
			}
		} else {
			showPlayAnimation(2, "所要监测的设备与绑定设备不匹配,请绑定或同步数据");
		}
	}
}
/**
 * 转换设备类型名称
 * @param dvtype 设备类型code
 * @return 设备类型名称
 */
private String setName(String dvtype) {
	String deviceName;
	// Unknown codes get the generic label.
	if ("1".equals(dvtype)) {
		deviceName="血压";
	} else if ("2".equals(dvtype)) {
		deviceName="血糖";
	} else if ("3".equals(dvtype)) {
		deviceName="血氧 ";
	} else if ("4".equals(dvtype)) {
		deviceName="体重";
	} else if ("10".equals(dvtype)) {
		deviceName="体温计";
	} else {
		deviceName="设备";
	}
	
	return deviceName;
}
/**
 * 根据动画类型切换动画
 * @param type 动画类型:1 正在搜索,2 警告,3 正确
 * @param title 显示动画的文字
 */
private void showPlayAnimation(int type,String title) {
		// States: 1 searching, 2 warning, 3 success. Views stay null until onCreate has run
		// findView, hence the null checks.
		switch (type) {
		case 3://正确
			if (custom_image!=null) {
				custom_image.startAnimation(anim1);
				custom_image.setVisibility(View.GONE);
			}
			if (success_frame!=null) {
				success_frame.startAnimation(anim2);
				success_frame.setVisibility(View.VISIBLE);
			}
			if (warning_frame!=null) {
				warning_frame.setVisibility(View.GONE);
			}
			if (title_text!=null) {
				title_text.setText(title);
			}
			// Returns before restore() so the tick and bow animations keep running.
			playAnimation();
			return;

		case 1://正在搜索
			if (custom_image!=null) {
				custom_image.setVisibility(View.VISIBLE);
			}
			if (warning_frame!=null) {
				warning_frame.setVisibility(View.GONE);
			}
			if (success_frame!=null) {
				success_frame.setVisibility(View.GONE);
			}
			if (title_text!=null) {
				title_text.setText(title);
			}
			break;
		case 2://警告
			if (custom_image!=null) {
				custom_image.startAnimation(anim1);
				custom_image.setVisibility(View.GONE);
			}
			if (success_frame!=null) {
				success_frame.setVisibility(View.GONE);
			}
			if (warning_frame!=null) {
				warning_frame.setVisibility(View.VISIBLE);
				warning_frame.startAnimation(anim2);
			}
			if (title_text!=null) {
				title_text.setText(title);
			}
			break;

		default:
			// Other state codes change nothing, not even the title.
			return;
		}
	restore();
}
@Override
public void dismiss() {
	super.dismiss();
	// Any tick already queued now does nothing.
	flag=false;
	if (bluetoothBlood!=null) {
		bluetoothBlood.onBpDestroy();
		bluetoothBlood=null;
	}
	if (bluetoothBG!=null) {
		bluetoothBG.onBGDestroy();
		bluetoothBG=null;
	}
	if (bluetoothSpo2!=null) {
		bluetoothSpo2.onSpo2Destroy();
		bluetoothSpo2=null;
	}
	if (bluetoothAnimalHeat!=null) {
		bluetoothAnimalHeat.onAnimalHeatDestroy();
		bluetoothAnimalHeat=null;
	}
	// A scale object exists only when a bind of "0" created it, so it is destroyed only in that
	// case, judged by the last device's bind.
	if (bind!=null&&!bind.equals("")) {
		if (bind.equals("0")&&bluetoothMeiLenWeight!=null) {
			bluetoothMeiLenWeight.onMLWeightDestroy();
			bluetoothMeiLenWeight=null;
		}
	}
	if (timer!=null) {
		timer.cancel();
		timer=null;
	}
	if (task!=null) {
		task.cancel();
		task=null;
	}
	if (timer3!=null) {
		timer3.cancel();
		timer3=null;
	}
	if (task3!=null) {
		task3.cancel();
		task3=null;
	}
	if (timer2!=null) {
		timer2.cancel();
		timer2=null;
	}
	if (task2!=null) {
		task2.cancel();
		task2=null;
	}
	// Interrupting breaks the sleep in ThreadShow, which then returns; nulling lets the next
	// setData start a new thread.
	if (thread!=null&&thread.isAlive()) {
		thread.interrupt();
		thread=null;
	}
}
@Override
public void onBlueToothAnimalHeatHandlerBack(String json) {
	// Only one connection runs at a time, so bluetoothType names the device that replied; the
	// TypeToken makes Gson build the matching payload class.
	bluetoothData=new Gson().fromJson(json, new TypeToken<BluetoothData<AnimalHeat>>() {}.getType());
	judgmentStandards(bluetoothData,bluetoothType,json);
}
@Override
public void onBlueToothBGBack(String json) {
	bluetoothData=new Gson().fromJson(json, new TypeToken<BluetoothData<BG>>() {}.getType());
	judgmentStandards(bluetoothData,bluetoothType,json);
}
@Override
public void onBlueToothBPBack(String json) {
	bluetoothData=new Gson().fromJson(json, new TypeToken<BluetoothData<BP>>() {}.getType());
	judgmentStandards(bluetoothData,bluetoothType,json);
}
@Override
public void onBlueToothMeiLenWeightBack(String json) {
	bluetoothData=new Gson().fromJson(json, new TypeToken<BluetoothData<MeiLenWeight>>() {}.getType());
	judgmentStandards(bluetoothData,bluetoothType,json);
}
@Override
public void onBlueToothSpo2Back(String json) {
	bluetoothData=new Gson().fromJson(json, new TypeToken<BluetoothData<Spo2>>() {}.getType());
	judgmentStandards(bluetoothData,bluetoothType,json);
}
@Override
public void onClick(View v) {
	// Cancel reports empty JSON and type 0, so the caller can tell it from a reading, then tears
	// everything down.
	mcallback.onBluetoothLoopFiltersBack("",0);
	dismiss();
}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
	// Must follow setContentView, since it looks views up in that layout.
	findView();
}
public void setContext(Context context) {
	this.context = context;
	preference=new Preference(context);
}
@Override
public void show() {
	super.show();
	// super.show() runs first so onCreate has found the views before setData shows a state; the
	// counters are reset for a new run.
	flag=true;
	index=0;
	scan=0;
	no=0;
	setData();
}

/**
 * 定时器
 */
class ThreadShow implements Runnable{
@Override
public void run() {
	while (true) {
		try {
			// Sleeps before posting, so the first device starts one interval after show(); other
			// exceptions are printed and the loop keeps going.
			Thread.sleep(time);
			Message message=new Message();
			message.what=1;
			handlertime.sendMessage(message);
		} catch (InterruptedException e) {
			// 对话框关闭时中断,结束定时线程
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
}
/**
 * A Handler built without a Looper uses the one of the thread that builds the dialog, so ticks,
 * bluetoothCallType and view updates run there.
 */
Handler handlertime=new Handler(){
@Override
public void handleMessage(Message msg) {
	if (msg.what==1&&flag) {
		// Clearing flag at once lets at most one device start per release.
		flag=false;
		if (filtereList.size()!=index) {//当上一组尚未搜索完
			bluetoothCallType(filtereList.get(index));
			index++;
		}else {//当上一组搜索完毕
			// Example: with deviceTypes {"1","2"}, type 1 succeeds and is removed; if type 2 gives
			// up, index reaches the end, deviceTypes is {"2"}, ismatch() is true, and the round
			// restarts with only type 2.
			if (deviceTypes.length==0) {//如果没有需要搜索的设备
				showPlayAnimation(3, "已经监测完毕");
				timer2=new Timer();
				task2=new TimerTask() {
					
					@Override
					public void run() {
						dismiss();
					}
				};
				// Closes 1500 ms later from the Timer's thread.
				timer2.schedule(task2, 1500);
			}else if(ismatch()){//如果当前有要搜索的设备和绑定的存在,则继续搜索
				no=0;
				index=0;
				flag=true;
			}else {//有需要搜索的,但是绑定的都没有,停止搜索
				showPlayAnimation(3, "已经监测完毕");
				timer2=new Timer();
				task2=new TimerTask() {
					
					@Override
					public void run() {
						dismiss();
					}
				};
				timer2.schedule(task2, 1500);
			}
		}
	}
}
};
/**
 * Also bounds how long the loop waits after flag is released before the next device starts.
 */
int time=5000;//定时器间隔5秒
/**
 * 解析数据点击返回监听
 */
public static interface OnBluetoothLoopFilters{
	/**
	 * Receives the raw JSON of a successful reading with its type code, or "" and 0 when btn_sub
	 * is pressed.
	 */
	void onBluetoothLoopFiltersBack(String json,int type);
}
}
