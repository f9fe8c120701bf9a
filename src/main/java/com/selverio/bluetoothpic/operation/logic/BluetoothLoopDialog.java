/*
 * Reads a saved JSON list of bound Bluetooth measuring devices and tries to connect to them one at
 * a time in a dialog. show() keeps entries of type "1" to "3", plus type "4" entries whose bind
 * flag is "0", then starts a background thread. Every five seconds that thread posts message 1 to
 * handlertime, and the handler passes the entry at index i to bluetoothCallType, which starts a
 * fresh driver of that type. Drivers answer through the four callbacks, which parse the JSON and
 * pass it to judgmentStandards. Code 0 forwards the raw JSON to the caller and dismisses; other
 * codes either let the rotation go on (flag true) or pause it (flag false).
 */
package com.selverio.bluetoothpic.operation.logic;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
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
import com.selverio.bluetoothpic.equipment.BluetoothBG;
import com.selverio.bluetoothpic.equipment.BluetoothBlood;
import com.selverio.bluetoothpic.equipment.BluetoothMeiLenWeight;
import com.selverio.bluetoothpic.equipment.BluetoothSpo2;
import cn.pedant.SweetAlert.SuccessTickView;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;
import cn.pedant.SweetAlert.OptAnimationLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 蓝牙循环连接
 */
