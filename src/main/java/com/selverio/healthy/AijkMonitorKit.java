/*
 * Wraps Bluetooth measurement of blood pressure, blood oxygen, body temperature and blood sugar
 * behind one start/stop API that reports to an OnMonitorListener. Blood pressure uses the
 * BluetoothManager singleton and its callback object; the other three types go through
 * DeviceHandleForBle, whose JSON replies handleBleData turns into listener states or parsed
 * readings. A successful reading is sent twice: as a MeasureDataBean to the listener and as a
 * MonitorDataBean to MeasureController, which also receives the measure type on each start. When
 * built with an Activity, the kit registers lifecycle callbacks so that destroying that Activity
 * calls destory, which releases both device paths and unregisters the callbacks.
 */
package com.selverio.healthy;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.JsonUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.equipment.DeviceHandleForBle;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.healthy.bean.MeasureDataBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.core.OnMonitorListener;
import com.selverio.healthy.core.SimpleActivityLifecycleCallbacks;
import com.selverio.healthy.core.MeasureController;
import com.selverio.healthy.view.index.detect.DetectingActivity;

import java.util.List;

import org.json.JSONObject;

public class AijkMonitorKit {

    /**
     * Created lazily for blood pressure only and set back to null by stop and destory, so the next
     * blood-pressure start calls getInstance and initSDK again.
     */
    private BluetoothManager mBluetoothManager;
    /**
     * Holds the BLE handler of the latest non-blood-pressure start; each such start destroys the
     * previous handler before replacing it.
     */
    DeviceHandleForBle     handleForBle;


    /**
     * Status codes passed to onStateChange and onFail; STATE_CODE_MSG carries a message for the
     * user, and the negative fail codes come from the device callbacks or from the JSON code in
     * handleBleData.
     */
    public final static int STATE_CODE_MSG = -2;
    public final static int STATE_CODE_CONNECTED = 1;
    public final static int CODE_NOT_FOUND = -1;
    public final static int CODE_MEASURE_ERROR = -3;
    public final static int CODE_DISCONNECTED = -4;


    /**
     * Measure types accepted by start; only 0, 1, 2 and 5 start a device, while 4 and 7 only cache
     * the user and set the controller's type.
     */
    public final static int MONITOR_TYPE_XUEYA = 0;//'血压'
    public final static int MONITOR_TYPE_XUEYANG = 1;//'血氧'
    public final static int MONITOR_TYPE_TIWEN = 2;//'体温'
    public final static int MONITOR_TYPE_TIZHONG = 4;//'体重'
    public final static int MONITOR_TYPE_XUETANG = 5;//'血糖'
    public final static int MONITOR_TYPE_TIZHI = 7;//'体脂'




    private Context mContext;
    private SimpleActivityLifecycleCallbacks mSimpleActivityLifecycleCallbacks;
    /**
     * Guards the blood-pressure callback so that only the first onMeasureResult after each start
     * reaches the listener and the controller.
     */
    private boolean isGetData;


    private MeasureController mZeus;

    /**
     * The kit stays bound to this context for its lifetime; MeasureController is created and
     * initialised here, before any start.
     */
    public AijkMonitorKit(final Context mContext){
        this.mContext=mContext;
        mZeus = new MeasureController(mContext);
        mZeus.init();
        // Lifecycle callbacks are registered only for an Activity context; with any other context
        // the caller must call destory itself.
        if(mContext instanceof Activity){
            final Activity hostActivity = (Activity) mContext;
            Application application = hostActivity.getApplication();
            mSimpleActivityLifecycleCallbacks = new SimpleActivityLifecycleCallbacks() {
                @Override
                public void onActivityDestroyed(Activity activity) {
                    Logger.log(activity + "销毁了");
                    // Activities are matched by their toString text, so only the host Activity
                    // triggers cleanup, not other Activities in the same Application.
                    if(TextUtils.equals(activity.toString(),hostActivity.toString())){
                        destory(activity);
                    }
                }
            };
            application.registerActivityLifecycleCallbacks(mSimpleActivityLifecycleCallbacks);
        }

    }


    /**
     * Stops the blood-pressure manager and nulls it, destroys the BLE handler, and unregisters the
     * lifecycle callbacks; handleForBle and the callbacks field keep their references.
     */
    public void destory(Context context) {
        if (mBluetoothManager != null) {
            mBluetoothManager.stopBTAffair();
            mBluetoothManager = null;
        }
        if (handleForBle != null) {
            handleForBle.destory();
        }

        if(mSimpleActivityLifecycleCallbacks!=null){
            // The cast holds because the callbacks field is set only when mContext is an Activity.
            Application application=((Activity)mContext).getApplication();
            application.unregisterActivityLifecycleCallbacks(mSimpleActivityLifecycleCallbacks);
        }


    }


