/*
 * Runs one Bluetooth measurement or ID-card read inside a dialog and hands the device's raw JSON
 * result to the caller. show() creates the device object chosen by bluetoothType and, for most
 * types, starts a ThreadShow loop. That loop sends a tick to handlertime every threadTime
 * milliseconds, and each tick asks the device object to connect again. Each device object reports
 * back through one of the listener methods. The listener parses the JSON into BluetoothData and
 * passes it to judgmentStandards, which either forwards the string and closes the dialog or
 * switches the view between loading, warning and success. dismiss() stops the loop and tears down
 * the device object.
 */
package com.selverio.bluetoothpic.operation.logic.ecard;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.selverio.bluetoothpic.equipment.BluetoothAnimalHeat;
import com.selverio.bluetoothpic.equipment.BluetoothBG;
import com.selverio.bluetoothpic.equipment.BluetoothBlood;
import com.selverio.bluetoothpic.equipment.BluetoothIDCard;
import com.selverio.bluetoothpic.equipment.BluetoothMLWeight;
import com.selverio.bluetoothpic.equipment.BluetoothMLWeight2;
import com.selverio.bluetoothpic.equipment.BluetoothMeiLenWeight;
import com.selverio.bluetoothpic.equipment.BluetoothSpo2;
import com.selverio.bluetoothpic.equipment.BluetoothWeight;
import cn.pedant.SweetAlert.SuccessTickView;
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.PersonalInformation;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.model.Weight;
import cn.pedant.SweetAlert.OptAnimationLoader;

/**
 * Implements one listener per device class. Every listener ends in judgmentStandards, so the
 * outcome rules live in one place whatever the device.
 */
public class BluetoothConnectDialogWronWay extends Dialog implements View.OnClickListener, BluetoothAnimalHeat.OnAnimalHeatHandlerBack, BluetoothBG.OnBGBack, BluetoothBlood.OnBPBack, BluetoothIDCard.OnIDCardBack, BluetoothMLWeight.OnMLWeightBack, BluetoothMLWeight2.OnMLWeightBack2, BluetoothMeiLenWeight.OnMeiLenWeightBack, BluetoothSpo2.OnSpo2Back, BluetoothWeight.OnWeightBack {
    private ProgressBar custom_image;
    private View mSuccessLeftMask;
    private View mSuccessRightMask;
    private SuccessTickView msuccessView;
    private Context context;
    /**
     * The same code picks which device object show() builds, which branch each tick runs, and
     * which destroy call dismiss() makes.
     */
    private int bluetoothType = 0;//1 血压 2 血糖 3 血氧 4 魅零 10 体温 99 身份证
    private OnBluetoothConnectBackWW mcallback;
    private TextView title_text;
    TextView btn_sub;
    private String connectedDeviceName;//蓝牙设备名称
    private String connectedDeviceAddress;//蓝牙设备地址
    /**
     * Compared with "0" and "1" only for type 4. It stays null when the constructor got no device
     * information.
     */
    private String bind;//蓝牙设备类型
    private BluetoothIDCard bluetoothIDCard;
    /**
     * Holds the most recent parsed result. Each listener call overwrites it.
     */
    private BluetoothData bluetoothData;
    /**
     * Milliseconds ThreadShow sleeps before each tick. It is read at every sleep, so a change made
     * by the handler affects the sleeps that follow.
     */
    private int threadTime = 3333;
    private AnimationSet mSuccessLayoutAnimSet;
    private Animation mSuccessBowAnim;
    private Animation anim1, anim2;
    private BluetoothBlood bluetoothBlood;
    private BluetoothBG bluetoothBG;
    private BluetoothSpo2 bluetoothSpo2;
    private BluetoothMeiLenWeight bluetoothMeiLenWeight;
    private BluetoothAnimalHeat bluetoothAnimalHeat;

    private Context appContext;
    private FrameLayout success_frame;
    private FrameLayout warning_frame;

