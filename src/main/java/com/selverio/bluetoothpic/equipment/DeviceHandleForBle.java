/*
 * Drives one Bluetooth LE measuring device from scan to parsed reading. handleStart scans for up
 * to 20 seconds, and the scan callback takes the first device whose name matches. It then sets the
 * service and characteristic UUIDs for this instance's bluetoothType and binds to or reuses
 * BluetoothLeService to connect. The service answers with broadcasts that mGattUpdateReceiver
 * routes: connection changes update mConnected and report status, service discovery runs command
 * to enable notifications or write start commands, and data broadcasts go to dealwithResult to be
 * decoded per device type. Each status or result is wrapped in a BluetoothData and handed to the
 * listener as a JSON string; destory undoes the receiver registration, the binding and the timers.
 */
package com.selverio.bluetoothpic.equipment;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.model.AnimalHeat;
import com.selverio.bluetoothpic.model.BG;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.HC;
import com.selverio.bluetoothpic.model.MeiLenWeight;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.utils.Convert;
import com.selverio.bluetoothpic.utils.DataUtil;
import com.selverio.bluetoothpic.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * 连接蓝牙设备，以及将设备返回的结果进行处理的 class
 */
@TargetApi(18)
public class DeviceHandleForBle {

    /**
     * Used both to register the broadcast receiver and to bind the service, so it must stay valid
     * until destory runs.
     */
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * 判断设备是否已连接
     */
    private boolean mConnected = false;
    /**
     * 判断是否扫描中
     */
    private boolean mScanning;
    /**
     * 判断数据是否已回传
     */
    private boolean mDataBack = false;
    /**
     * 服务的 uuid
     */
    String targetService = "";
    /**
     * 命令的 uuid
     */
    String target_comm_Charact = "";
    /**
     * 返回数据的 uuid
     */
    String target_data_Charact = "";
    /**
     * 分包数据的缓存
     */
    String strCachedata = "";
    /**
     * Data characteristic found by command(). Notifications are enabled on it, the weight poller
     * reads it, and KeRuiKang oximeters also get their start command written to it.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    /**
     * Looked up only when target_comm_Charact is non-empty, which initUuid sets for types 2 and 10
     * alone; set() and the type 2 and 10 branches of command() write to it.
     */
    private BluetoothGattCharacteristic mCommandCharacteristic;
    /**
     * Null until the bind completes; cleared again by onServiceDisconnected or destory.
     */
    private BluetoothLeService mBluetoothLeService;
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    /**
     * Holds the result of bindService; once true, later connects call the service directly instead
     * of binding again.
     */
    private boolean hasBindService;
    /**
     * Taken from the matched scan result; used in status messages and to choose the oximeter
     * UUIDs.
     */
    private String deviceName;
    private String deviceAddress;
    /**
     * Receives every status and result as JSON; destory sets it to null so later callbacks send
     * nothing.
     */
    private OnBleBPDataBackListener dataBackListener;
    /**
     * 扫描中超时倒计时
     */
    private Timer mScanTimer;
    /**
     * 循环读取体重仪数据的定时器
     */
    private Timer mTimer;
    /**
     * 是否已收到设备的 READY 响应
     */
    private boolean mReady = false;
    /**
     * 20 秒
     */
    public static final int DEVICE_HANDLE_TIMEOUT = 20 * 1000;

    /**
     * Created with the constructing thread's Looper; timer tasks post through it so flags and
     * listener calls run on that thread, not on a Timer thread.
     */
    private Handler handler = new Handler();

    /**
     * 类型
     */
    private int bluetoothType;

    /**
     * 连接中超时倒计时
     */
    private Timer mConnectTimer;

    /**
     * 是否连接中
     */
    private boolean mConnecting;

    /**
     * 体重仪轮询
     */
    private boolean isWaitingData = true;

    /**
     * The weight poller's first read comes 2000 ms after handleMenlenDevice, then one every 1500
     * ms.
     */
    public static final int TIMER_DELAY = 2 * 1000;
    public static final int TIMER_INTERVAL = 1500;