    public void start(final UpdateBean bean, final int type, final OnMonitorListener listener) {

        // mContext is assigned only in the constructor, so this check fails only when the kit was
        // built with a null context.
        if (mContext == null) {
            Logger.info("请调用initKit方法");
            return;
        }

        // bean must not be null, since its dataId is read before any type check.
        AppCache.getInstance().setDataId(!StringUtil.isEmpty(bean.dataId) ? bean.dataId : "");
        AppCache.getInstance().setUpdateBean(bean);

        // The controller's type is set even for types this kit does not start, such as 4 or 7.
        mZeus.setMeasureType(type);

        switch (type) {
            // There is no break here: once the blood-pressure manager exists, control falls
            // through to the shared call below.
            case MONITOR_TYPE_XUEYA://血压
                if (mBluetoothManager == null) {
                    mBluetoothManager = BluetoothManager.getInstance(mContext);
                    mBluetoothManager.initSDK();
                }
            case MONITOR_TYPE_XUEYANG:
            case MONITOR_TYPE_TIWEN:
            case MONITOR_TYPE_XUETANG://血糖
                start(type, bean, listener);
                break;
            default:
                break;
        }

    }

    private void start(final int type, final UpdateBean bean, final OnMonitorListener listener) {

        // onStart is sent before any device is contacted, so it comes before onFail, onStateChange
        // or onSuccess for this start.
        listener.onStart(type);

        switch (type) {
            case MONITOR_TYPE_XUEYA://血压
                // Reset before each blood-pressure run so that the new run can report a result
                // again.
                isGetData = false;
                mBluetoothManager.startBTAffair(new BluetoothManager.OnBTMeasureListener() {

                    @Override
                    public void onFoundFinish(List<BluetoothDevice> device) {

                        // An empty scan reports CODE_NOT_FOUND; when devices are found nothing is
                        // sent here, and a connection is reported from onConnected.
                        if (device.size() == 0) {
                            listener.onFail(type, CODE_NOT_FOUND);
                        }

                        Logger.info("onFoundFinish" + "\n");

                    }

                    @Override
                    public void onConnected(boolean isSuccess, BluetoothDevice conDevice) {

                        // A failed connection sends nothing to the listener.
                        if (isSuccess) {

                            Logger.info("connected" + "\n");
                            listener.onStateChange(type, STATE_CODE_CONNECTED, "");
                        }

                    }

                    @Override
                    public void onRunning(String curResult) {

                        Logger.info("onRunning-" + curResult);

                    }

                    @Override
                    public void onMeasureResult(MeasurementResult result) {


                        // Later results of the same run are dropped until the next start resets
                        // the flag.
                        if(isGetData){
                            return;
                        }

                        isGetData=true;


                        // The same three readings fill two beans: the listener's bean gets
                        // systolic, diastolic and heartRate, and the controller's bean gets
                        // systolic, diastolic and pulse.
                        MeasureDataBean measureDataBean = new MeasureDataBean();
                        measureDataBean.systolic = result.getCheckShrink() + "";
                        measureDataBean.diastolic = result.getCheckDiastole() + "";
                        measureDataBean.heartRate = result.getCheckHeartRate() + "";
                        listener.onSuccess(type, measureDataBean);

                        MonitorDataBean   monitorDataBean=new MonitorDataBean();
                        monitorDataBean.systolic = result.getCheckShrink() + "";
                        monitorDataBean.diastolic = result.getCheckDiastole() + "";
                        monitorDataBean.pulse = result.getCheckHeartRate() + "";

                        mZeus.onMeasured(monitorDataBean,bean);



                    }

                    @Override
                    public void onMeasureError() {

                        listener.onFail(type, CODE_MEASURE_ERROR);
                    }


                    @Override
                    public void onPower(String power) {

                        Logger.info("onPower-" + power);

                        // The power text must be an integer string, or parseInt throws
                        // NumberFormatException; for example "3550" triggers the low-battery
                        // message below and "3700" does not.
                        int curPower = Integer.parseInt(power);

                        if (curPower <= 3600) {
                            listener.onStateChange(type, STATE_CODE_MSG, "血压计电量不足，请充电~");
                        }


                    }

                    @Override
                    public void onDisconnected(BluetoothDevice conDevice) {

                        Logger.info("disconnect" + "\n");
                        listener.onFail(type, CODE_DISCONNECTED);
                    }
                });
                // Blood pressure returns here, so it never reaches the BLE handler setup below.
                return;
            case MONITOR_TYPE_XUEYANG:
            case MONITOR_TYPE_TIWEN:
            case MONITOR_TYPE_XUETANG:
                break;
            default:
                return;
        }

        // Only one BLE handler exists at a time: the previous one is destroyed before a new one is
        // built.
        if (handleForBle != null) {
            handleForBle.destory();
            handleForBle = null;
        }

        // DetectingActivity.toDeviceType maps the kit's measure type to the handler's device type;
        // each JSON reply goes to handleBleData with the type, user and listener captured by this
        // start.
        handleForBle = new DeviceHandleForBle(mContext, new DeviceHandleForBle.OnBleBPDataBackListener() {

            @Override
            public void onBleBPDataBack(String jsonResData) {

                handleBleData(type, bean, jsonResData, listener);
            }
        }, DetectingActivity.toDeviceType(type));

        handleForBle.handleStart();

    }



