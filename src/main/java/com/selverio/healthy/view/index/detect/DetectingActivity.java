/*
 * Runs one measurement session with a Bluetooth health device, shows the reading, and uploads it.
 * The integer extra "key1" (mode) picks one of four connection routes in connectDevice: the
 * LollypopSDK thermometer (mode 2 with deviceType 0), BluetoothManager (mode 0),
 * BluetoothSurveying (modes outside 0, 1, 2, 4, 5 and 7), or DeviceHandleForBle (every other
 * mode). Each route's callbacks end in startMeasuring, in a result handler that fills monitorData
 * and replaces the device on updateBean, or in onConnectFailed. The flags measuring,
 * resultReceived and linkFailed are shared by all routes and keep duplicate callbacks from
 * repeating work. messageHandler drives the dot animation, and saveResult uploads updateBean and,
 * when present, heartUpdateBean.
 */
package com.selverio.healthy.view.index.detect;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lollypop.android.thermometer.ble.model.Temperature;
import cn.lollypop.android.thermometer.network.basic.Response;
import cn.lollypop.android.thermometer.sdk.LollypopSDK;
import cn.lollypop.be.exception.LollypopException;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.JsonUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.android.common.widget.DialogUtils;
import com.selverio.basics.util.DensityUtils;
import com.selverio.bluetoothpic.equipment.DeviceHandleForBle;
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.operation.logic.BluetoothSurveying;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.core.DeviceFactory;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.utils.premission.EasyPermission;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.index.detect.result.MeasureView;
import com.selverio.healthy.view.index.detect.result.MeasureViewFactory;
import com.selverio.healthy.view.index.detect.state2.WifiLinkAnimator;
import com.selverio.healthy.widget.RippleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DetectingActivity extends BaseActivity2 implements View.OnClickListener, LollypopSDK.LollypopCallback, BluetoothManager.OnBTMeasureListener, BluetoothSurveying.OnBluetoothSurveyingBack, EasyPermission.PermissionCallback {
    /**
     * Set true by startWaiting and cleared once a reading is shown or the link fails.
     * onMeasureResult and receiveTemperature drop data while it is false, but
     * onBluetoothSurveyingDataBack does not check it.
     */
    private boolean measuring;//测量的状态
    /**
     * Set true when a reading arrives. Disconnect callbacks count a disconnect as a failure only
     * while it is false, and onBluetoothSurveyingDataBack ignores any later reading while it is
     * true.
     */
    private boolean resultReceived;
    /**
     * Starts true in onCreate so that the first connectDevice opens a link. prepareConnect and
     * startWaiting clear it. showConnectFailure sets it and returns early when it is already set,
     * so the failure UI appears once per attempt.
     */
    private boolean linkFailed;
    private TextView linkStateText;//连接状态
    private View resetButton, saveButton;
    /**
     * Read from the "key1" extra. It selects the connection route, the layout in initViews, the
     * parsing branch and the fields shown.
     */
    private int mode;
    /**
     * Read from StandardValueUtils.getTiWenDeviceType. Only the value 0, together with mode 2,
     * selects the LollypopSDK route.
     */
    int deviceType;
    private String userName = "";
    private String userAccount;
    /**
     * A 30-second connection timeout that is created lazily and reused across retries. Any sign of
     * the device answering cancels it and resets failCount.
     */
    private CountDownTimer connectTimer;
    private BluetoothManager bluetoothManager;
    private TextView systolicView, diastolicView, heartRateView;//血压-收缩压-舒张压-心率
    private DeviceDetectPresenter presenter;
    private MonitorDataBean monitorData;//测量结果
    MeasureView resultView;
    WifiLinkAnimator stateView;

    BluetoothSurveying bluetoothSurveying;
    DeviceHandleForBle deviceHandle;
    /**
     * Taken from AppCache in onCreate. Each result handler replaces its device with the new
     * reading. When it is null nothing can be saved.
     */
    UpdateBean updateBean;
    /**
     * Filled only by blood-pressure readings (mode 0), as a separate heart-rate record that
     * saveResult uploads alongside updateBean.
     */
    UpdateBean heartUpdateBean;
    /**
     * Raised by some BluetoothSurveying status codes. When mode is -1 and the count reaches 3,
     * showConnectFailure offers to unbind the device and then resets the count.
     */
    private int failCount;//失败次数

    //点动画
    private Runnable dotsOnceRunnable = new Runnable() {
        @Override
        public void run() {
            messageHandler.sendEmptyMessage(1);
        }
    };
    private Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            messageHandler.sendEmptyMessage(3);
        }
    };
    /**
     * The callback-based Handler is built during field initialisation, so it uses the looper of
     * the thread that constructs the activity. Work posted to it runs there rather than inside the
     * calling SDK callback.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        // Shared by both dot loops. It is reset to 0 on reaching 3, so the text cycles ".", "..",
        // "...", "." and so on.
        private int index;
        private String[] dots = new String[]{".", "..", "..."};

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                // Message 3 is the waiting loop, started by startWaiting. Message 1 is the
                // searching loop, started by prepareConnect. The two differ only in which runnable
                // they reschedule.
                case 3:
                    index = index == 3 ? 0 : index;
                    String text = "" + dots[index];
                    linkStateText.setText(text);
                    index++;

                    messageHandler.postDelayed(dotsRunnable, 500);
                    break;
                case 1:
                    index = index == 3 ? 0 : index;
                    text = "" + dots[index];
                    linkStateText.setText(text);
                    index++;

                    messageHandler.postDelayed(dotsOnceRunnable, 500);
                    break;
                // Message 4 is sent after a reading is shown. It re-enables reset and save, clears
                // the dot text, and stops whichever loop is running.
                case 4:
                    resetButton.setEnabled(true);
                    saveButton.setEnabled(true);
                    linkStateText.setText("");
                    stopDotsAnimation();
                    break;
            }
            return false;
        }
    });
    /**
     * Captured once in onCreate. Every record built here carries the time the screen opened, while
     * monitorData.date uses the time of the reading.
     */
    String measureDate;//测量日期

    @Override
    public void onConnected(boolean connected, BluetoothDevice device) {
        if (connected) {
            Logger.log("connected\n");
            startMeasuring();
        }
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        Logger.log("disconnect\n");
        if (!resultReceived) {
            onConnectFailed();
        }
    }

    @Override
    public void onFoundFinish(List<BluetoothDevice> list) {
        if (list.size() == 0) {
            showToast("未找到脉搏波血压计，请确认设备已开启");
            onConnectFailed();
        }
        Logger.log("onFoundFinish\n");
    }

    @Override
    public void onRunning(String message) {
        Logger.log("onRunning-" + message);
    }

    @Override
    public void onPower(String s) {
        Logger.log("onPower-" + s);
        if (Integer.parseInt(s) <= 3600)
            showToast("");
    }

    @Override
    public void onMeasureResult(MeasurementResult data) {
        if (!measuring) return;
        if (data == null) {
            showToast("");
            return;
        }
        Logger.log("" + data.toString() + "\n");
        resultReceived = true;
        monitorData = new MonitorDataBean();
        monitorData.systolic = "" + data.getCheckShrink();//收缩压
        monitorData.diastolic = "" + data.getCheckDiastole();//舒张压
        monitorData.pulse = "" + data.getCheckHeartRate();//心率
        monitorData.category = 0;
        monitorData.source = 2;
        monitorData.meter_type = 10;
        monitorData.date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        showMeasureResult(monitorData);
        measuring = false;//血压测量结束

        messageHandler.sendEmptyMessage(4);
        // Without updateBean the reading is still displayed, but nothing is staged for saving.
        if (updateBean == null) return;

        Devices deivce = DeviceFactory.buildDevice(context, mode, monitorData, updateBean);
        updateBean.clearDevice();
        updateBean.setDevice(deivce);

        // instanceHeart derives a second bean from updateBean. Its device is then replaced with
        // the heart-rate device, so a save uploads two records.
        heartUpdateBean = UpdateBean.instanceHeart(updateBean);
        deivce = DeviceFactory.buildHeartRateDevice(context, mode, monitorData, updateBean);
        heartUpdateBean.clearDevice();
        heartUpdateBean.setDevice(deivce);
    }

    @Override
    public void onMeasureError() {
        showToast("");
        onConnectFailed();
    }

    @Override
    public void connect() {
        Logger.log("connected\n");
        startMeasuring();
    }

    @Override
    public void disconnect() {
        Logger.log("disconnect\n");
        if (!resultReceived) {
            onConnectFailed();
        }
    }

    @Override
    public void login(Response response) {
        Logger.log("login--" + response.getCode() + "-" + response.getMessage());
        if (response.isSuccessful()) {
            connectDevice();
            return;
        }
        if (response.getCode() == 404 || response.getMessage().equals("")) {
            // The numeric id is "1" prefixed to userAccount and parsed as a long, so "3800138000"
            // becomes 13800138000. A null or non-numeric account makes Long.valueOf throw
            // NumberFormatException.
            LollypopSDK.getInstance().createUser(context, userName, Long.valueOf("1" + userAccount), "<password>");
        } else {
            showToast("");
            onBackPressed();
        }
    }

    @Override
    public void createUser(Response response) {
        Logger.log("createUser--" + response.getCode() + "-" + response.getMessage());
        if (response.isSuccessful()) {
            LollypopSDK.getInstance().signIn(context, userName, Long.valueOf("1" + userAccount), "<password>");
            return;
        }
        if (response.getCode() == 409 || response.getMessage().equals("用户已经存在")) {
            LollypopSDK.getInstance().signIn(context, userName, Long.valueOf("1" + userAccount), "<password>");
        } else {
            showToast("");
            onBackPressed();
        }
    }

    @Override
    public void receiveTemperature(Temperature temperature) {
        if (!measuring) return;
        if (temperature == null) {
            showToast("");
            return;
        }
        Logger.log("" + temperature.toString() + "\n");
        resultReceived = true;
        if (connectTimer != null) {
            connectTimer.cancel();
            failCount = 0;
        }

        monitorData = new MonitorDataBean();
        // The SDK gives hundredths of a degree as an int; for example 3652 / 100f becomes the
        // string "36.52".
        monitorData.value = temperature.getTemperatureInt() / 100f + "";//体温值
        monitorData.category = 2;
        monitorData.source = 2;
        monitorData.meter_type = 10;
        monitorData.date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");

        showMeasureResult(monitorData);
        measuring = false;
        messageHandler.sendEmptyMessage(4);

        Devices deivce = new Devices();
        deivce.deviceSn = "100";
        deivce.deviceTitle = "";
        deivce.deviceModel = "";

        deivce.measureDate = measureDate;//日期
        // If updateBean is null the device built above is dropped. The reading is still shown,
        // because showMeasureResult has already run.
        if (updateBean == null) return;
        deivce.inputer = updateBean.inputer;//用户代码

        Items items1 = new Items();
        // The item type is looked up by title in AppCache. When no type is found the item is
        // skipped, but the device without it is still staged.
        ItemTypeBean itemType1 = AppCache.getInstance().getItemTypeByTitle(this, "");//类型
        if (itemType1 != null) {
            items1.itemSn = itemType1.sn;
            items1.itemTitle = "";
            items1.measureValue = monitorData.value;
            items1.upper = StandardValueUtils.getStandardTemperatureUpper(this);
            items1.lower = StandardValueUtils.getStandardTemperatureLower(this);
            items1.measureTip = StandardValueUtils.getTemperatureStatus(this, items1.measureValue);
            items1.measureUnits = "";
            deivce.setItem(items1);
        }
        updateBean.clearDevice();
        updateBean.setDevice(deivce);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        if (bluetoothManager != null) {
            bluetoothManager.stopBTAffair();
        }
        if (connectTimer != null) {
            connectTimer.cancel();
        }
        if (deviceHandle != null) {
            deviceHandle.destory();
        }
        if (mode == 2 && deviceType == 0) {
            LollypopSDK.getInstance().signOut(context);
        }
        presenter.stopVoice();

        if (bluetoothSurveying != null) {
            bluetoothSurveying.onDestroy();
        }
        stopDotsAnimation();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_activity_detecting);
        updateBean = AppCache.getInstance().getUpdateBean();
        mode = getIntent().getIntExtra("key1", 0);
        userAccount = getIntent().getStringExtra("key2");
        presenter = new DeviceDetectPresenter(this, mode);
        stateView = new WifiLinkAnimator(
                ((ImageView) findViewCached(R.id.link_img)),
                ((ImageView) findViewCached(R.id.link_state_img)),
                ((ImageView) findViewCached(R.id.link_phone_img)),
                ((RippleView) findViewCached(R.id.link_ripple)));
        initViews();
        linkFailed = true;

        measureDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

        deviceType = StandardValueUtils.getTiWenDeviceType(context);
        if (checkBluetoothReady()) {
            if (mode == 2 && deviceType == 0) {
                LollypopSDK.getInstance().registerCallback(this);
                LollypopSDK.getInstance().enableDebug();
                // When not yet signed in, the method returns after signIn, so connectDevice is
                // reached through the login callback. presenter.callMethod(12) is not run in that
                // case.
                if (!LollypopSDK.getInstance().isLogin(context)) {
                    LollypopSDK.getInstance().signIn(context, userName, Long.valueOf("1" + userAccount), "<password>");
                    return;
                }
            } else if (mode == 0) {
                // Initialised here for mode 0. connectDevice also creates it lazily when it is
                // still null, for example after Bluetooth was enabled through onActivityResult.
                bluetoothManager = BluetoothManager.getInstance(this);
                bluetoothManager.initSDK();
                Logger.log("");
            }
            connectDevice();
        }
        presenter.callMethod(12, null);
    }

    /**
     * Coarse location must be granted before any route connects. checkBluetoothReady and
     * onActivityResult both test this array.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Picks the device image, the title and the visible result area by mode. Mode 3 keeps the
     * default image and shows no result area.
     */
    private void initViews() {
        createBackButton();
        linkStateText = (TextView) findViewCached(R.id.link_state);

        int imgRes = R.drawable.img_health_bloodsugar;
        int resultRes = 0;//布局
        LinearLayout value_result = (LinearLayout) findViewCached(R.id.test_value_result);
        switch (mode) {
            case 5://血糖仪
                imgRes = R.drawable.img_health_bloodsugar;
                setTitleRes(R.string.jkjc_test_bloodsugar);
                VISIBLE(value_result);//展示值
                VISIBLE(value_result);
                setTextRes(R.id.test_type_name, R.string.jkjc_bloodsugar);
                setTextRes(R.id.detect_unit, R.string.jkjc_bloodsugar_unit);
                break;
            case 4://体重
                imgRes = R.drawable.img_health_weigh;
                setTitleRes(R.string.jkjc_test_weight);
                VISIBLE(value_result);//展示值
                setTextRes(R.id.test_type_name, R.string.jkjc_weight);
                setTextRes(R.id.detect_unit, R.string.jkjc_test_weight_unit);
                break;
            case 7://体脂仪
                imgRes = R.drawable.img_health_bodyfatscale;
                setTitleRes(R.string.jkjc_test_bodyfat);
                resultRes = R.layout.jkjc_detect_result_bodyfat;
                break;
            case 2://体温计
                imgRes = R.drawable.img_health_thermometer;
                setTitleRes(R.string.jkjc_test_temperature);
                VISIBLE(value_result);//展示值
                setTextRes(R.id.test_type_name, R.string.jkjc_temperature);
                setTextRes(R.id.detect_unit, R.string.jkjc_detect_unit_tempature);
                break;
            case 0://血压计
                imgRes = R.drawable.img_health_bloodpressure;
                setTitleRes(R.string.jkjc_test_bloodpressure);
                VISIBLE(findViewCached(R.id.bloodpressure_result));
                break;
            case 1://血氧仪
                imgRes = R.drawable.img_health_bloodoxygen;
                setTitleRes(R.string.jkjc_test_bloodoxygen);
                resultRes = R.layout.jkjc_detect_result_sugar;
                break;
            case 3://心电仪
                setTitleRes(R.string.jkjc_test_electrocardio);
                break;
        }
        ((ImageView) findViewCached(R.id.link_img)).setImageResource(imgRes);
        // Only modes 1 and 7 set resultRes, so resultView is non-null only for them. That is why
        // its parse and showText calls are limited to those modes.
        if (resultRes != 0) {
            resultView = MeasureViewFactory.create(mode).inflate(context, (ViewGroup) findViewCached(R.id.jkjc_result_layout), resultRes);
        }

        resetButton = findViewWithClick(R.id.detect_reset, this);
        saveButton = findViewWithClick(R.id.detect_save, this);
        systolicView = (TextView) findViewById(R.id.detect_systolic);//收缩压
        diastolicView = (TextView) findViewById(R.id.detect_diastolic);//舒张压
        heartRateView = (TextView) findViewById(R.id.detect_heart_rate);//心率
        setTouchFeedback(linkStateText).setOnClickListener(this);
        // The link text starts disabled. showConnectFailure enables it so that a tap retries the
        // connection.
        linkStateText.setEnabled(false);
    }

    /**
     * The single entry point used by every route's "device is ready" signal.
     */
    private void startMeasuring() {
        startWaiting();
    }

    /**
     * The loops reschedule themselves through both posted runnables and queued messages. Removing
     * both kinds stops a loop at any stage. It also drops a pending message 4.
     */
    private void stopDotsAnimation() {
        messageHandler.removeCallbacks(dotsOnceRunnable);
        messageHandler.removeCallbacks(dotsRunnable);
        messageHandler.removeMessages(3);
        messageHandler.removeMessages(1);
        messageHandler.removeMessages(4);
    }

    /**
     * Clears resultReceived, then picks a route; the order of these checks decides the route. For
     * the first two routes, linkFailed true opens a new connection under the timeout, while false
     * assumes the link is still up and goes straight to waiting.
     */
    private void connectDevice() {
        resultReceived = false;
        //----Lollypop-----
        if (mode == 2 && deviceType == 0) {
            if (linkFailed) {
                if (connectTimer == null) {
                    // 30000 ms total with 1000 ms ticks, so onTick logs the seconds left, from 29
                    // down to 0. The same timer object is restarted on every retry.
                    connectTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onFinish() {
                            onConnectFailed();
                            connectTimer.cancel();
                        }

                        @Override
                        public void onTick(long l) {
                            Logger.log("connecTimeLeft-" + (l / 1000) + "");
                        }
                    };
                }
                // The timer starts before connect, so a connect that hangs or throws still ends in
                // onConnectFailed after 30 s.
                connectTimer.start();
                prepareConnect();
                try {
                    LollypopSDK.getInstance().connect();
                } catch (LollypopException e1) {
                    // 超时计时器会处理连接失败
                }
            } else {
                startMeasuring();
            }
            return;
        }
        if (mode == 0) {//蓝牙-血压
            if (linkFailed) {
                if (connectTimer == null) {
                    connectTimer = new CountDownTimer(30000, 1000) {
                        @Override
                        public void onFinish() {
                            onConnectFailed();
                            connectTimer.cancel();
                        }

                        @Override
                        public void onTick(long l) {
                            Logger.log("connecTimeLeft-" + (l / 1000) + "");
                        }
                    };
                }
                if (bluetoothManager == null) {
                    bluetoothManager = BluetoothManager.getInstance(this);
                    bluetoothManager.initSDK();
                }
                connectTimer.start();
                prepareConnect();
                // Passing this as the listener routes results back to onConnected, onFoundFinish,
                // onMeasureResult and onMeasureError.
                bluetoothManager.startBTAffair(this);
            } else {
                startMeasuring();
                writeBluetoothData("");
            }
            return;
        }
        // The object is created once with the flag true. If it is already connected, the code goes
        // straight to waiting; otherwise onCreate starts a connection for the mapped device type.
        // Results arrive in onBluetoothSurveyingDataBack and onBluetoothSurveyingFailed. No timer
        // is started, so a failure here comes only from those callbacks.
        if (mode != 2 && mode != 5 && mode != 4 && mode != 1 && mode != 7) {
            prepareConnect();

            if (bluetoothSurveying == null) {
                bluetoothSurveying = new BluetoothSurveying(this, true);
            }
            if (bluetoothSurveying.isConnected()) {
                startMeasuring();
            } else
                bluetoothSurveying.onCreate(this, toDeviceType(mode));
            linkFailed = false;
            return;
        }
        if (deviceHandle == null) {
            // Created once for the mapped device type. Its data is forwarded into
            // onBluetoothSurveyingDataBack unless the activity is finishing, so both BLE routes
            // share one JSON parser.
            deviceHandle = new DeviceHandleForBle(this, new DeviceHandleForBle.OnBleBPDataBackListener() {
                @Override
                public void onBleBPDataBack(String data) {
                    if (isFinishing()) return;
                    onBluetoothSurveyingDataBack(data);
                }
            }, toDeviceType(mode));
        }
        measuring = false;
        prepareConnect();
        deviceHandle.handleStart();
    }

    /**
     * Request code 16061 is the one onActivityResult checks. EasyPermission reports the outcome to
     * onEasyPermissionGranted or onEasyPermissionDenied.
     */
    public void requestLocationPermission() {
        permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        EasyPermission.with(this)
                .addRequestCode(16061)
                .permissions(permissions)
                .request();
    }

    /**
     * Presenter call 1000 runs with the mapped device type. Its callback always goes on to call
     * 1001 through requestUnbind, whatever the statusCode.
     */
    private void unbindDevice() {
        presenter.callMethod(1000, new PresenterCallback() {
            @Override
            public void onCallback(int statusCode, Object... data) {
                Logger.log("unbind", "");
                requestUnbind();
            }
        }, toDeviceType(mode));
    }

    public void onConnectFailed() {
        showConnectFailure();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.detect_save) {
            if (!debounceClick(view)) return;
            saveResult();
        }
        if (view.getId() == R.id.detect_reset) {
            if (!debounceClick(view)) return;
            linkStateText.setText(R.string.jkjc_wait_link);
            connectDevice();
        }
        if (view.getId() == R.id.link_state) {
            if (!debounceClick(view)) return;
            ((ImageView) findViewCached(R.id.link_state_img)).setImageResource(R.drawable.img_health_bluetooth);
            linkStateText.setEnabled(false);
            onLinkClick();
        }
    }

    public void onLinkClick() {
        if (checkBluetoothReady()) {
            connectDevice();
        }
    }

    /**
     * The animator reset and flag clearing always run. The rest runs once per failed attempt
     * because of the linkFailed guard. For mode -1 a dialog appears only after 3 counted failures.
     * Other modes reset failCount and show a retry dialog whose confirm button taps the link text.
     */
    public void showConnectFailure() {
        stateView.reset();
        measuring = false;
        resultReceived = false;
        if (linkFailed) return;
        linkFailed = true;
        setTextViewText(R.id.link_state, getString(R.string.link_link_fail)).setEnabled(true);
        ((ImageView) findViewCached(R.id.link_state_img)).setImageResource(R.drawable.img_health_bluetooth_error);
        resetButton.setEnabled(false);
        saveButton.setEnabled(false);
        stopDotsAnimation();
        //显示弹窗
        if (mode == -1) {
            if (failCount >= 3) {
                // ApiUtils.isLolinpop chooses between a plain AlertDialog and DialogUtils. Both
                // offer unbinding or leaving the screen.
                if (ApiUtils.isLolinpop()) {
                    new AlertDialog.Builder(this).setCancelable(false)
                            .setMessage("是否解绑当前设备，绑定新设备")
                            .setPositiveButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    unbindDevice();
                                }
                            }).setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBackPressed();
                        }
                    }).create().show();
                } else DialogUtils.showDismissableDialog(context, "是否解绑当前设备，绑定新设备", new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        unbindDevice();
                    }

                    @Override
                    public void onCancel() {
                        onBackPressed();
                    }
                });
                failCount = 0;
            }
        } else {
            failCount = 0;
            DialogUtils.showMessageDialogWithButtons(context, "", "", "", new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // performClick goes through onClick, so the debounce and the Bluetooth
                    // readiness check still apply.
                    findViewCached(R.id.link_state).performClick();
                }

                @Override
                public void onCancel() {
                    onBackPressed();
                }
            });
        }
    }

    public void requestUnbind() {
        presenter.callMethod(1001, null, toDeviceType(mode));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(this, permissions)) {
                onEasyPermissionGranted(requestCode, permissions);
            } else {
                onEasyPermissionDenied(requestCode, permissions);
            }
        } else if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (EasyPermission.hasPermissions(context, permissions)) {
                    connectDevice();
                } else requestLocationPermission();
            } else {
                showToastRes(R.string.jkjc_bluetooth_not_open);
                onBackPressed();
            }
        }
    }

    @Override
    public void onEasyPermissionDenied(int requestCode, String... perms) {
        if (EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                "应用未获得定位权限，是否去设置?",
                android.R.string.ok, android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onConnectFailed();
                    }
                }, permissions)) {
            return;
        }
        onConnectFailed();
    }

    @Override
    public void onEasyPermissionGranted(int requestCode, String... perms) {
        if (checkBluetoothReady()) {
            connectDevice();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] perms, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        EasyPermission.onRequestPermissionsResult(this, requestCode, perms, grantResults);
    }

    /**
     * Enters the searching state. Clearing linkFailed lets the next failure show its UI. Both
     * buttons are disabled, and message 1 starts the searching dots.
     */
    public void prepareConnect() {
        linkFailed = false;
        resetButton.setEnabled(false);
        saveButton.setEnabled(false);
        messageHandler.sendEmptyMessage(1);
        stateView.showSearching();
    }

    /**
     * Cancels the timeout because the device has answered, and resets the flags even when already
     * measuring. The measuring guard stops repeated connect callbacks from restarting the waiting
     * loop. stopDotsAnimation swaps the searching dots for the waiting dots of message 3.
     */
    public void startWaiting() {
        if (connectTimer != null) {
            connectTimer.cancel();
            failCount = 0;
        }
        resultReceived = false;
        linkFailed = false;
        if (measuring) return;
        measuring = true;
        resetButton.setEnabled(false);
        stopDotsAnimation();
        messageHandler.sendEmptyMessage(3);
        stateView.showWifi();
    }

    public void stopWaiting() {
        stateView.showSuccess();
    }

    /**
     * Returns true only when an adapter exists, is enabled and the permission is held. Otherwise
     * it starts the matching request, whose result later calls connectDevice, and returns false so
     * callers do not connect now. With no adapter at all the enable request is still launched.
     */
    private boolean checkBluetoothReady() {
        boolean bluetoothReady;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 100);
            bluetoothReady = false;
        } else {
            if (EasyPermission.hasPermissions(context, permissions)) {
                bluetoothReady = true;
            } else {
                bluetoothReady = false;
                requestLocationPermission();
            }
        }
        return bluetoothReady;
    }

    /**
     * Maps mode to the type code given to BluetoothSurveying, DeviceHandleForBle and the
     * presenter. For example, mode 7 gives 5, and unlisted modes such as 3 or -1 give 0.
     */
    public static int toDeviceType(int mode) {
        if (mode == 0) {
            return 1;
        } else if (mode == 2) {
            return 10;
        } else if (mode == 1) {
            return 3;
        } else if (mode == 4) {
            return 4;
        } else if (mode == 5) {
            return 2;
        } else if (mode == 7) {
            return 5;
        } else return 0;
    }

    /**
     * Converts the hex text to bytes and sends it as a broadcast. A receiver must match this
     * action and extra name.
     */
    private void writeBluetoothData(String s) {
        byte[] data = com.selverio.bluetoothpic.utils.Utils.hex2byte(s.getBytes());
        Intent intent = new Intent("com.action.ACTION_BLUETOOTH_DATA_WRITE");
        intent.putExtra("com.action.ACTION_BLUETOOTH_DATA_EXTRA_BYTEARRAY", data);
        sendBroadcast(intent);
    }

    @Override
    public void onBluetoothSurveyingDataBack(String json) {
        JSONObject object = JsonUtils.parseObject(json);
        int code = JsonUtils.getInt(object, "code");
        String message = JsonUtils.getString(object, "message");
        Logger.log(code + "-" + message);
        if (code != 0) {
            switch (code) {
                case -1:
                    startMeasuring();
                    break;
                case -3:
                    if (!resultReceived) {
                        failCount++;
                        onConnectFailed();
                    }
                    break;
                case -4:
                    startMeasuring();
                    break;
                case -5:
                case -7:
                    failCount++;
                    onConnectFailed();
                    break;
                case -6:
                    if (!resultReceived) {
                        failCount++;
                        onConnectFailed();
                    } else showToast("与设备断开连接");
                    break;
                case -8:
                    resetButton.setEnabled(true);
                    saveButton.setEnabled(false);
                    linkStateText.setText(message);
                    stopDotsAnimation();
                    showToast(message);
                    break;
                case -9:
                    showToast(message);
                    onConnectFailed();
                    break;
                case -10:
                    if (!TextUtils.isEmpty(message))
                        showToast(message);
                    break;
            }
            Logger.log("code", code + "--code");
            Logger.log("message", message + "--message");
            return;
        }
        //数据返回
        if (resultReceived) return;
        resultReceived = true;
        if (connectTimer != null) {
            connectTimer.cancel();
            failCount = 0;
        }

        monitorData = new MonitorDataBean();
        monitorData.date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        // Returning here means a reading on these routes is not displayed when updateBean is null.
        if (updateBean == null) return;

        if (mode == 5) {
            // The TypeToken keeps the generic type, so Gson fills BluetoothData with a typed BG
            // payload rather than a map.
            BG data = ((BluetoothData<BG>) new Gson().fromJson(json, new TypeToken<BluetoothData<BG>>() {
            }.getType())).getData();
            if (data != null) {
                monitorData.value = data.getBg();
            }
            monitorData.category = 5;
            Devices deivce = DeviceFactory.buildDevice(context, mode, monitorData, updateBean);
            updateBean.clearDevice();
            updateBean.setDevice(deivce);
        } else if (mode == 4) {
            MeiLenWeight data = ((BluetoothData<MeiLenWeight>) new Gson().fromJson(json, new TypeToken<BluetoothData<MeiLenWeight>>() {
            }.getType())).getData();
            if (data != null) {
                monitorData.value = data.getWeight();
            }
            monitorData.category = 4;
            // For weight the BLE link is closed as soon as the reading arrives. The device then
            // gets a weight item, a height item and a BMI item built from the stored height.
            deviceHandle.disconnect();
            Devices deivce = new Devices();
            deivce.deviceSn = "100";
            deivce.deviceTitle = "";
            deivce.deviceModel = "";
            deivce.inputer = updateBean.inputer;
            deivce.measureDate = measureDate;
            Items items = new Items();
            ItemTypeBean itemType = AppCache.getInstance().getItemTypeByTitle(this, "");
            if (itemType != null) {
                items.itemSn = itemType.sn;
                items.itemTitle = "";
                items.measureValue = monitorData.value;
                items.upper = StandardValueUtils.getStandardWeightUpper(this);
                items.lower = StandardValueUtils.getStandardWeightLower(this);
                items.measureTip = StandardValueUtils.getWeightStatus(this, items.measureValue);
                items.measureUnits = "";
                deivce.setItem(items);
            }
            Items items0 = new Items();
            ItemTypeBean itemType0 = AppCache.getInstance().getItemTypeByTitle(this, "");
            // A stored height of 0 skips both the height item and the BMI item.
            if (itemType0 != null && StandardValueUtils.getHeight(this) != 0) {
                items0.itemSn = itemType0.sn;
                items0.itemTitle = "";
                items0.measureValue = StandardValueUtils.getHeight(this) + "";
                items0.measureUnits = "";
                deivce.setItem(items0);
            }
            //bmi计算
            Items items1 = new Items();
            ItemTypeBean itemType1 = AppCache.getInstance().getItemTypeByTitle(this, "");
            if (itemType1 != null && StandardValueUtils.getHeight(this) != 0) {
                items1.itemSn = itemType1.sn;
                items1.itemTitle = "";
                items1.measureValue = StandardValueUtils.getBMI(StandardValueUtils.getHeight(this), monitorData.value) + "";
                items1.upper = StandardValueUtils.getStandardBMIUpper(this);
                items1.lower = StandardValueUtils.getStandardBMILower(this);
                items1.measureTip = StandardValueUtils.getBMIStatus(this, monitorData.value);
                deivce.setItem(items1);
            }
            if (updateBean == null) return;
            updateBean.clearDevice();
            updateBean.setDevice(deivce);
        } else if (mode == 0) {
            // Builds the blood-pressure records by hand: systolic and diastolic items go into
            // updateBean, and a pulse item goes into a new heartUpdateBean.
            BP data = ((BluetoothData<BP>) new Gson().fromJson(json, new TypeToken<BluetoothData<BP>>() {
            }.getType())).getData();
            monitorData.systolic = data.getSbp();
            monitorData.diastolic = data.getDbp();
            monitorData.pulse = data.getPulse();
            monitorData.category = 0;
            Devices deivce = new Devices();
            deivce.deviceSn = "100";
            deivce.deviceTitle = "";
            deivce.deviceModel = "";
            deivce.inputer = updateBean.inputer;//用户代码
            deivce.measureDate = measureDate;//日期
            Items items1 = new Items();
            ItemTypeBean itemType1 = AppCache.getInstance().getItemTypeByTitle(this, "");//类型
            if (itemType1 != null) {
                items1.itemSn = itemType1.sn;
                items1.itemTitle = "";
                items1.measureValue = data.getSbp();
                items1.upper = StandardValueUtils.getStandardSystolicUpper(this);
                items1.lower = StandardValueUtils.getStandardSystolicLower(this);
                items1.measureTip = StandardValueUtils.getSystolicStatus(this, items1.measureValue);
                items1.measureUnits = "";
                deivce.setItem(items1);
            }
            Items items2 = new Items();
            ItemTypeBean itemType2 = AppCache.getInstance().getItemTypeByTitle(this, "");//类型
            if (itemType2 != null) {
                items2.itemSn = itemType2.sn;
                items2.itemTitle = "";
                items2.measureValue = data.getDbp();
                items2.upper = StandardValueUtils.getStandardDiastolicUpper(this);
                items2.lower = StandardValueUtils.getStandardDiastolicLower(this);
                items2.measureTip = StandardValueUtils.getDiastolicStatus(this, items2.measureValue);
                items2.measureUnits = "";
                deivce.setItem(items2);
            }
            if (updateBean == null) return;
            updateBean.clearDevice();
            updateBean.setDevice(deivce);

            heartUpdateBean = UpdateBean.instanceHeart(updateBean);
            deivce = new Devices();
            deivce.deviceSn = "100";
            deivce.deviceTitle = "";
            deivce.deviceModel = "";
            deivce.inputer = updateBean.inputer;//用户代码
            deivce.measureDate = measureDate;//日期
            Items items3 = new Items();
            ItemTypeBean itemType3 = AppCache.getInstance().getItemTypeByTitle(this, "");//类型
            if (itemType3 != null) {
                items3.itemSn = itemType3.sn;
                items3.itemTitle = "";
                items3.measureValue = data.getPulse();
                items3.upper = StandardValueUtils.getStandardRateUpper(this);
                items3.lower = StandardValueUtils.getStandardRateLower(this);
                items3.measureTip = StandardValueUtils.getRateStatus(this, data.getPulse());
                items3.measureUnits = "";
                deivce.setItem(items3);
            }
            heartUpdateBean.clearDevice();
            heartUpdateBean.setDevice(deivce);
        } else if (mode == 2) {
            AnimalHeat data = ((BluetoothData<AnimalHeat>) new Gson().fromJson(json, new TypeToken<BluetoothData<AnimalHeat>>() {
            }.getType())).getData();
            if (data != null) {
                monitorData.value = data.getThermometer();
            }

            monitorData.category = 2;
            Devices deivce = DeviceFactory.buildDevice(context, mode, monitorData, updateBean);
            updateBean.clearDevice();
            updateBean.setDevice(deivce);
        } else if (mode == 1) {//血氧
            // For modes 1 and 7, resultView parses the JSON into a new MonitorDataBean with its
            // own device. This replaces the date set above, which is why the common fields are set
            // again after the branches.
            monitorData = resultView.parse(json);
            monitorData.deivce.inputer = updateBean.inputer;//用户代码
            monitorData.deivce.measureDate = measureDate;//日期
            updateBean.clearDevice();
            updateBean.setDevice(monitorData.deivce);
        } else if (mode == 7) {//体脂
            monitorData = resultView.parse(json);
            monitorData.deivce.inputer = updateBean.inputer;//用户代码
            monitorData.deivce.measureDate = measureDate;//日期
            updateBean.clearDevice();
            updateBean.setDevice(monitorData.deivce);
        }
        // Common to all modes: source, meter type and the reading time are set, the reading is
        // shown, and message 4 ends the waiting UI.
        monitorData.source = 2;
        monitorData.meter_type = 10;
        monitorData.date = DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
        showMeasureResult(monitorData);

        messageHandler.sendEmptyMessage(4);
    }

    @Override
    public void onBluetoothSurveyingFailed(int code, String msg) {
        Logger.log("onBluetoothSurveyingFailed", code + msg);
        Handler mainHandler = messageHandler;
        switch (code) {
            case -2:
                showToast(msg);
                //连接失败
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectFailed();
                    }
                });
                break;
            case 2:
                //连接失败
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onConnectFailed();
                    }
                });
                break;
            case -1:
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestUnbind();
                    }
                });
                break;
        }
    }

    /**
     * Vibrates for 100 ms, switches the animator to success and fills the views for the current
     * mode. Modes 1 and 7 write into resultView; other unlisted modes show no value.
     */
    private void showMeasureResult(MonitorDataBean data) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null)
            vibrator.vibrate(100);
        stopWaiting();
        if (mode == 0) {
            systolicView.setText(data.systolic);
            diastolicView.setText(data.diastolic);
            heartRateView.setText(data.pulse);
        } else if (mode == 5 || mode == 2 || mode == 4) {
            setTextViewText(R.id.detect_value_result, data.value);
        } else if (mode == 1) {
            //血氧
            resultView.showText(R.id.d_r_model, data.value);
        } else if (mode == 7) {//体脂仪
            resultView.showText(R.id.d_r_fat, data.fat);
            resultView.showText(R.id.d_r_bmi, data.BMI);
            resultView.showText(R.id.d_r_bmr, data.BMR);
            resultView.showText(R.id.d_r_model, data.getBodytypeStr());
        }
    }

    /**
     * Requires updateBean. It disables save and shows progress, then uploads updateBean with
     * request id 1542. The callback re-enables save; on code "1" it broadcasts "bloodpressurelist"
     * and closes the screen, otherwise it shows msg for -400, -100 or any non-empty msg.
     * heartUpdateBean is uploaded at the same time with no callback, so its result is never
     * checked.
     */
    public void saveResult() {
        //没有可保存记录
        if (updateBean == null) {
            showToast("");
            return;
        }
        saveButton.setEnabled(false);
        asBaseActivity().showProgressDialog("");
        asBaseActivity().createDataLoader(new BaseActivity2.ResultCallback() {
            @Override
            public void onResult(DataLoader requestId, RequestInfo info, String code, ResponseData model, String msg) {
                View saveButton = asBaseActivity().findViewCached(R.id.detect_save);
                saveButton.setEnabled(true);
                if (code.equals("1")) {
                    asBaseActivity().showToast("");
                    asBaseActivity().sendBroadcast(new Intent("bloodpressurelist"));
                    onBackPressed();
                } else {
                    if (code.equals("-400") || code.equals("-100") || !TextUtils.isEmpty(msg))
                        asBaseActivity().showToast(msg);
                    else asBaseActivity().showToast("");
                }
            }
        }, 1542, ApiService.class).load(updateBean);
        if (heartUpdateBean != null)
            asBaseActivity().createDataLoader(null, 1542, ApiService.class).load(heartUpdateBean);
    }
}
