/*
 * Runs one Bluetooth measurement inside a dialog. show() builds the device helper that matches
 * bluetoothType, the helper reports each result back as a JSON string through one of the listener
 * methods, and judgmentStandards reads the parsed code to choose a progress, error or success
 * view, to decide whether the raw JSON goes to the OnBluetoothConnectBack callback, and to decide
 * whether to close. For the types whose show() branch starts one, a ThreadShow worker ticks up to
 * nine times, and handlertime turns each tick into a new create call on the helper. The index
 * field is shared by the worker, judgmentStandards and dismiss(): show() sets it to 9, each tick
 * lowers it, and dismiss() sets it to 0.
 */
package com.selverio.bluetoothpic.equipment;

import cn.pedant.SweetAlert.SuccessTickView;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.PersonalInformation;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.model.Weight;
import com.selverio.bluetoothpic.utils.MusicPlayer;
import cn.pedant.SweetAlert.OptAnimationLoader;
import com.selverio.bluetoothpic.utils.Utils;

import java.lang.reflect.Type;

/**
 * Implements the helpers' listener interfaces so that show() can pass this dialog to each helper
 * as its callback. Each listener method shown parses its JSON and hands it to judgmentStandards.
 */
public class BluetoothConnectDialog extends Dialog implements View.OnClickListener,
		BluetoothAnimalHeat.OnAnimalHeatHandlerBack, BluetoothAnimalHeatBle.OnHeatDataBackListener,
		BluetoothBG.OnBGBack, BluetoothBloodLoop.OnBPLoopBack, BluetoothBloodLoopBle.OnBleBPDataBackListener,
		BluetoothBloodLoopMaiBoBo.OnMaiBoBoBPDataBackListener, BluetoothHC.OnHCBack, BluetoothIDCard.OnIDCardBack,
		BluetoothMLWeight.OnMLWeightBack, BluetoothMLWeight2.OnMLWeightBack2, BluetoothMeiLenWeight.OnMeiLenWeightBack,
		BluetoothSpo2.OnSpo2Back, BluetoothWeight.OnWeightBack {

	private Animation anim1;
	private Animation anim2;
	/**
	 * Selects the device family used by show(), the tick handler, judgmentStandards, dismiss() and
	 * stopDetect(). Values 1 to 4 are the named constants below, and 5, 10, 97, 98 and 99 are
	 * handled as literals.
	 */
	private int bluetoothType = 0;
	/**
	 * Holds the last result parsed by a listener method. judgmentStandards receives it as a
	 * parameter and reads only its code and message.
	 */
	private BluetoothData bluetoothData;
	private Context context;
	private String connectedDeviceName;//蓝牙昵称
	private String connectedDeviceAddress;//蓝牙地址
	/**
	 * The constructor forces this to "0" when Utils.checkBleDevice accepts the device. show(),
	 * dismiss() and judgmentStandards call equals on it for types 1, 4 and 10, so those types need
	 * a device record that supplies it.
	 */
	private String bind;//"0" 为 BLE 连接
	/**
	 * Receives the raw JSON from the listener callbacks and the synthetic code -3 JSON from
	 * stopDetect().
	 */
	private OnBluetoothConnectBack mcallback;
	private SuccessTickView   msuccessView;
	private Animation         mSuccessBowAnim;
	private View              mSuccessLeftMask;
	private View              mSuccessRightMask;
	private AnimationSet      mSuccessLayoutAnimSet;

	/**
	 * Bound in setView(). The warning frame serves as the error view and is toggled against the
	 * success frame and the progress bar.
	 */
	private FrameLayout error_frame, success_frame, warning_frame;

	private TextView title_text;
	private ProgressBar custom_image;
	public interface OnBluetoothConnectBack {
		void onBluetoothConnectDataBack(String comm);
	}

	//血压
	private BluetoothBloodLoopBle bloodLoopBle;
	private BluetoothBloodLoop mBluetoothBloodLoop;
	//麦博博
	private BluetoothBloodLoopMaiBoBo bloodLoopMaiBoBo;
	//体脂体重
	private BluetoothMeiLenWeight bluetoothMeiLenWeight;
	//耳温
	private BluetoothAnimalHeatBle bluetoothAnimalHeatBle;
	private BluetoothAnimalHeat bluetoothAnimalHeat;
	private BluetoothHC mBluetoothHC;
	private BluetoothBG bluetoothBG;
	private BluetoothWeight bluetoothWeight;
	private BluetoothIDCard bluetoothIDCard;
	private BluetoothSpo2 bluetoothSpo2;
	private BluetoothMLWeight meilenWeight;
	private BluetoothMLWeight2 meilenWeight2;

	private BluetoothListReturns bluetoothListReturns;
	/**
	 * Milliseconds that ThreadShow sleeps before each tick. The handler raises it to 9000 on a
	 * weight tick and to 13000 on an ID-card tick, which changes the sleeps that follow. With the
	 * default, nine ticks span about 9 × 3333 = 29997 ms.
	 */
	private int threadTime = 3333;
	public boolean flag = true;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the dialog, so the
	 * helpers' create calls run there and not on the sleeping worker. Only what 1 is handled. It
	 * re-issues the create call of the helper for the current type, and several branches skip a
	 * null helper.
	 */
	@SuppressLint("HandlerLeak")
	Handler handlertime = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				if (bluetoothType == BLUETOOTH_DETECTION_BP) { // 血压
					flag = false;
					if (mBluetoothBloodLoop != null) {
						mBluetoothBloodLoop.onBPCreate();
					}
				} else if (bluetoothType == BLUETOOTH_DETECTION_BG) { // 血糖
					flag = false;
					if (bluetoothBG != null) {
						bluetoothBG.onBGCreate();
					}
				} else if (bluetoothType == BLUETOOTH_DETECTION_SPO2) { // 指夹脉搏
					flag = false;
					if (bluetoothSpo2 != null) {
						bluetoothSpo2.onSpo2Create();
					}
				} else if (bluetoothType == BLUETOOTH_DETECTION_WEIGHT) {//体重或体脂
					threadTime = 9000;
					// Weight devices whose name contains VScale are driven through meilenWeight;
					// all others go through bluetoothWeight.
					if (connectedDeviceName.contains("VScale")) {
						meilenWeight.onMLWeightCreate();
					} else {
						if (bluetoothWeight != null) {
							bluetoothWeight.bluetoothWeight();
						}
					}
				} else if (bluetoothType == 5) {//呼吸相关
					flag = false;
					mBluetoothHC.onHCCreate();
				} else if (bluetoothType == 6
						|| bluetoothType == 7
						|| bluetoothType == 8 || bluetoothType == 9) {

				} else if (bluetoothType == 10) {//耳温
					flag = false;
					if (bluetoothAnimalHeat != null) {
						bluetoothAnimalHeat.onAnimalHeatCreate();
					}
				} else if (bluetoothType == 98) {//体重
					meilenWeight.onMLWeightCreate();
				} else if (bluetoothType == 99
						&& bluetoothIDCard != null) {
					// Raised so that the worker waits 13 seconds after this tick before the next
					// ID-card read.
					threadTime = 13000;
					bluetoothIDCard.bluetoothCard();
				}
			}
		}
	};

	/**
	 * 血压
	 */
	private static final int BLUETOOTH_DETECTION_BP = 1;
	/**
	 * 血糖
	 */
	private static final int BLUETOOTH_DETECTION_BG = 2;
	/**
	 * 指夹脉搏
	 */
	private static final int BLUETOOTH_DETECTION_SPO2 = 3;

	/**
	 * 体重或体脂
	 */
	private static final int BLUETOOTH_DETECTION_WEIGHT = 4;
	/**
	 * Worker running ThreadShow, or null when none runs. dismiss() clears it so that the next
	 * show() starts a new one.
	 */
	private Thread thread;
	/**
	 * Countdown of remaining ticks. It is 1 before the first show() and 9 after it, each tick
	 * lowers it, and dismiss() sets it to 0. judgmentStandards treats a non-zero value as still
	 * retrying.
	 */
	int index = 1;

	/**
	 * Name, address and bind are read only when a device record is given; with null they stay
	 * null. BluetoothAdapter.getRemoteDevice throws IllegalArgumentException for an address that
	 * is not in valid form.
	 */
	public BluetoothConnectDialog(Context context, OnBluetoothConnectBack mcallback,
								  int bluetoothType, BluetoothInformationHttp bluetoothDevice) {
		super(context, R.style.jkjc_alertDialogTheme2);
		this.bluetoothType = bluetoothType;
		this.context = context;
		if (bluetoothDevice != null) {
			this.connectedDeviceName = bluetoothDevice.getBtcode();
			this.connectedDeviceAddress = bluetoothDevice.getDeviceaddress();
			this.bind = bluetoothDevice.getBind();
			BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice mBluetoothDevice = mBtAdapter.getRemoteDevice(connectedDeviceAddress);
			// BLE 设备按 "0" 方式连接
            boolean ischeck = Utils.checkBleDevice(mBluetoothDevice);
            if (ischeck) {
				bind = "0";
            }
		}
		this.mcallback = mcallback;

		// Loaded once here and replayed by playAnimation every time the success view appears.
		mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_bow_roate);
		mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);

		// anim1 is applied to the progress bar as it hides, and anim2 to the result frame as it
		// appears, in errorPlay and successPlay.
		anim1 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
		anim2 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
	}

	/**
	 * Turns a parsed result into a UI state and decides whether the caller gets the JSON and
	 * whether the dialog closes. Code 0 plays sound 2, forwards beans and dismisses for every
	 * type. A null result, which Gson returns for an empty or null string, shows the error view
	 * without forwarding. Other codes are handled per type. Example for blood pressure: -1 plays
	 * sound 1, shows progress with the message and forwards, but the dialog stays open; -2 or -4
	 * only updates the message; -5 shows the error view, forwards and dismisses.
	 */
	private void judgmentStandards(BluetoothData bluetoothData, int bluetoothType, String beans) {
		if (bluetoothData != null) {
			if (bluetoothData.getCode() == 0) {
				MusicPlayer.getInstance(context).play(2);
				mcallback.onBluetoothConnectDataBack(beans);

				dismiss();

			} else {
				switch (bluetoothType) {
				case BLUETOOTH_DETECTION_BP://血压
					if (bluetoothData.getCode() == -1) {
						MusicPlayer.getInstance(context).play(1);
						showPlayAnimation(1, bluetoothData.getMessage());
						mcallback.onBluetoothConnectDataBack(beans);

					} else {
						if (bluetoothData.getCode() == -2 || bluetoothData.getCode() == -4) {
							showPlayAnimation(1, bluetoothData.getMessage());
						} else {
							showPlayAnimation(2, bluetoothData.getMessage());
							mcallback.onBluetoothConnectDataBack(beans);
							dismiss();
						}
					}
					break;
				case BLUETOOTH_DETECTION_BG://血糖
					if (bluetoothData.getCode() == -1) {
						MusicPlayer.getInstance(context).play(1);
						showPlayAnimation(1, bluetoothData.getMessage());
						mcallback.onBluetoothConnectDataBack(beans);

					} else {
						if (bluetoothData.getCode() == -2 || bluetoothData.getCode() == -4) {
							showPlayAnimation(1, bluetoothData.getMessage());
						} else {
							showPlayAnimation(2, bluetoothData.getMessage());
							mcallback.onBluetoothConnectDataBack(beans);
							dismiss();
						}
					}
					break;
				// Unlike the other types, -1 here shows the success view. -2 and -4 keep showing
				// progress while ticks remain and switch to the error view once index reaches 0,
				// that is after the ninth tick or after dismiss().
				case BLUETOOTH_DETECTION_SPO2://指夹脉搏
					if (bluetoothData.getCode() == -1) {
						MusicPlayer.getInstance(context).play(1);
						showPlayAnimation(3, bluetoothData.getMessage());
						mcallback.onBluetoothConnectDataBack(beans);
					} else {
						if (bluetoothData.getCode() == -2 || bluetoothData.getCode() == -4) {
							if (index != 0) {
								showPlayAnimation(1, bluetoothData.getMessage());
							} else {
								showPlayAnimation(2, bluetoothData.getMessage());
							}
						} else {
							mcallback.onBluetoothConnectDataBack(beans);
							showPlayAnimation(2, bluetoothData.getMessage());
							dismiss();
						}
					}
					break;
				// For BLE scales (bind "0"), codes -1 to -3 only update the message, and -7
				// forwards the result and closes with the error view; any other code is ignored.
				// For bind "1", every non-zero result is forwarded, and the dialog closes only
				// when no ticks remain. Other bind values do nothing.
				case BLUETOOTH_DETECTION_WEIGHT://体重
					if (bind.equals("0")) {
						if (bluetoothData.getCode() == -1 || bluetoothData.getCode() == -2 || bluetoothData.getCode() == -3) {
							showPlayAnimation(1, bluetoothData.getMessage());
						} else {
							if (bluetoothData.getCode() == -7) {
								showPlayAnimation(2, bluetoothData.getMessage());
								mcallback.onBluetoothConnectDataBack(beans);
								dismiss();
							}
						}
					} else if (bind.equals("1")) {
						if (index != 0) {
							mcallback.onBluetoothConnectDataBack(beans);
							showPlayAnimation(1, bluetoothData.getMessage());
						} else {
							showPlayAnimation(2, bluetoothData.getMessage());
							mcallback.onBluetoothConnectDataBack(beans);
							dismiss();
						}
					}
					break;
				// Same outcomes as blood pressure, except that the callback is told before the
				// sound plays.
				case 5://肺活量
					if (bluetoothData.getCode() == -1) {
						mcallback.onBluetoothConnectDataBack(beans);
						MusicPlayer.getInstance(context).play(1);
						showPlayAnimation(1, bluetoothData.getMessage());

					} else {
						if (bluetoothData.getCode() == -2 || bluetoothData.getCode() == -4) {
							showPlayAnimation(1, bluetoothData.getMessage());
						} else {
							showPlayAnimation(2, bluetoothData.getMessage());
							mcallback.onBluetoothConnectDataBack(beans);
							dismiss();
						}
					}
					break;
				// On a non-zero code, types 97 to 99 never forward or close. They only show
				// progress or, once index is 0, the error view, so their data reaches the caller
				// only with code 0.
				case 97:
				case 98:
				case 99:
					if (index != 0) {
						showPlayAnimation(1, bluetoothData.getMessage());
					} else {
						showPlayAnimation(2, bluetoothData.getMessage());
					}
					break;
				// Same pattern as the respiratory branch: on -1 the callback is told before the
				// sound, and the dialog stays open.
				case 10://耳温枪
					if (bluetoothData.getCode() == -1) {
						mcallback.onBluetoothConnectDataBack(beans);
						MusicPlayer.getInstance(context).play(1);
						showPlayAnimation(1, bluetoothData.getMessage());
					} else {
						if (bluetoothData.getCode() == -2 || bluetoothData.getCode() == -4) {
							showPlayAnimation(1, bluetoothData.getMessage());
						} else {
							showPlayAnimation(2, bluetoothData.getMessage());
							mcallback.onBluetoothConnectDataBack(beans);
							dismiss();
						}
					}
					break;
				default:
					break;
				}

			}
		} else {
			showPlayAnimation(2, "连接异常");
		}
	}

	/**
	 * Binds the views of the inflated layout and hooks up the cancel button. It must run after
	 * setContentView, which is why onCreate calls it.
	 */
	private void setView() {
		title_text = (TextView) findViewById(R.id.title_text);
		custom_image = (ProgressBar) findViewById(R.id.custom_image);
		error_frame = (FrameLayout) findViewById(R.id.error_frame);
		success_frame = (FrameLayout) findViewById(R.id.success_frame);
		warning_frame = (FrameLayout) findViewById(R.id.warning_frame);

		msuccessView = (SuccessTickView) success_frame.findViewById(R.id.success_tick);
		mSuccessLeftMask = success_frame.findViewById(R.id.mask_left);
		mSuccessRightMask = success_frame.findViewById(R.id.mask_right);

		btn_sub = (TextView) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(this);
	}


	/**
	 * Runs from the first super.show(), so the views exist before show() writes the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
		setView();
	}

	/**
	 * Draws the tick and spins the right mask with the bow animation. restore() clears the mask
	 * animations again.
	 */
	private void playAnimation() {
		if (msuccessView != null) {
			msuccessView.startTickAnim();
		}
		if (mSuccessRightMask != null) {
			mSuccessRightMask.startAnimation(mSuccessBowAnim);
		}
	}

	/**
	 * Stops any mask animation left from an earlier success, so the progress and error views do
	 * not carry it over.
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
	 * Closes the dialog and tears down the measurement. index is set to 0 before the interrupt so
	 * that the worker, after catching InterruptedException, finds its loop condition false and
	 * ends.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		index = 0;
		//把线程进行关闭
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			System.out.println("关闭线程");
		}
		thread = null;
		// A tick already queued would otherwise restart a device after the close.
		handlertime.removeMessages(1);

		// Each branch releases the helper that show() created for this type. For types 1 to 4 and
		// 10 it also nulls the field, so a repeated dismiss() skips it; types 5, 97 and 98 keep
		// their reference.
		switch (bluetoothType) {
		case BLUETOOTH_DETECTION_BP://血压
			// The BLE helper is released first when bind is "0". Otherwise the branch releases
			// whichever of the classic or MaiBoBo helpers show() created.
			if (bind.equals("0") && bloodLoopBle != null) {
				bloodLoopBle.destory();
				bloodLoopBle = null;
			} else if (mBluetoothBloodLoop != null) {
				mBluetoothBloodLoop.onBpDestroy();
				mBluetoothBloodLoop = null;
			} else if (bloodLoopMaiBoBo != null) {
				bloodLoopMaiBoBo.onDestory();
				bloodLoopMaiBoBo = null;
			}
			break;
		case BLUETOOTH_DETECTION_BG://血糖
			if (bluetoothBG != null) {
				bluetoothBG.onBGDestroy();
				bluetoothBG = null;
			}
			break;
		case BLUETOOTH_DETECTION_SPO2://指夹脉搏
			if (bluetoothSpo2 != null) {
				bluetoothSpo2.onSpo2Destroy();
				bluetoothSpo2 = null;
			}
			break;
		case BLUETOOTH_DETECTION_WEIGHT://体重
			// Only the BLE scale helper is released here, because show() creates no weight helper
			// for other bind values.
			if (bind.equals("0") && bluetoothMeiLenWeight != null) {
				bluetoothMeiLenWeight.onMLWeightDestroy();
				bluetoothMeiLenWeight = null;
			}
			break;
		case 5://肺活量
			if (mBluetoothHC != null) {
				mBluetoothHC.onHCDestroy();
			}
			break;
		case 10://耳温枪
			if (bind.equals("0") && bluetoothAnimalHeatBle != null) {
				bluetoothAnimalHeatBle.destory();
				bluetoothAnimalHeatBle = null;
			} else if (bluetoothAnimalHeat != null) {
				bluetoothAnimalHeat.onAnimalHeatDestroy();
				bluetoothAnimalHeat = null;
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			break;
		case 98:
			if (meilenWeight != null) {
				meilenWeight.onMLWeightDestroy();
			}
			break;
		case 97:
			if (meilenWeight2 != null) {
				meilenWeight2.onMLWeightDestroy();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Resets the tick budget to 9, shows the detecting title and builds the helper for
	 * bluetoothType. super.show() runs first so that onCreate has already bound title_text. Where
	 * BLE is required and the device lacks FEATURE_BLUETOOTH_LE, the error view is shown and
	 * neither a helper nor a worker is created.
	 */
	@Override
	public void show() {
		super.show();
		index = 9;
		title_text.setText("正在检测你的蓝牙设备");

		switch (bluetoothType) {
		case BLUETOOTH_DETECTION_BP://血压
			// BLE blood-pressure monitors get no worker; only the classic path is retried by
			// ticks.
			if (bind.equals("0")) {
				if (!context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					showPlayAnimation(2, "设备不支持蓝牙4.0");
				} else {
					bloodLoopBle = new BluetoothBloodLoopBle(context, this, connectedDeviceName, connectedDeviceAddress);
				}
			} else {
				// Names containing that code use the MaiBoBo helper. The tick handler never
				// restarts it, because its blood-pressure branch calls only mBluetoothBloodLoop.
				if (connectedDeviceName.contains("RBP1702010169")) {
					bloodLoopMaiBoBo = new BluetoothBloodLoopMaiBoBo(context, this, connectedDeviceName);
				} else {
					mBluetoothBloodLoop = new BluetoothBloodLoop(context, this, connectedDeviceName, connectedDeviceAddress);
				}
				// A thread that is still referenced is reused. dismiss() always clears the
				// reference.
				if (thread == null) {
					thread = new Thread(new ThreadShow());
					thread.start();
				}
			}
			break;
		case BLUETOOTH_DETECTION_BG://血糖
			bluetoothBG = new BluetoothBG(context, this, connectedDeviceName, connectedDeviceAddress);
			if (thread == null) {
				thread = new Thread(new ThreadShow());
				thread.start();
			}
			break;
		case BLUETOOTH_DETECTION_SPO2://指夹脉搏
			bluetoothSpo2 = new BluetoothSpo2(context, this, connectedDeviceName, connectedDeviceAddress);
			if (thread == null) {
				thread = new Thread(new ThreadShow());
				thread.start();
			}
			break;
		case 5://肺活量
			mBluetoothHC = new BluetoothHC(context, this, connectedDeviceName, connectedDeviceAddress);
			if (thread == null) {
				thread = new Thread(new ThreadShow());
				thread.start();
			}
			break;
		case BLUETOOTH_DETECTION_WEIGHT://体重
			// For bind "0" the weight helper is created and started at once, with no worker. Other
			// bind values create nothing.
			if (bind.equals("0")) {
				if (!context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					showPlayAnimation(2, "设备不支持蓝牙4.0");
				} else {
					bluetoothMeiLenWeight = new BluetoothMeiLenWeight(context, this, connectedDeviceName, connectedDeviceAddress);
					bluetoothMeiLenWeight.onMLWeightCreate();
				}
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			break;
		case 10://耳温枪
			if (bind.equals("0")) {
				if (!context.getPackageManager().hasSystemFeature(
						PackageManager.FEATURE_BLUETOOTH_LE)) {
					showPlayAnimation(2, "设备不支持蓝牙4.0");
				} else {
					bluetoothAnimalHeatBle = new BluetoothAnimalHeatBle(context, this, connectedDeviceName, connectedDeviceAddress);
				}
			} else {
				bluetoothAnimalHeat = new BluetoothAnimalHeat(context, this, connectedDeviceName, connectedDeviceAddress);
				if (thread == null) {
					thread = new Thread(new ThreadShow());
					thread.start();
				}
			}
			break;
		// The ID-card title replaces the one set at the top of show().
		case 99://电子身份证
			bluetoothIDCard = new BluetoothIDCard(context, this, connectedDeviceName, connectedDeviceAddress);
			if (thread == null) {
				thread = new Thread(new ThreadShow());
				thread.start();
			}
			title_text.setText("正在检测你的身份证信息");

			break;
		// Types 98 and 97 build their scale helper from the context alone and start it
		// immediately, without a worker.
		case 98:
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				showPlayAnimation(2, "设备不支持蓝牙4.0");
			} else {
				meilenWeight = new BluetoothMLWeight(context, this);
				bluetoothType = 98;
				meilenWeight.onMLWeightCreate();
			}
			break;
		case 97:
			if (!context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				showPlayAnimation(2, "设备不支持蓝牙4.0");
			} else {
				meilenWeight2 = new BluetoothMLWeight2(context, this);
				bluetoothType = 97;
				meilenWeight2.onMLWeightCreate();
			}
			break;
		default:

			break;
		}
	}

	/**
	 * The cancel button closes the dialog first, which releases the helper, and only then reports
	 * the cancellation through stopDetect().
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_sub) {
			dismiss();
			stopDetect();
		}
	}

	/**
	 * For types 1 to 4 and 10, sends the callback a Gson-serialized BluetoothData with code -3.
	 * Types 5, 97, 98, 99 and any other value send nothing. Because this runs after dismiss(),
	 * judgmentStandards never sees this -3.
	 */
	private void stopDetect() {
		BluetoothData bluetoothData;
		if (bluetoothType != 99) {
			switch (bluetoothType) {
			case BLUETOOTH_DETECTION_BP://血压
				bluetoothData = new BluetoothData();
				bluetoothData.setCode(-3);
				mcallback.onBluetoothConnectDataBack(new Gson().toJson(bluetoothData));
				break;
			case BLUETOOTH_DETECTION_BG://血糖
				bluetoothData = new BluetoothData();
				bluetoothData.setCode(-3);
				mcallback.onBluetoothConnectDataBack(new Gson().toJson(bluetoothData));
				break;
			case BLUETOOTH_DETECTION_SPO2://指夹脉搏
				bluetoothData = new BluetoothData();
				bluetoothData.setCode(-3);
				mcallback.onBluetoothConnectDataBack(new Gson().toJson(bluetoothData));
				break;
			case BLUETOOTH_DETECTION_WEIGHT://体重
				bluetoothData = new BluetoothData();
				bluetoothData.setCode(-3);
				mcallback.onBluetoothConnectDataBack(new Gson().toJson(bluetoothData));
				break;
			case 10://体温枪
				bluetoothData = new BluetoothData();
				bluetoothData.setCode(-3);
				mcallback.onBluetoothConnectDataBack(new Gson().toJson(bluetoothData));
				break;
			default:

				break;
			}
		}

	}

	/**
	 * Parses with an AnimalHeat payload. judgmentStandards forwards the untouched string, not the
	 * parsed object. Malformed JSON makes Gson throw JsonSyntaxException out of this call.
	 */
	@Override
	public void onHeatDataBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<AnimalHeat>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	/**
	 * Each pass sleeps threadTime, lowers index and posts what 1 to handlertime, so the first
	 * retry comes one full period after show(), not at once. With index 9 and the default period,
	 * the ninth tick arrives after about 30 s and leaves index at 0.
	 */
	class ThreadShow implements Runnable {

		@Override
		public void run() {
			// The loop ends once index is 0 or below, after the ninth tick or when dismiss()
			// clears it. Every exception is caught, including the interrupt from dismiss(), and
			// the loop then re-checks index.
			while (index > 0)
				try {
					Thread.sleep(threadTime);
					index--;
					Message it = new Message();
					it.what = 1;
					handlertime.sendMessage(it);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Each listener below follows the same steps: parse beans into BluetoothData with that
	 * device's payload type, keep the result in bluetoothData, and pass the original string on.
	 */
	@Override
	public void onBlueToothBPLoopBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<BP>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onMaiBoBoBPDataBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<BP>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothAnimalHeatHandlerBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<AnimalHeat>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	/**
	 * The respiratory result is parsed with a MeiLenWeight payload type. Afterwards only its code
	 * and message are read.
	 */
	@Override
	public void onBlueToothHCBack(String beans) {
		Type type = new TypeToken<BluetoothData<MeiLenWeight>>() {
		}.getType();
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, type);
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBleBPDataBack(String beans) {
		Type type = new TypeToken<BluetoothData<BP>>() {
		}.getType();
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, type);
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothBGBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<BG>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothWeightBack(String beans) {
		Type type = new TypeToken<BluetoothData<Weight>>() {
		}.getType();
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, type);
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothMeiLenWeightBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<MeiLenWeight>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothMLWeightBackBack(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<MeiLenWeight>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothMLWeightBackBack2(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<MeiLenWeight>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	@Override
	public void onBlueToothSpo2Back(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<Spo2>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	/**
	 * The ID-card result carries a PersonalInformation payload. For type 99 it is delivered to the
	 * caller only with code 0.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onBlueToothIDCardSet(String beans) {
		Gson gson = new Gson();
		bluetoothData = gson.fromJson(beans, new TypeToken<BluetoothData<PersonalInformation>>() {
		}.getType());
		judgmentStandards(bluetoothData, bluetoothType, beans);
	}

	/**
	 * Cancel button, bound in setView() and handled in onClick.
	 */
	TextView btn_sub;

	/**
	 * Maps 1 to the progress view, 2 to the error view and 3 to the success view. Other values
	 * change nothing.
	 */
	private void showPlayAnimation(int showType, String mess) {
		switch (showType) {
		case 1:
			videoPlay(mess);
			break;
		case 2:
			errorPlay(mess);
			break;
		case 3:
			successPlay(mess);
			break;
		default:
			break;
		}
	}

	/**
	 * show 检测中
	 */
	private void videoPlay(String mess) {
		// Used for interim messages: keeps the spinner visible, hides both result frames and stops
		// any success mask animation. The null checks skip views that onCreate has not bound yet.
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
			title_text.setText(mess);
		}
		restore();
	}


	/**
	 * show 错误
	 */
	private void errorPlay(String mess) {

		// Fades the spinner out and shows the warning frame as the error view. It also clears the
		// mask animations, so a tick from an earlier success does not keep running.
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
			title_text.setText(mess);
		}
		restore();
	}

	/**
	 * show 成功
	 *
	 * @param mess
	 */
	private void successPlay(String mess) {

		// judgmentStandards reaches this only for SpO2 code -1. It swaps the spinner for the
		// success frame and then starts the tick and mask animations through playAnimation.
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
			title_text.setText(mess);
		}
		playAnimation();
	}

}