    private void handleBleData(int type, UpdateBean bean, String jsonResData, OnMonitorListener listener) {

        // A code of 0 leads to parsing a reading; any other code is mapped to a listener call,
        // logged, and then returns.
        JSONObject obj = JsonUtils.parseObject(jsonResData);

        int code = JsonUtils.getInt(obj, "code");
        String msg = JsonUtils.getString(obj, "message");

        Logger.info(code + "-" + msg);

        if (code != 0) {
            // Mapping example: -7 gives onFail(CODE_NOT_FOUND), -6 gives
            // onFail(CODE_DISCONNECTED), -8 gives onFail(CODE_MEASURE_ERROR), and -1 or -4 gives
            // onStateChange(STATE_CODE_CONNECTED). A code of -10 forwards a non-empty message as
            // STATE_CODE_MSG, and any other non-zero code only reaches the log below.
            switch (code) {
                case -10:

                    if (!TextUtils.isEmpty(msg)) {
                        listener.onStateChange(type, STATE_CODE_MSG, msg);
                    }

                    break;
                case -5:
                case -9:
                case -7:
                    listener.onFail(type, CODE_NOT_FOUND);
                    break;
                case -3:
                case -6:
                    listener.onFail(type, CODE_DISCONNECTED);
                    break;
                case -8:
                    listener.onFail(type, CODE_MEASURE_ERROR);
                    break;
                case -4:
                case -1:
                    listener.onStateChange(type, STATE_CODE_CONNECTED, "");
                    break;
                default:
                    break;

            }

            // 错误数据
            Logger.log("code", code + "--code");
            Logger.log("message", msg + "--message");

            return;
        }

        MonitorDataBean monitorDataBean = null;
        MeasureDataBean measureDataBean = null;

        switch (type) {

            // 血氧
            case MONITOR_TYPE_XUEYANG:

                // Each type parses the whole JSON again into BluetoothData of its own model; a
                // missing data object leaves value at its default, and the listener still receives
                // a MeasureDataBean.
                Gson spoGson = new Gson();

                BluetoothData<Spo2> spoData = spoGson.fromJson(jsonResData,
                        new TypeToken<BluetoothData<Spo2>>() {
                        }.getType());

                Spo2 curSpo2 = spoData.getData();

                monitorDataBean = new MonitorDataBean();
                if (curSpo2 != null) {
                    monitorDataBean.value = curSpo2.getSpo2();
                }

                measureDataBean = new MeasureDataBean();
                // The listener's bean copies the controller's value into the field for this type:
                // oxygenSaturation here, fastingBlood for blood sugar and temperature for body
                // temperature.
                measureDataBean.oxygenSaturation = monitorDataBean.value;

                break;

            // 血糖
            case MONITOR_TYPE_XUETANG:

                Gson bgSon = new Gson();
                BluetoothData<BG> bgData = bgSon.fromJson(jsonResData,
                        new TypeToken<BluetoothData<BG>>() {
                        }.getType());
                BG bg = bgData.getData();
                monitorDataBean = new MonitorDataBean();
                if (bg != null) {
                    monitorDataBean.value = bg.getBg();
                }

                measureDataBean = new MeasureDataBean();
                measureDataBean.fastingBlood = monitorDataBean.value;

                break;

            case MONITOR_TYPE_TIWEN:

                Gson heatSon = new Gson();

                BluetoothData<AnimalHeat> heatData = heatSon.fromJson(jsonResData,
                        new TypeToken<BluetoothData<AnimalHeat>>() {
                        }.getType());

                AnimalHeat aniBg = heatData.getData();

                monitorDataBean = new MonitorDataBean();
                if (aniBg != null) {
                    monitorDataBean.value = aniBg.getThermometer();
                }

                measureDataBean = new MeasureDataBean();
                measureDataBean.temperature = monitorDataBean.value;

                break;
            default:
                return;

        }



        // The listener is told first, then the controller receives the reading together with the
        // user captured at start.
        listener.onSuccess(type, measureDataBean);

        mZeus.onMeasured(monitorDataBean,bean);

    }



    /**
     * Stops the blood-pressure measurement and drops the manager, so the next blood-pressure start
     * re-creates and re-initialises it; the BLE handler is only disconnected and is kept until the
     * next start or destory destroys it.
     */
    public void stop() {
        if (mBluetoothManager != null) {
            mBluetoothManager.stopMeasure();
            mBluetoothManager = null;
        }
        if (handleForBle != null) {
            handleForBle.disconnect();
        }
    }








}