    /* Service 回调 */

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to the service's LocalBinder, which gives the service object
            // directly.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // If initialize fails, status -3 is reported and no connect is attempted.
            if (!mBluetoothLeService.initialize()) {
                makeSignBack(3);
                return;
            }
            // The type is handed to the service before connect, and status -2 is reported before
            // the connect call.
            mBluetoothLeService.setBluetoothType(bluetoothType);
            makeSignBack(2);
            mBluetoothLeService.connect(deviceAddress);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Called only when the service is lost unexpectedly; several calls below check for
            // null before using it.
            mBluetoothLeService = null;
        }
    };


    /**
     * Registers the receiver at once, so each instance must later call destory to unregister it.
     */
    public DeviceHandleForBle(Context context, OnBleBPDataBackListener dataBackListener, int blutoothTypetemp) {
        this.mContext = context;
        this.dataBackListener = dataBackListener;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.bluetoothType = blutoothTypetemp;
        IntentFilter intentFilter = new IntentFilter();
        // These action strings must equal the ones the service broadcasts, or the receiver never
        // fires.
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and up the receiver is registered as not exported, so only broadcasts from
            // this app reach it.
            mContext.registerReceiver(this.mGattUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this.mGattUpdateReceiver, intentFilter);
        }
    }

    /**
     * 查找目标服务和特征值，并按设备类型发送命令、开启通知
     */
    private void command(List<BluetoothGattService> bluetoothGattServiceList) {
        // Empty when initUuid had no case for the type, in which case nothing is enabled.
        if (TextUtils.isEmpty(targetService)) {
            return;
        }
        for (BluetoothGattService s : bluetoothGattServiceList) {

            // UUID.toString gives lowercase text, and the target strings are lowercase, so a plain
            // equals is enough.
            if (!s.getUuid().toString().equals(targetService)) {
                continue;
            }
            mCharacteristic = s.getCharacteristic(UUID.fromString(target_data_Charact));
            if (!TextUtils.isEmpty(target_comm_Charact)) {
                mCommandCharacteristic = s.getCharacteristic(UUID.fromString(target_comm_Charact));
            }
            // Only the first service with the target UUID is used.
            break;
        }

        // If the data characteristic was not found, the link stays connected but no data will
        // arrive.
        if (mCharacteristic == null) {
            return;
        }
        if (bluetoothType == 1) {
            mBluetoothLeService.setCharacteristicNotification(mCharacteristic, true);
            return;
        }
        if (bluetoothType == 2) {
            // Type 2 writes Utils.getComm(1) to the command characteristic first, then enables
            // notifications on the data characteristic.
            mCommandCharacteristic.setValue(Utils.getComm(1));
            mBluetoothLeService.writeCharacteristic(mCommandCharacteristic);
            mBluetoothLeService.setCharacteristicNotification(mCharacteristic, true);

        } else if (bluetoothType == 3 || bluetoothType == 5) {
            mBluetoothLeService.setCharacteristicNotification(mCharacteristic, true);
            if (Utils.filterkeRuiKang(deviceName)) {
                //发命令
                Logger.log("科瑞康血氧仪 sendCOMM");
                // The command goes to the data characteristic, on a new Handler for the current
                // thread, 150 ms after notifications are requested.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mCharacteristic.setValue(Utils.getKeRuiComComm());
                        mBluetoothLeService.writeCharacteristic(mCharacteristic);
                    }
                }, 150);
            }
        } else if (bluetoothType == 4) {
            // The weight scale gets no notifications; it is read on a timer instead.
            handleMenlenDevice();
        } else if (bluetoothType == 10) {
            // Type 10 writes the two bytes 0x06 0x01, then enables notifications; the device's
            // READY reply is handled in dealwithResult.
            mCommandCharacteristic.setValue(new byte[]{0x06, 0x01});
            mBluetoothLeService.writeCharacteristic(mCommandCharacteristic);
            mBluetoothLeService.setCharacteristicNotification(mCharacteristic, true);
        }
    }

    /**
     * 连接设备
     */
    private void contectDevice() {
        // The timer starts before binding, so the 20 s limit covers both the bind and the GATT
        // connection.
        startConnectTimer();
        if (!hasBindService) {
            Intent intent1 = new Intent(mContext, BluetoothLeService.class);
            // bindService is asynchronous; the actual connect happens in onServiceConnected, using
            // the deviceAddress stored by then.
            hasBindService = mContext.bindService(intent1, mServiceConnection, Context.BIND_AUTO_CREATE);
            Logger.log("bindService:" + hasBindService);
        } else if (mBluetoothLeService != null) {
            mBluetoothLeService.connect(deviceAddress);
        }
    }

    /**
     * 处理反馈信息
     *
     * @param data
     */
    private void dealwithResult(Intent data) {
    	// Each type reads EXTRA_DATA with its own extra type: byte arrays for 1, 2, 5 and 10, an
    	// int array for 3 and a String for 4.
    	if (bluetoothType == 1) {//血压
            byte[] dataTemp = data.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            // A length of at least 15 guarantees bytes 1, 3 and 14 exist. Systolic is read as an
            // unsigned byte value, diastolic and pulse as signed byte values.
            if (ListUtils.isEmpty(new Object[]{dataTemp}) || dataTemp == null || dataTemp.length < 15) {
                makeSignBack(8);
                return;
            }
            BP bp = new BP();
            // Example: byte 0x8C masked with 0xff gives 140.
            bp.setSbp((dataTemp[1] & 0xff) + "");
            bp.setDbp(dataTemp[3] + "");
            bp.setPulse(dataTemp[14] + "");
            if (dataBackListener == null) {
                return;
            }
            // mDataBack lets only the first reading per handleStart reach the listener; it is set
            // before the callback.
            if (mDataBack) {
                return;
            }
            mDataBack = true;
            BluetoothData bluetoothData = new BluetoothData();
            bluetoothData.setData(bp);
            bluetoothData.setCode(0);
            bluetoothData.setMessage("success");
            dataBackListener.onBleBPDataBack(new Gson().toJson(bluetoothData));
        } else if (bluetoothType == 2) {//血糖
            byte[] data1 = data.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            BluetoothData baseModle = new BluetoothData();
            // At least 10 bytes are needed, because bytes 5, 6 and 9 are read next.
            if (ListUtils.isEmpty(new Object[]{data1}) || data1.length < 10) {
                makeSignBack(8);
                return;
            }
            // Bytes 5 and 6 equal to 0x12 0x66 mark a status frame whose byte 9 gives the strip
            // state; 0xd2 0x66 marks strip removal.
            if (data1[5] == (byte) 0x12 && data1[6] == (byte) 0x66) {
                switch (data1[9]) {
                    case (byte) 0x55:
                        makeSignBack(8);
                        break;
                    case (byte) 0x11:
                        makeSignBack(10, "试纸已插入");
                        break;
                    case (byte) 0x22:
                        makeSignBack(10, "等待加血");
                        break;
                    case (byte) 0x33:
                        makeSignBack(10, "已加血");
                        break;
                    case (byte) 0x44:
                        // A result frame must also have bytes 10 to 12.
                        if (data1.length < 13) {
                            makeSignBack(8);
                            return;
                        }

                        BG bg = new BG();
                        // Value = byte10 × 10 + byte11 / 10; for example bytes 0x05 and 0x03 give
                        // 50 + 0.3 = 50.3. Both bytes are read as signed values.
                        double sbpTemp = data1[10] * 10 + data1[11] / 10d;

                        bg.setBg(sbpTemp + "");
                        Logger.log("测试结果:" + (data1[11] / 10d));
                        Logger.log("liquid source code:" + String.format("%02x", data1[12]) + "\n11为血液  22为质控液");

                        baseModle.setCode(0);
                        baseModle.setMessage("success");
                        baseModle.setData(bg);
                        if (dataBackListener == null) {
                            return;
                        }
                        // Clears the flag that the weight poller checks; this branch does not use
                        // mDataBack, so every result frame is passed on.
                        isWaitingData = false;//停止轮询
                        dataBackListener.onBleBPDataBack(new Gson().toJson(baseModle));
                        break;
                    // Any other state byte is ignored without a report.
                    default:
                        return;
                }

            } else if (data1[5] == (byte) 0xd2 && data1[6] == (byte) 0x66) {

                makeSignBack(10, "试纸已拔出");
            }

        } else if (bluetoothType == 3) {//血氧
            // The int array is read as pulse at index 0 and SpO2 at index 1.
            int[] intdataTemp = data.getIntArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (intdataTemp == null || intdataTemp.length < 2) {
                return;
            }
            int pulse = intdataTemp[0];
            int spo2 = intdataTemp[1];
            if (dataBackListener == null) {
                return;
            }
            if (mDataBack) {
                return;
            }
            mDataBack = true;

            BluetoothData baseModle = new BluetoothData();
            Spo2 spo2Temp = new Spo2();
            spo2Temp.setSpo2(spo2 + "");
            spo2Temp.setPulse(pulse + "");
            baseModle.setData(spo2Temp);
            baseModle.setCode(0);
            baseModle.setMessage("success");
            dataBackListener.onBleBPDataBack(new Gson().toJson(baseModle));
        } else if (bluetoothType == 4) {//麦伶体重仪
            String dataTemp = data.getStringExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (ListUtils.isEmpty(dataTemp)) {
                makeSignBack(8);
                return;
            }
            // A weight of "0.0" is treated as not yet measured, so polling goes on.
            if (dataTemp.equals("0.0")) {
                return;
            }
            // The first non-zero weight stops the poll timer before the result is sent.
            if (mTimer != null) {
                mTimer.cancel();
            }
            BluetoothData<MeiLenWeight> bluetoothBaseModle = new BluetoothData<>();
            MeiLenWeight meiLenWeight = new MeiLenWeight();
            meiLenWeight.setWeight(dataTemp);
            bluetoothBaseModle.setData(meiLenWeight);
            if (dataBackListener == null) {
                return;
            }
            isWaitingData = false;//停止轮询
            dataBackListener.onBleBPDataBack(new Gson().toJson(bluetoothBaseModle));
        } else if (bluetoothType == 5) {//HC-301B
            byte[] cmbcdata = data.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (cmbcdata == null || cmbcdata.length == 0) {
                return;
            }
            // A packet starting AA AA EE begins a new frame and replaces whatever is buffered;
            // packets that arrive before any header are dropped.
            if (cmbcdata.length >= 3 && cmbcdata[0] == (byte) 0xaa && cmbcdata[1] == (byte) 0xaa && cmbcdata[2] == (byte) 0xee) {
                // 找到第一个包的头
                isReading = true;
                strCachedata = Utils.byteArrayToString(cmbcdata);
            } else if (isReading) {
                // Follow-on packets are turned into a string by Utils.byteArrayToString and
                // appended while a frame is open.
                strCachedata = strCachedata + Utils.byteArrayToString(cmbcdata);
            }

            // A packet ending in 0x55 closes the frame; a single packet that both starts with the
            // header and ends in 0x55 is decoded at once.
            if (isReading && cmbcdata[cmbcdata.length - 1] == (byte) 0x55) {
                // 判断是否到最后一个包
                isReading = false;
                try {
                    // The buffered string is turned back into bytes and passed to DataUtil with
                    // the "FAT:HC-301B" tag.
                    byte[] b_Bin = Convert.toByteArray(strCachedata);
                    //调用HC整合库解析方式
                    String res = DataUtil.getResults("FAT:HC-301B", b_Bin, b_Bin.length);
                    if (dataBackListener != null) {
                        if (mDataBack) {
                            return;
                        }

                        // mDataBack is set even when res lacks ',' or ':', in which case nothing
                        // is sent for this handleStart.
                        mDataBack = true;

                        if (res.contains(",") && res.contains(":")) {
                            BluetoothData baseModle = new BluetoothData();
                            // The result string is parsed as JSON into an HC object.
                            HC hc = new Gson().fromJson(res, new TypeToken<HC>() {
                            }.getType());
                            baseModle.setData(hc);
                            baseModle.setCode(0);
                            baseModle.setMessage("success");
                            dataBackListener.onBleBPDataBack(new Gson().toJson(baseModle));
                        }
                    }
                } catch (Convert.ConvertException e) {
                    // A conversion failure is only logged; the buffer stays until the next header
                    // replaces it.
                    e.printStackTrace();
                }

            }
        } else if (bluetoothType == 10) {//红外体温计
            byte[] irtData = data.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
            if (irtData != null && irtData.length > 0) {
                String stringData = DataUtil.getResults("MEDXING-IRT", irtData, irtData.length);
                // Only the first READY while mReady is false reports status -4, and it clears
                // mDataBack so a reading can follow without calling handleStart.
                if (stringData.equals("READY") && !mReady) {
                    mReady = true;
                    mDataBack = false;
                    makeSignBack(4);
                    return;
                }
                // The reading must contain 体温 plus ',' and ':' to be parsed.
                if (!stringData.contains("体温") || !stringData.contains(",") || !stringData.contains(":")) {
                    return;
                }
                // Example: "体温:36.5,env:25.0" splits into "体温:36.5" and "env:25.0", giving a body
                // value of "36.5" and an environment value of "25.0".
                String[] mresult = stringData.split(",");
                if (mresult.length < 2 || mresult[0].split(":").length < 2 || mresult[1].split(":").length < 2) {
                    return;
                }
                AnimalHeat animalHeat = new AnimalHeat();
                animalHeat.setThermometer(mresult[0].split(":")[1]);
                // An environment value that contains a space is left unset.
                if (!mresult[1].split(":")[1].contains(" ")) {
                    animalHeat.setEnvironmentTemperature(mresult[1].split(":")[1]);
                }
                if (dataBackListener == null) {
                    return;
                }
                if (mDataBack) {
                    return;
                }
                mDataBack = true;
                // Clearing mReady lets the next READY be reported again.
                mReady = false;
                BluetoothData bluetoothData = new BluetoothData();
                bluetoothData.setData(animalHeat);
                bluetoothData.setCode(0);
                bluetoothData.setMessage("success");
                dataBackListener.onBleBPDataBack(new Gson().toJson(bluetoothData));
            }
        }
    }

    /**
     * 初始化 serve 连接的时相关的信息
     */
    private void initUuid() {
        // The oximeter and HC-301B UUIDs are chosen here; types without a case leave the strings
        // empty and command() returns early.
        switch (bluetoothType) {
            case 1://血压
                targetService = "00001810-0000-1000-8000-00805f9b34fb";
                target_data_Charact = "00002a35-0000-1000-8000-00805f9b34fb";
                break;
            case 2://血糖
                targetService = "0003cdd0-0000-1000-8000-00805f9b0131";
                target_data_Charact = "0003cdd1-0000-1000-8000-00805f9b0131";
                target_comm_Charact = "0003cdd2-0000-1000-8000-00805f9b0131";
                break;
            case 3://血氧

                // Depends on deviceName, so this must run after the scan callback has stored the
                // name, as it does there.
                if (Utils.filterkeRuiKang(deviceName)) {
                    targetService = "0000ffb0-0000-1000-8000-00805f9b34fb";
                    target_data_Charact = "0000ffb2-0000-1000-8000-00805f9b34fb";
                } else {
                    targetService = "0000fff0-0000-1000-8000-00805f9b34fb";
                    target_data_Charact = "0000fff6-0000-1000-8000-00805f9b34fb";
                }
                break;
            case 5://HC-301B
                // HC-301B uses the same UUIDs as the non-KeRuiKang oximeter.
                targetService = "0000fff0-0000-1000-8000-00805f9b34fb";
                target_data_Charact = "0000fff6-0000-1000-8000-00805f9b34fb";
                break;
            case 4://麦伶体重仪
                targetService = "f433bd80-75b8-11e2-97d9-0002a5d5c51b";
                target_data_Charact = "1a2ea400-75b9-11e2-be05-0002a5d5c51b";
                break;
            case 10://红外体温计
                targetService = "0000ffb0-0000-1000-8000-00805f9b34fb";
                target_comm_Charact = "0000ffb1-0000-1000-8000-00805f9b34fb";
                target_data_Charact = "0000ffb2-0000-1000-8000-00805f9b34fb";
                break;
        }
    }

    /**
     * 发送反馈信号
     *
     * @param code
     */
    private void makeSignBack(int code) {
        makeSignBack(code, "");
    }

    /**
     * 发送反馈信号
     *
     * @param code
     * @param msg
     */
    private void makeSignBack(int code, String msg) {
        // Maps internal codes to negative wire codes, for example 1 to -1 and 9 to -9; msg is used
        // only for code 10. Any other code sends a BluetoothData with its fields left unset.
        BluetoothData baseModle = new BluetoothData();
        switch (code) {
            case 1://连接成功
                baseModle.setCode(-1);
                baseModle.setMessage("成功连接到" + deviceName);
                break;
            case 2://尝试连接
                baseModle.setCode(-2);
                baseModle.setMessage("尝试与" + deviceName + "连接");
                break;
            case 3://连接失败
                baseModle.setCode(-3);
                baseModle.setMessage("未连接到" + deviceName);
                break;
            case 4://已建立连接响应提示
                baseModle.setCode(-4);
                baseModle.setMessage("与" + deviceName + "已建立连接响应");
                break;
            case 5://蓝牙不可用
                baseModle.setCode(-5);
                baseModle.setMessage("蓝牙不可用");
                break;
            case 8://数据错误
                baseModle.setCode(-8);
                baseModle.setMessage("数据错误");
                break;
            case 9://未搜索到附近设备
                baseModle.setCode(-9);
                baseModle.setMessage("未搜索到附近的" + Utils.getBluetoothName(bluetoothType) + "设备");
                break;
            case 10:
                baseModle.setCode(-10);
                baseModle.setMessage(msg);
                break;

        }
        if (dataBackListener != null) {
            dataBackListener.onBleBPDataBack(new Gson().toJson(baseModle));
        }
    }

    /**
     * 扫描设备
     *
     * @param enable
     */
    private void scanLeDevice(final boolean enable) {
        // The callback is created once and kept, because stopLeScan must receive the same object
        // that startLeScan was given.
        if (mLeScanCallback == null) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
                    // Devices with no name, or with the literal name "null", are skipped.
                    if (device.getName() != null) {
                        if ("null".equals(device.getName())) {
                            return;
                        }
                        Logger.log("onLeScan:" + device.getName());
                        // Only types 10, 2, 3, 4 and 5 have a case; any other type matches no
                        // device here.
                        switch (bluetoothType) {
                            case 10:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                // The same list of name patterns applies to every listed type.
                                if (device.getName().contains("Vivachek") || device.getName().contains("VScale") || device.getName().contains("HC-801B")
                                        || device.getName().contains("HC-301B") || device.getName().contains("MEDXING-IRT") || Utils.filterkeRuiKang(device.getName())) {
                                    deviceName = device.getName();
                                    deviceAddress = device.getAddress();
                                    Logger.log("findDevice", "设备--" + deviceName + "\naddress-" + deviceAddress);
                                    // mScanning makes only the first match connect; further
                                    // results that arrive before the scan stops find it false.
                                    if (mScanning) {
                                        mScanning = false;
                                        // The order matters: cancel the scan timeout, stop
                                        // scanning, set the UUIDs from the name just stored, then
                                        // connect.
                                        mScanTimer.cancel();
                                        scanLeDevice(false);
                                        initUuid();
                                        contectDevice();
                                    }
                                }
                                break;

                            default:
                        }
                    }
                }
            };
        }

        // Stopping does not cancel mScanTimer, but that timer acts only while mScanning is still
        // true.
        if (enable) {
            mScanning = true;
            startScanTimer();
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * 蓝牙设备回调
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback;

    /**
     * 连接超时倒计时
     */
    private void startConnectTimer() {
        // Each call makes a new one-shot Timer; mConnecting is cleared by GATT_CONNECTED so a late
        // tick does nothing.
        mConnecting = true;
        mConnectTimer = new Timer();
        mConnectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // 通过UI线程显示结果
                handler.post(new Runnable() {
                    public void run() {
                        // Runs on the handler thread. If the device is still not connected after
                        // 20 s, the service connection is dropped and -3 is reported.
                        if (!mConnected && mConnecting) {
                            Logger.log("connect timeout!");
                            mConnecting = false;
                            if (mBluetoothLeService != null) {
                                mBluetoothLeService.disconnect();
                            }
                            makeSignBack(3);
                        }
                    }
                });
            }
        }, DEVICE_HANDLE_TIMEOUT);
    }

    /**
     * 销毁
     */
    public void destory() {
        // Disconnects first, while the service may still be bound.
        disconnect();
        if (hasBindService) {

            mContext.unbindService(mServiceConnection);
            if (mBluetoothLeService != null) {
                mBluetoothLeService = null;
            }
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        // The scan and connect timers' threads would otherwise outlive the screen and report to it.
        if (mScanTimer != null) {
            mScanTimer.cancel();
        }
        if (mConnectTimer != null) {
            mConnectTimer.cancel();
        }
        // This pairs with registerReceiver in the constructor, so destory must be called exactly
        // once per instance. A broadcast already on its way (the disconnect's) reaches no one.
        mContext.unregisterReceiver(mGattUpdateReceiver);
        dataBackListener = null;
    }

    /**
     * 停止扫描并断开连接
     */
    public void disconnect() {
        // Stops any scan as well; mConnected is cleared only when a service is bound.
        scanLeDevice(false);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            mConnected = false;
        }
    }

    /**
     * 体重仪蓝牙连接
     * 每隔1.5秒读取一次体重仪的数据
     */
    public void handleMenlenDevice() {
        // The flag and the new Timer make this restartable: any earlier poll loop is cancelled
        // first, so only one runs at a time.
        isWaitingData = true;//开启轮询标志
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        // A read is issued only while connected, bound and still waiting for data.
                        if (mConnected && isWaitingData
                                && mBluetoothLeService != null) {
                            mBluetoothLeService.readCharacteristic(mCharacteristic);

                        }
                    }
                });
            }
        }, TIMER_DELAY, TIMER_INTERVAL);
    }

    /**
     * 开始
     */
    public void handleStart() {
        // Clearing mDataBack lets the next reading through; when not connected a scan starts,
        // otherwise -1 is reported at once.
        mDataBack = false;
        if (!mConnected) {
            scanLeDevice(true);
        } else {
            if (bluetoothType == 4) {//麦伶体重仪
                // The connected status is reported before polling starts again.
                makeSignBack(1);
                handleMenlenDevice();
            } else {
                makeSignBack(1);
            }
        }
    }

    /**
     * Writes Utils.getComm(value) to the command characteristic, which exists only after command()
     * has found it.
     */
    public void set(int value) {
        mCommandCharacteristic.setValue(Utils.getComm(value));
        mBluetoothLeService.writeCharacteristic(mCommandCharacteristic);
    }

    /**
     * 扫描倒计时
     */
    public void startScanTimer() {
        // One-shot: after 20 s, if still scanning, reports -9 and stops the scan.
        mScanTimer = new Timer();
        mScanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (mScanning) {
                            makeSignBack(9);
                            scanLeDevice(false);
                        }
                    }
                });
            }
        }, DEVICE_HANDLE_TIMEOUT);
    }

    /**
     * Receives both status messages (negative codes) and measurement results as BluetoothData JSON
     * strings.
     */
    public interface OnBleBPDataBackListener {
        void onBleBPDataBack(String jsonStr);
    }

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a Handler, so it runs on the main thread, where it changes the
            // same flags as the handler-posted timer tasks.
            final String action = intent.getAction();
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                // Repeated connect broadcasts are ignored; the first one reports -1 and cancels
                // the connect timeout.
                if (!mConnected) {
                    mConnected = true;
                    makeSignBack(1);
                    if (mConnecting) {
                        mConnectTimer.cancel();
                        mConnecting = false;
                    }
                }
            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (mConnected) {
                    mConnected = false;
                }
                // Reports -3 on every disconnect broadcast, whether or not a connection was up.
                makeSignBack(3);
            } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Discovery triggers command(), which enables notifications or sends the start
                // command for the type.
                command(mBluetoothLeService.getSupportedGattServices());
            } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                dealwithResult(intent);
            }
        }
    };

    boolean isReadingVersion;
    /**
     * True from an HC-301B header packet until the packet ending in 0x55.
     */
    boolean isReading;
    int mIndex;
}