    /**
     * The device name, address and bind come from the HTTP device record. The animations are
     * loaded once here and reused on every state change.
     */
    public BluetoothConnectDialogWronWay(Context context, Context applicationContext, OnBluetoothConnectBackWW callback, int bluetoothType, BluetoothInformationHttp bluetoothInformationHttp) {
        super(context, R.style.jkjc_alertDialogTheme2);
        this.bluetoothType = bluetoothType;
        this.context = context;
        this.appContext = applicationContext;
        // With a null record, the name, address and bind stay null and are passed to the device
        // constructors as they are.
        if (bluetoothInformationHttp != null) {
            this.connectedDeviceName = bluetoothInformationHttp.getBtcode();
            this.connectedDeviceAddress = bluetoothInformationHttp.getDeviceaddress();
            this.bind = bluetoothInformationHttp.getBind();
        }
        this.mcallback = callback;
        mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_bow_roate);
        mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);
        anim1 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
        anim2 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
    }

    /**
     * Turns a parsed result into a view state. Code 0 means success. For a non-zero code, the type
     * decides whether the dialog keeps waiting (loading view with the device's message), shows the
     * success tick, shows a warning, or changes nothing. Several types use countdown: while ticks
     * remain an error counts as a retry, and once it reaches 0 the same error becomes a final
     * warning.
     */
    private void judgmentStandards(BluetoothData bluetoothData, int bluetoothType, String data) {
        String message = "连接异常";
        // A null result, for example from an empty JSON string, skips the switch and shows a
        // warning with the default message.
        if (bluetoothData != null) {
            // Only a successful reading reaches the caller, and it gets the unparsed string.
            // Closing right after also stops the retry loop.
            if (bluetoothData.getCode() == 0) {
                mcallback.onBluetoothConnectDataBackWW(data);
                dismiss();
                return;
            } else {
                // Cases that break fall through to the warning with the device's message. Cases
                // that return have already chosen a view or chose to leave it alone.
                switch (bluetoothType) {
                    case 1:
                        // For blood pressure, codes -1, -2 and -4 keep the loading view, and any
                        // other code is final.
                        if (bluetoothData.getCode() == -1 ||
                                bluetoothData.getCode() == -2 ||
                                bluetoothData.getCode() == -4) {

                        } else {
                            break;
                        }
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    case 2:

                        if (bluetoothData.getCode() == -1 ||
                                bluetoothData.getCode() == -2 ||
                                bluetoothData.getCode() == -4) {

                        } else {
                            break;
                        }
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    case 3:
                        // For SpO2, code -1 shows the success tick rather than forwarding data.
                        if (bluetoothData.getCode() == -1) {
                            showPlayAnimation(3, bluetoothData.getMessage());
                            return;
                        }
                        // Code -2 keeps waiting only while ticks remain. With countdown at 0 it
                        // becomes a warning.
                        if (bluetoothData.getCode() == -2 && countdown != 0) {

                        } else {
                            break;
                        }
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    case 4:
                        // Type 4 reads bind with equals, so bind must be set. With bind "1", any
                        // error keeps loading until countdown reaches 0.
                        if (bind.equals("1")) {
                            if (countdown == 0) break;
                        } else if (bind.equals("0")) {
                            if (bluetoothData.getCode() == -1 ||
                                    bluetoothData.getCode() == -2 ||
                                    bluetoothData.getCode() == -3) {

                            } else if (bluetoothData.getCode() == -7) {
                                break;
                            } else {
                                return;
                            }
                        } else {
                            return;
                        }
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    case 10:
                        if (bluetoothData.getCode() == -1 ||
                                bluetoothData.getCode() == -2 ||
                                bluetoothData.getCode() == -4) {
                            showPlayAnimation(1, bluetoothData.getMessage());
                            return;
                        }
                        break;
                    // Types 97, 98 and 99 share one rule. An error shows loading while ticks
                    // remain and a warning after the last tick.
                    case 97:
                        if (countdown == 0) break;
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    case 98:
                        if (countdown == 0) break;
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    case 99:
                        if (countdown == 0) break;
                        showPlayAnimation(1, bluetoothData.getMessage());
                        return;
                    // Unknown types leave the view as it is.
                    default:
                        return;
                }
            }
            message = bluetoothData.getMessage();
        }
        showPlayAnimation(2, message);
    }

    /**
     * Starts the tick drawing and the bow rotation on the right mask. It is called only for the
     * success state.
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
     * Stops any mask animation left over from an earlier success state, so the loading and warning
     * views do not keep a rotating bow behind them.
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
     * Must run after setContentView. Until then, every view field is null, which is why
     * showPlayAnimation checks each one.
     */
    private void setView() {
        title_text = findViewById(R.id.title_text);
        custom_image = findViewById(R.id.custom_image);
        success_frame = findViewById(R.id.success_frame);
        warning_frame = findViewById(R.id.warning_frame);

        msuccessView = success_frame.findViewById(R.id.success_tick);//打勾
        mSuccessLeftMask = success_frame.findViewById(R.id.mask_left);//圈
        mSuccessRightMask = success_frame.findViewById(R.id.mask_right);//圈

        btn_sub = findViewById(R.id.btn_sub);
        btn_sub.setOnClickListener(this);
    }

    /**
     * @param type    1:加载 2： 异常 3：成功
     * @param message
     */
    private void showPlayAnimation(int type, String message) {
        // Type 1 shows the spinner and hides both frames. Type 2 fades the spinner out and the
        // warning frame in. Type 3 does the same with the success frame and starts its animations.
        switch (type) {
            case 1:
                if (custom_image != null) custom_image.setVisibility(View.VISIBLE);
                if (warning_frame != null) warning_frame.setVisibility(View.GONE);
                if (success_frame != null) success_frame.setVisibility(View.GONE);
                if (title_text != null) title_text.setText(message);
                break;
            case 2:
                if (custom_image != null) {
                    custom_image.startAnimation(anim1);
                    custom_image.setVisibility(View.GONE);
                }
                if (success_frame != null) success_frame.setVisibility(View.GONE);
                if (warning_frame != null) {
                    warning_frame.setVisibility(View.VISIBLE);
                    warning_frame.startAnimation(anim2);
                }
                if (title_text != null) title_text.setText(message);
                break;
            case 3:
                if (custom_image != null) {
                    custom_image.startAnimation(anim1);
                    custom_image.setVisibility(View.GONE);
                }
                if (success_frame != null) {
                    success_frame.startAnimation(anim2);
                    success_frame.setVisibility(View.VISIBLE);
                }
                if (warning_frame != null) warning_frame.setVisibility(View.GONE);
                if (title_text != null) title_text.setText(message);
                playAnimation();
                // Returns before restore() so the bow animation just started keeps running.
                return;
            default:
                return;
        }
        restore();
    }

    /**
     * Receives the raw JSON string of a result whose code is 0.
     */
    public interface OnBluetoothConnectBackWW {
        void onBluetoothConnectDataBackWW(String data);
    }

    /**
     * Also used as the success exit, and called by the close button.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        // Setting countdown to 0 before the interrupt makes ThreadShow's loop condition fail once
        // its sleep is broken.
        countdown = 0;
        // A tick already queued would otherwise restart a device after the close.
        handlertime.removeMessages(1);
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            System.out.println("关闭线程");
        }
        // Cleared so the next show() starts a new loop.
        thread = null;
        switch (bluetoothType) {
            case 1://血压
                if (bluetoothBlood != null) bluetoothBlood.onBpDestroy();
                break;
            case 2://血糖
                if (bluetoothBG != null) bluetoothBG.onBGDestroy();
                break;
            case 3://血氧
                if (bluetoothSpo2 != null) bluetoothSpo2.onSpo2Destroy();
                break;
            case 4://魅零
                // Matches show(), which builds this device only when bind is "0".
                if (bind.equals("0") && bluetoothMeiLenWeight != null) {
                    bluetoothMeiLenWeight.onMLWeightDestroy();
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            case 10://体温
                if (bluetoothAnimalHeat != null) bluetoothAnimalHeat.onAnimalHeatDestroy();
                break;
        }
    }
    /**
     * The single tick loop, started by show() and cleared by dismiss().
     */
    private Thread thread;
    /**
     * Ticks still to run. show() sets it to 9, ThreadShow counts it down and dismiss() zeroes it.
     * judgmentStandards reads 0 as "no more retries".
     */
    int countdown = 3;
    /**
     * The Handler is bound to the looper of the thread that builds the dialog, so each tick's
     * connect call runs there and not on ThreadShow's thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handlertime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick asks the current device object to connect again. The device objects are
            // created in show() before the loop starts.
            if (msg.what == 1) {
                if (bluetoothType == 2) {//BG
                    flag = false;
                    bluetoothBG.onBGCreate();
                } else if (bluetoothType == 3) {//SpO2
                    flag = false;
                    bluetoothSpo2.onSpo2Create();
                } else if (bluetoothType == 1) {//BP
                    flag = false;
                    bluetoothBlood.onBPCreate();
                } else if (bluetoothType == 4) {//魅零
                    threadTime = 9000;
                    bluetoothMeiLenWeight.onMLWeightCreate();
                } else if (bluetoothType == 5 || bluetoothType == 6 || bluetoothType == 7 || bluetoothType == 8 || bluetoothType == 9) {

                } else if (bluetoothType == 10) {//体温
                    flag = false;
                    bluetoothAnimalHeat.onAnimalHeatCreate();
                } else if (bluetoothType == 99) {//身份证
                    if (bluetoothIDCard != null) {
                        // From here on, the ID-card reader waits 13000 ms between attempts instead
                        // of 3333.
                        threadTime = 13000;
                        bluetoothIDCard.bluetoothCard();
                    }
                }

            }
        }
    };
    public boolean flag = true;

    /**
     * Inflates the layout and binds the views the first time the dialog is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
        setView();
    }

    @Override
    public void show() {
        // super.show() comes first because it triggers onCreate on the first show. Before that
        // call, title_text is still null.
        super.show();
        // Nine ticks at the default 3333 ms give roughly 9 × 3333 = 29997 ms, about 30 s, of
        // retries before countdown reaches 0.
        countdown = 9;
        title_text.setText("正在检测你的蓝牙设备");
        switch (bluetoothType) {
            case 1://血压
                bluetoothBlood = new BluetoothBlood(context, this, connectedDeviceName, connectedDeviceAddress);
                // A thread is reused only while the field is non-null. dismiss() clears it, so a
                // later show() starts a fresh one.
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 2://血糖
                bluetoothBG = new BluetoothBG(context, this, connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 3://血氧
                bluetoothSpo2 = new BluetoothSpo2(context, this, connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 4://魅零
                if (bind.equals("0")) {
                    // Without Bluetooth LE support, a warning is shown and no device object is
                    // created.
                    if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        showPlayAnimation(2, "设备不支持蓝牙4.0");
                        return;
                    }
                    // This device uses the application context and is started once directly, with
                    // no tick loop. With bind "1", nothing is started.
                    bluetoothMeiLenWeight = new BluetoothMeiLenWeight(appContext, this, connectedDeviceName, connectedDeviceAddress);
                    bluetoothMeiLenWeight.onMLWeightCreate();
                }
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                break;
            case 10://体温
                bluetoothAnimalHeat = new BluetoothAnimalHeat(context, this, connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 99://身份证
                bluetoothIDCard = new BluetoothIDCard(context, this, connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                // Replaces the generic title set above for the ID-card case.
                title_text.setText("正在检测你的身份证信息");
                break;
        }
    }

    /**
     * Sleeps, decrements, then posts a tick. The ninth tick is posted with countdown already 0, so
     * results from that last attempt are judged as final.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            while (countdown > 0) {
                try {
                    Thread.sleep(threadTime);
                    countdown--;
                    Message msg = new Message();
                    msg.what = 1;
                    handlertime.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The only clickable view is btn_sub, so any click closes the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Each listener parses with the model type of its own device and passes along both the parsed
     * object and the original string. Gson returns null for a null or empty string, which
     * judgmentStandards shows as a warning.
     */
    @Override
    public void onBlueToothIDCardSet(String idCardMsg) {
        bluetoothData = new Gson().fromJson(idCardMsg, new TypeToken<BluetoothData<PersonalInformation>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, idCardMsg);
    }

    @Override
    public void onBlueToothBPBack(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<BP>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }

    /**
     * Three weight listeners parse into the same MeiLenWeight model.
     */
    @Override
    public void onBlueToothMLWeightBackBack(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<MeiLenWeight>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }

    @Override
    public void onBlueToothMLWeightBackBack2(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<MeiLenWeight>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }

    @Override
    public void onBlueToothSpo2Back(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<Spo2>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }
    /**
     * Parses with the plain Weight model. The rules applied afterward still depend only on
     * bluetoothType.
     */
    @Override
    public void onBlueToothWeightBack(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<Weight>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }

    @Override
    public void onBlueToothBGBack(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<BG>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }

    @Override
    public void onBlueToothMeiLenWeightBack(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<MeiLenWeight>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }

    /**
     * The temperature result is judged under type 10 when that is the dialog's type.
     */
    @Override
    public void onBlueToothAnimalHeatHandlerBack(String msg) {
        bluetoothData = new Gson().fromJson(msg, new TypeToken<BluetoothData<AnimalHeat>>() {
        }.getType());
        judgmentStandards(bluetoothData, bluetoothType, msg);
    }
}