public class BluetoothLoopDialog extends Dialog implements View.OnClickListener,
		BluetoothBG.OnBGBack,  BluetoothBlood.OnBPBack,
		BluetoothMeiLenWeight.OnMeiLenWeightBack, BluetoothSpo2.OnSpo2Back {

	// 上下文
	private Context context;

	// 回调
	private OnBluetoothLoopBack mcallback;

	// 接口部分
	public interface OnBluetoothLoopBack {

		/**
		 * 
		 * @Description: 回调数据
		 * 
		 * @param :上传json
		 * @param :类型
		 */
		public void onBluetoothLoopDataBack(String putjson, int mtype);
	}

	// 已保存的蓝牙设备信息json
	private String json;

	// 血压
	private BluetoothBlood bluetoothBlood;

	// 血糖
	private BluetoothBG bluetoothBG;

	// 血氧
	private BluetoothSpo2 bluetoothSpo2;

	// 美伶体脂
	private BluetoothMeiLenWeight bluetoothMeiLenWeight;

	// 获取配置文件
	private Preference preference;

	// 将服务的数据全部进行保存
	private List<BluetoothInformationHttp> bluetoothInformationHttplist = new ArrayList<BluetoothInformationHttp>();

	// 循环连接蓝牙设备的名字
	private String connectedDeviceName;

	// 循环连接蓝牙设备的MAC
	private String connectedDeviceAddress;

	// 1：血压 2：血糖 3：血氧 4：体脂秤
	private int bluetoothType;

	// 绑定标识
	private String bind;

	// 标志位
	public boolean flag = true;

	/**
	 * Holds the result most recently parsed by any of the four callbacks; each callback overwrites
	 * it before judging it.
	 */
	private BluetoothData bluetoothData;

	// title
	private TextView title_text;

	// 进度条
	private ProgressBar custom_image;

	// 错误背景
	private FrameLayout error_frame;

	// 成功背景
	private FrameLayout success_frame;

	// 警告背景
	private FrameLayout warning_frame;

	// 遮罩层
	private View mSuccessLeftMask, mSuccessRightMask;

	// 渐变动画
	private Animation anim2, anim1;

	private AnimationSet mSuccessLayoutAnimSet;

	/**
	 * Cancel button; its click goes to onClick, which dismisses the dialog and so stops the
	 * rotation.
	 */
	TextView btn_sub;

	/**
	 * Animations are loaded here, before onCreate, so they exist by the time showPlayAnimation
	 * first runs.
	 */
	public BluetoothLoopDialog(Context context, OnBluetoothLoopBack mCallback) {
		super(context, R.style.jkjc_alertDialogTheme2);
		this.mcallback = mCallback;
		// Also creates the Preference that show() reads, so show() depends on this call having
		// happened.
		setContext(context);
		// Played on the right success mask by playAnimation.
		mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(),
				R.anim.jkjc_success_bow_roate);
		mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader
				.loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);
		anim1 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
		anim2 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
	}

	/**
	 * 
	 * @Description: 初始化控件
	 */
	private void findView() {
		// Runs from onCreate after setContentView. Until then every view field is null, which is
		// why showPlayAnimation and the animation helpers null-check each one.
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
	 * 
	 * @Description: 循环
	 */
	int i = 0;

	/**
	 * 
	 * @Description: 每5秒尝试连接下一个设备(单位毫秒)
	 */
	int time = 5000;

	/**
	 * 
	 * @Description: handler处理线程播放动画
	 */
	Handler handlertime = new Handler() {
		// Built with the no-argument constructor, so it handles messages on the looper of the
		// thread that constructed the dialog, not on the ticking thread.
		@SuppressWarnings("unused")
			public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (flag) {
					// While flag is false, ticks do nothing and i does not advance, so the
					// rotation pauses on the current device. With three entries, ticks at 5, 10
					// and 15 seconds start entries 0, 1 and 2. From 20 seconds on, every tick
					// shows the finished warning again until the dialog is dismissed.
					if (bluetoothInformationHttplist.size() != i) {
						// 蓝牙能够循环处理的项目
						bluetoothCallType(bluetoothInformationHttplist.get(i));
						// 循环加一
						i++;
					} else {
						if (bluetoothInformationHttplist.size() == i) {
							showPlayAnimation(2, "已经监测完毕");
						}
					}
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 
	 * @description: 线程
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			// Loops until interrupted; only dismiss() interrupts it, and the InterruptedException
			// thrown by sleep ends run().
			while (true) {
				try {
					Thread.sleep(time);
					// A new Message each tick; what = 1 is the only code the handler acts on.
					android.os.Message msg = new android.os.Message();
					msg.what = 1;
					handlertime.sendMessage(msg);
				} catch (InterruptedException e) {
					// 关闭对话框时中断线程
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 
	 * @Description: 蓝牙的轮询连接
	 */
	private void blueCirculateConnection() {
		// The first tick fires only after time milliseconds, so the first device is tried five
		// seconds after show().
		if (bluetoothInformationHttplist != null
				&& bluetoothInformationHttplist.size() > 0) {
			showPlayAnimation(1, " 正在检测你的蓝牙设备");
			// A thread is created only when none is held; dismiss() clears the field after
			// interrupting a live thread.
			if (thread == null) {
				thread = new Thread(new ThreadShow());
			}
			thread.start();
		} else {
			showPlayAnimation(2, "您未绑定蓝牙设备");
		}
	}

	private Thread thread;

	/**
	 * 
	 * @note:判断类型
	 */
	private void bluetoothCallType(BluetoothInformationHttp mbluetoothInformationHttp) {
		// 蓝牙的名字|蓝牙MAC
		// 蓝牙设备名字
		connectedDeviceName = mbluetoothInformationHttp.getBtcode();
		// 蓝牙设备MAC
		connectedDeviceAddress = mbluetoothInformationHttp.getDeviceaddress();
		// 蓝牙设备类型：1：血压 2：血糖 3：血氧 4：体脂秤
		bluetoothType = Integer.parseInt(mbluetoothInformationHttp.getDvtype());
		// 绑定标识
		bind = mbluetoothInformationHttp.getBind();
		// The name shown to the user is the entry's btcode value.
		showPlayAnimation(1, "尝试连接" + connectedDeviceName);
		// Tears down only the driver of this entry's type. Drivers of other types started for
		// earlier entries stay open until their type comes up again or the dialog is dismissed.
		closeBlueTooth(bluetoothType);
		switch (bluetoothType) {
		case 1:
			// Any earlier instance of the same type is closed above, so each entry gets a fresh
			// instance built with its own name and address.
			if (bluetoothBlood == null) {
				bluetoothBlood = new BluetoothBlood(context, this,
						connectedDeviceName, connectedDeviceAddress);
			}
			bluetoothBlood.onBPCreate();
			break;
		case 2:
			if (bluetoothBG == null) {
				bluetoothBG = new BluetoothBG(context, this, connectedDeviceName, connectedDeviceAddress);
			}
			bluetoothBG.onBGCreate();
			break;
		case 3:
			if (bluetoothSpo2 == null) {
				bluetoothSpo2 = new BluetoothSpo2(context, this, connectedDeviceName, connectedDeviceAddress);
			}
			bluetoothSpo2.onSpo2Create();
			break;
		case 4:
			// Type 4 starts only with bind "0" and Bluetooth LE support.
			if (bind.equals("0")) {
				if (context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					if (bluetoothMeiLenWeight == null) {
						bluetoothMeiLenWeight = new BluetoothMeiLenWeight(context,this, connectedDeviceName, connectedDeviceAddress);
					}
					bluetoothMeiLenWeight.onMLWeightCreate();
				} else {
					// flag is not changed here, so the next tick moves on to the next entry.
					showPlayAnimation(2, "设备不支持蓝牙4.0,正在为你跳转下一个连接...");
				}
			}
			break;
		default:
			showPlayAnimation(2, "请检查蓝牙字典是否完善");
			break;
		}
	}

	/**
	 * The layout must be set before findView, because findView looks its ids up in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
		findView();
	}

	private Animation mSuccessBowAnim;

	/**
	 * 
	 * @Description: 对勾
	 */
	private SuccessTickView msuccessView;

	/**
	 * 
	 * @description: 播放动画
	 */
	private void playAnimation() {
		// Started by the success state; restore() clears the mask animations again when the dialog
		// returns to the progress or warning state.
		if (msuccessView != null) {
			msuccessView.startTickAnim();
		}

		if (mSuccessRightMask != null) {
			mSuccessRightMask.startAnimation(mSuccessBowAnim);
		}
	}

	/**
	 * 
	 * @description: 恢复初始状态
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
	 * type 1 shows the spinner, 2 the warning frame and 3 the success frame, each with tips as the
	 * title. Types 1 and 2 break to restore(), which clears mask animations left over from a
	 * success. Type 3 returns right after starting them so they keep playing. Any other type
	 * changes nothing.
	 */
	private void showPlayAnimation(int type, String tips) {
		switch (type) {
		// 进度
		case 1:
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
				title_text.setText(tips);
			}
			break;
		// 警告
		case 2:
			if (custom_image != null) {
				// anim1 is played on the view being hidden and anim2 on the view being shown.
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
				title_text.setText(tips);
			}
			break;
		// 成功
		case 3:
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
				title_text.setText(tips);
			}
			playAnimation();
			return;
		default:
			return;
		}
		restore();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void show() {
		super.show();
		// Resetting flag and the index makes a reopened dialog start again from the first entry.
		flag = true;
		i = 0;
		// 判断蓝牙是否开启
		if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			showPlayAnimation(2, "请开启蓝牙设备");
		} else {
			// Reads through the Preference built in setContext.
			json = preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
			if (null == json || json.equals("")) {
				showPlayAnimation(2, "您未绑定蓝牙设备");
			} else {
				// 当返回数值不为null
				List<BluetoothInformationHttp> list = new Gson().fromJson(json,new TypeToken<List<BluetoothInformationHttp>>() {}.getType());
				// Replaces the list, so entries from an earlier show() do not pile up. Example:
				// stored types "1", "4" with bind "1", and "2" leave two entries, the "1" and the
				// "2".
				bluetoothInformationHttplist = new ArrayList<>();
				for (BluetoothInformationHttp mbluetoothInformationHttp : list) {
					if ("1".equals(mbluetoothInformationHttp.getDvtype())|| "2".equals(mbluetoothInformationHttp.getDvtype())|| "3".equals(mbluetoothInformationHttp.getDvtype())) {
						bluetoothInformationHttplist.add(mbluetoothInformationHttp);
					} else if ("4".equals(mbluetoothInformationHttp.getDvtype())
								&& mbluetoothInformationHttp.getBind().equals("0")) {
						// 成为美伶设备
						bluetoothInformationHttplist.add(mbluetoothInformationHttp);
					}
				}
				// 轮询蓝牙设备设置展示
				blueCirculateConnection();
			}
		}
	}

	/**
	 * 
	 * @Description: 关闭时
	 */
	@Override
	public void dismiss() {
		// Interrupting the thread makes its sleep throw, so run() returns and no further ticks
		// reach the handler. Also reached from judgmentStandards on success and from the cancel
		// button.
		super.dismiss();
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			thread = null;
		}
		if (bluetoothBlood != null) {
			bluetoothBlood.onBpDestroy();
			bluetoothBlood = null;
		}
		if (bluetoothBG != null) {
			bluetoothBG.onBGDestroy();
			bluetoothBG = null;
		}
		if (bluetoothSpo2 != null) {
			bluetoothSpo2.onSpo2Destroy();
			bluetoothSpo2 = null;
		}

		// The weight scale instance is only created when bind is "0", so a live instance is
		// torn down regardless of the bind flag of the last entry.
		if (bluetoothMeiLenWeight != null) {
			bluetoothMeiLenWeight.onMLWeightDestroy();
			bluetoothMeiLenWeight = null;
		}
	}

	// 设置上下文
	public void setContext(Context context) {
		// Replaces the Preference too, so the store read by show() follows the latest context.
		this.context = context;
		preference = new Preference(context);
	}

	/**
	 * 
	 * @Description: 关闭蓝牙
	 */
	private void closeBlueTooth(int type) {
		// Destroys the driver of the given type and nulls its field, which bluetoothCallType and
		// dismiss() use to tell whether a driver is live. Types outside 1 to 4 do nothing.
		switch (type) {
		case 1:
			if (bluetoothBlood != null) {
				bluetoothBlood.onBpDestroy();
				bluetoothBlood = null;
			}
			break;
		case 2:
			if (bluetoothBG != null) {
				bluetoothBG.onBGDestroy();
				bluetoothBG = null;
			}
			break;
		case 3:
			if (bluetoothSpo2 != null) {
				bluetoothSpo2.onSpo2Destroy();
				bluetoothSpo2 = null;
			}
			break;
		case 4:
			if (bluetoothMeiLenWeight != null) {
				if (bluetoothMeiLenWeight != null) {
					bluetoothMeiLenWeight.onMLWeightDestroy();
					bluetoothMeiLenWeight = null;
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * @note:判断每一个条件数值的是否正确
	 */
	private void judgmentStandards(BluetoothData<?> mBluetoothData, int type,String atr) {
		// Prints the raw callback JSON to standard output.
		System.out.println(atr);
		if (null != mBluetoothData) {
			// On success, flag is set false first so no later tick starts another device. The
			// caller gets the raw JSON and the type of the callback that fired. The driver is then
			// closed and the dialog dismissed.
			if (mBluetoothData.getCode() == 0) {
				//代表通过
				flag = false;
				showPlayAnimation(3, "连接" + connectedDeviceName + "成功");
				mcallback.onBluetoothLoopDataBack(atr, type);
				closeBlueTooth(type);
				dismiss();
			} else {
				// 不通过的
				switch (type) {
				case 1:
					// For types 1 to 3, codes -1, -2 and -4 keep the current device: flag false
					// pauses the rotation and the driver's message shows with the spinner. Any
					// other nonzero code sets flag true and closes the driver, so the next tick
					// tries the next entry. For example, code -3 moves on, while code -2 waits.
					if (mBluetoothData.getCode() != -1 && mBluetoothData.getCode() != -2 && mBluetoothData.getCode() != -4) {
						//执行剩下的
						flag = true;
						showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");
						closeBlueTooth(1);
					} else {
						flag = false;
						showPlayAnimation(1,mBluetoothData.getMessage());
					}
					break;
				case 2:
					if (mBluetoothData.getCode() != -1 && mBluetoothData.getCode() != -2 && mBluetoothData.getCode() != -4) {
						flag = true;
						showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");
						closeBlueTooth(2);
					} else {
						flag = false;
						showPlayAnimation(1,mBluetoothData.getMessage());
					}
					break;
				case 3:
					if (mBluetoothData.getCode() != -1 && mBluetoothData.getCode() != -2 && mBluetoothData.getCode() != -4) {
						flag = true;
						showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");
						closeBlueTooth(3);
					} else {
						flag = false;
						showPlayAnimation(1, mBluetoothData.getMessage());
					}
					break;
				case 4:
					if (bluetoothMeiLenWeight != null) {
						// The scale uses its own set of codes that hold the rotation (-1, -2, -3,
						// -9). The whole branch is skipped when no scale driver is live.
						if (mBluetoothData.getCode() != -1 && mBluetoothData.getCode() != -2 && mBluetoothData.getCode() != -3 && mBluetoothData.getCode() != -9) {
							flag = true;
							showPlayAnimation(2, "连接" + connectedDeviceName + "失败,正在尝试为你连接下一个蓝牙设备");
							closeBlueTooth(4);
						} else {
							flag = false;
							showPlayAnimation(1,mBluetoothData.getMessage());
						}
					}
					break;
				default:
					break;
				}
			}
		} else {
			// Reached when the callback JSON parses to null, which Gson returns for empty input.
			// flag is left as it was.
			showPlayAnimation(2, "连接异常");
		}
	}

	/**
	 * @Description: 血糖返回
	 */
	@Override
	public void onBlueToothBGBack(String atr) {
		// Each callback parses with its own model type, then reports the type number matching that
		// callback.
		bluetoothData = new Gson().fromJson(atr,
				new TypeToken<BluetoothData<BG>>() {
				}.getType());
		// The type passed is that of the callback that fired, not of the entry most recently
		// started by the rotation.
		judgmentStandards(bluetoothData, 2, atr);
	}

	/**
	 * @Description: 血压返回
	 */
	@Override
	public void onBlueToothBPBack(String atr) {
		bluetoothData = new Gson().fromJson(atr,
				new TypeToken<BluetoothData<BP>>() {
				}.getType());
		judgmentStandards(bluetoothData, 1, atr);
	}

	/**
	 * @Description: 美伶返回
	 */
	@Override
	public void onBlueToothMeiLenWeightBack(String atr) {
		bluetoothData = new Gson().fromJson(atr,
				new TypeToken<BluetoothData<MeiLenWeight>>() {
				}.getType());
		judgmentStandards(bluetoothData, 4, atr);
	}

	/**
	 * @Description: 血氧返回
	 */
	@Override
	public void onBlueToothSpo2Back(String atr) {
		bluetoothData = new Gson().fromJson(atr,
				new TypeToken<BluetoothData<Spo2>>() {
				}.getType());
		judgmentStandards(bluetoothData, 3, atr);
	}

	// 取消
	@Override
	public void onClick(View v) {
		// The only view with this listener is btn_sub.
		dismiss();
	}

}
