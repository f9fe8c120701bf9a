/*
 * Drives one Bluetooth measuring device picked by an integer type and relays its readings as JSON
 * to an OnBluetoothConnectBack. show() builds the matching driver and either starts it at once or
 * starts ThreadShow. ThreadShow sleeps threadTime ms and posts message 1, so handlertime calls the
 * driver's create method on the handler's looper thread. Drivers report through the listener
 * methods, which parse the JSON with Gson and hand it to judgmentStandards. judgmentStandards uses
 * the result code and the type to play a sound, forward the original string, drop it or call
 * dismiss(), which cancels the timer and destroys the driver.
 */
package com.selverio.bluetoothpic.equipment;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.android.common.util.Logger;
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
import com.selverio.bluetoothpic.utils.Utils;

/**
 * 蓝牙设备连接关闭处理
 */
public class BluetoothConnectProcessor implements
        BluetoothAnimalHeat.OnAnimalHeatHandlerBack,
        BluetoothAnimalHeatBle.OnHeatDataBackListener, BluetoothBG.OnBGBack,
        BluetoothBloodLoop.OnBPLoopBack,
        BluetoothBloodLoopBle.OnBleBPDataBackListener,
        BluetoothBloodLoopMaiBoBo.OnMaiBoBoBPDataBackListener,
        BluetoothHC.OnHCBack, BluetoothIDCard.OnIDCardBack,
        BluetoothMLWeight.OnMLWeightBack,
        BluetoothMLWeight2.OnMLWeightBack2,
        BluetoothMeiLenWeight.OnMeiLenWeightBack, BluetoothSpo2.OnSpo2Back,
        BluetoothWeight.OnWeightBack {

    /**
     * Receives every reading that judgmentStandards lets through; it is called without a null
     * check, so the constructor must be given a non-null listener.
     */
    private OnBluetoothConnectBack mcallback;

    // 蓝牙产品类型
    private int bluetoothType = 0;

    /**
     * Single-method sink for device results; the string passed on is the driver's own JSON,
     * unchanged, not re-serialized from the parsed object.
     */
    public interface OnBluetoothConnectBack {
        void onBluetoothConnectDataBack(String json);
    }

    private BluetoothBloodLoop mBluetoothBloodLoop;

    private BluetoothHC mBluetoothHC;

    /**
     * Most recent parse result; every listener method overwrites it before calling
     * judgmentStandards, so it only reflects the latest callback.
     */
    private BluetoothData<?> bluetoothData;// 返回参数
    private BluetoothIDCard bluetoothIDCard;
    private Context context;
    private BluetoothMLWeight meilenWeight;
    private BluetoothMLWeight2 meilenWeight2;
    private BluetoothBloodLoopBle bloodLoopBle;
    private BluetoothAnimalHeatBle bluetoothAnimalHeatBle;

    private BluetoothBloodLoopMaiBoBo bloodLoopMaiBoBo;

    private BluetoothWeight bluetoothWeight;

    private BluetoothSpo2 bluetoothSpo2;

    private BluetoothMeiLenWeight bluetoothMeiLenWeight;
    private BluetoothListReturns bluetoothListReturns;

    /**
     * Name and address come from BluetoothInformationHttp and stay null when the constructor gets
     * null; show() and handlertime call contains on the name for types 1 and 4, and most drivers
     * receive both values.
     */
    private String connectedDeviceName;
    private String connectedDeviceAddress;

    /**
     * Chooses between the BLE driver ("0") and the classic driver (any other value) in show() and
     * dismiss(); judgmentStandards also tests "1" for type 4. It is dereferenced with equals, so
     * types 1, 4 and 10 need non-null information.
     */
    private String bind;

    private BluetoothAnimalHeat bluetoothAnimalHeat;

    private BluetoothBG bluetoothBG;

    /**
     * Filters one parsed result. Code 0 means a valid reading for every type: sound 2 plays and
     * the JSON is forwarded. Any other code is routed by device type, and types 1 and 2 behave the
     * same. For example, type 1 with code -1 plays sound 1 and forwards, code -2 or -4 is dropped
     * silently, and code -9 is forwarded without sound. Types other than 1 to 5 and 10 forward
     * nothing for non-zero codes.
     */
    private void judgmentStandards(BluetoothData<?> bluetoothData, int btype, String json) {
        Logger.log(json.toString());
        // A null parse result stops here with no sound and no callback.
        if (bluetoothData == null) {
            return;
        }

        if (bluetoothData.getCode() == 0) {// 判断是否正常
            MusicPlayer.getInstance(context).play(2);
            mcallback.onBluetoothConnectDataBack(json);
        } else {
            switch (btype) {
                case 1:
                    if (bluetoothData.getCode() == -1) {
                        MusicPlayer.getInstance(context).play(1);
                        mcallback.onBluetoothConnectDataBack(json);
                    } else if (bluetoothData.getCode() == -2
                            || bluetoothData.getCode() == -4) {
                        return;
                    } else {
                        mcallback.onBluetoothConnectDataBack(json);

                    }
                    break;
                case 2:
                    if (bluetoothData.getCode() == -1) {
                        MusicPlayer.getInstance(context).play(1);
                        mcallback.onBluetoothConnectDataBack(json);
                    } else if (bluetoothData.getCode() == -2
                            || bluetoothData.getCode() == -4) {
                        return;
                    } else {
                        mcallback.onBluetoothConnectDataBack(json);

                    }
                    break;
                case 3:
                    // Blood oxygen is the only type that maintains mConnected: -1 sets it true, -5
                    // and -6 set it false, and -8 sets it false and also closes the processor.
                    if (bluetoothData.getCode() == -1) {
                        mConnected = true;
                        MusicPlayer.getInstance(context).play(1);
                        mcallback.onBluetoothConnectDataBack(json);

                    } else if (bluetoothData.getCode() == -2
                            || bluetoothData.getCode() == -4) {
                        return;

                    } else if (bluetoothData.getCode() == -5
                            || bluetoothData.getCode() == -6) {
                        mConnected = false;
                        mcallback.onBluetoothConnectDataBack(json);
                    } else if (bluetoothData.getCode() == -8) {
                        mConnected = false;
                        mcallback.onBluetoothConnectDataBack(json);
                        // The -8 result is forwarded first, then dismiss destroys the spo2 driver
                        // and nulls bluetoothSpo2, which isConnected checks.
                        dismiss();
                        return;
                    } else {
                        mcallback.onBluetoothConnectDataBack(json);
                    }
                    break;
                case 4:
                    // With bind "1" every non-zero code is forwarded. index is 0 only after
                    // dismiss(); in that case the result is forwarded and dismiss runs again,
                    // while an open processor (index 9 from show) just forwards.
                    if (this.bind.equals("1")) {
                        if (index == 0) {
                            mcallback.onBluetoothConnectDataBack(json);
                            dismiss();
                        } else {
                            mcallback.onBluetoothConnectDataBack(json);
                        }

                    }else if (this.bind.equals("0")) {
                        // With bind "0", -1, -2 and -3 are dropped and -7 is forwarded and closes
                        // the processor; any other non-zero code fails both tests and is dropped
                        // too.
                        if (bluetoothData.getCode() == -1
                                || bluetoothData.getCode() == -2
                                || bluetoothData.getCode() == -3) {
                            return;
                        } else if (bluetoothData.getCode() == -7) {
                            mcallback.onBluetoothConnectDataBack(json);
                            dismiss();
                        }
                    }
                    break;
                // Types 5 and 10 forward before sounding on -1, drop -2 and -4, and treat every
                // other non-zero code as final: it is forwarded and dismiss() tears down the
                // driver.
                case 5:
                    if (bluetoothData.getCode() == -1) {
                        mcallback.onBluetoothConnectDataBack(json);
                        MusicPlayer.getInstance(context).play(1);
                    } else if (bluetoothData.getCode() == -2
                            || bluetoothData.getCode() == -4) {
                        return;
                    } else {
                        mcallback.onBluetoothConnectDataBack(json);
                        dismiss();
                    }

                    break;
                case 10:
                    if (bluetoothData.getCode() == -1) {
                        mcallback.onBluetoothConnectDataBack(json);
                        MusicPlayer.getInstance(context).play(1);
                    } else if (bluetoothData.getCode() == -2
                            || bluetoothData.getCode() == -4) {
                        return;
                    } else {
                        mcallback.onBluetoothConnectDataBack(json);
                        dismiss();
                    }

                    break;
                // ID card and the two weight types 97 and 98 pass on only code 0 results; other
                // codes end here.
                case 99:
                case 98:
                case 97:
                    break;

                default:
                    break;
            }
        }

    }

    private void setView() {
    }

    /**
     * Milliseconds ThreadShow sleeps before posting message 1. handlertime raises it to 9000 for
     * type 4 and 13000 for type 99, which only affects the next thread. For example, type 99 waits
     * 3333 ms after the first show(), and 13000 ms after a dismiss() and a second show() on the
     * same instance.
     */
    private int threadTime = 3333;
    private Thread thread;
    /**
     * Set false by handlertime when it starts types 1, 2, 3, 5 and 10; types 4 and 99 leave it as
     * is.
     */
    public boolean flag = true;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * constructing this processor, which therefore needs one; the driver create calls triggered by
     * ThreadShow run on that thread.
     */
    Handler handlertime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled, which ThreadShow sends once after its sleep; it starts
            // whichever driver show() built for the current type.
            if (msg.what == 1) {
                if (bluetoothType == 1) {// 血压
                    flag = false;
                    if (mBluetoothBloodLoop != null) {
                        mBluetoothBloodLoop.onBPCreate();
                    }
                } else if (bluetoothType == 2) {
                    flag = false;
                    bluetoothBG.onBGCreate();

                } else if (bluetoothType == 3) {// 血氧
                    flag = false;
                    bluetoothSpo2.onSpo2Create();

                } else if (bluetoothType == 4 || bluetoothType == 98) {// 身高体重
                    // Type 4 chooses its driver with the same "VScale" test that show() used, so
                    // the object built there is the one started here.
                    if (bluetoothType == 4) {
                        threadTime = 9000;
                        if (connectedDeviceName.contains("VScale")) {
                            meilenWeight.onMLWeightCreate();
                        } else {
                            if (bluetoothWeight != null) {
                                bluetoothWeight.bluetoothWeight();
                            }
                        }
                    } else {
                        meilenWeight.onMLWeightCreate();
                    }

                } else if (bluetoothType == 5) {// 盒仓
                    flag = false;
                    mBluetoothHC.onHCCreate();
                } else if (bluetoothType == 6) {// 体脂b28

                } else if (bluetoothType == 7) {// 体脂b31

                } else if (bluetoothType == 8) {// 体脂b30

                } else if (bluetoothType == 9) {// 体脂b29

                } else if (bluetoothType == 10) {// 猫狗动物测温仪
                    flag = false;
                    if (bluetoothAnimalHeat != null) {
                        bluetoothAnimalHeat.onAnimalHeatCreate();
                    }
                } else if (bluetoothType == 99 && bluetoothIDCard != null) {// 身份证
                    // Longer delay for the next ID card start; this branch only runs when show()
                    // has built bluetoothIDCard.
                    threadTime = 13000;
                    bluetoothIDCard.bluetoothCard();

                }

            }
        }

    };
    /**
     * Open/closed marker: 1 before any call, 9 after show(), 0 after dismiss(); only the type 4
     * bind "1" branch of judgmentStandards reads it.
     */
    int index = 1; // 为 0 时表示已关闭

    /**
     * Name, address and bind are taken only when information is given. The address is looked up on
     * the default adapter, so the device must have a Bluetooth adapter and the address must be
     * well formed, since getRemoteDevice rejects malformed addresses with
     * IllegalArgumentException.
     */
    public BluetoothConnectProcessor(Context context,
                                     OnBluetoothConnectBack mcallback, int bluetoothType,
                                     BluetoothInformationHttp bluetoothInformation) {
        this.bluetoothType = bluetoothType;
        this.context = context;


        if (bluetoothInformation != null) { // 有蓝牙数据
            this.connectedDeviceName = bluetoothInformation.getBtcode();
            connectedDeviceAddress = bluetoothInformation.getDeviceaddress();
            bind = bluetoothInformation.getBind();
            // 低功耗蓝牙设备按 bind 为 "0" 处理
            if (Utils.checkBleDevice(BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(connectedDeviceAddress))) {
                bind = "0";
            }
        }
        this.mcallback = mcallback;
    }

    /**
     * Only the type 3 branch of judgmentStandards writes it; it stays false until the first spo2
     * result with code -1.
     */
    boolean mConnected;

    // 判断当前连接状态
    public boolean isConnected() {
        // Besides returning the flag, each call invokes onSpo2Create on the spo2 driver when one
        // exists, so polling this method has that side effect.
        if (bluetoothSpo2 != null){
            bluetoothSpo2.onSpo2Create();
        }
        // Reflects the last type 3 result code seen, not a live query of the device.
        return mConnected;
    }

    private void stopDetect() {
        switch (bluetoothType) {
            case 1:
                // 血压
            case 2:
            case 3:
                // 血氧
            case 10:
                // 猫狗动物测温仪
            case 4:
                BluetoothData<?> data = new BluetoothData<>();
                data.setCode(-3);
                mcallback
                        .onBluetoothConnectDataBack(new Gson().toJson(data));
                break;
        }
    }

    /**
     * 关闭
     */
    public void dismiss() {

        // Marks the processor closed before teardown; a type 4 bind "1" result arriving afterwards
        // is still forwarded and triggers dismiss again.
        index = 0;
        // Interrupting during the sleep cancels the pending delayed create, and removing queued
        // messages cancels one already posted. thread is always cleared.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            System.out.println("关闭线程");
        }
        thread = null;
        handlertime.removeMessages(1);

        // Destroys the driver for the current type; most cases null the reference afterwards so a
        // second dismiss skips it.
        switch (bluetoothType) {
            case 97:
                // 美伦体重,
                if (meilenWeight2 != null) {
                    meilenWeight2.onMLWeightDestroy();
                }
                break;
            case 99:
                // 身份证
                break;
            case 98:
                // 美伦体重,
                if (meilenWeight != null) {
                    meilenWeight.onMLWeightDestroy();
                }
                break;
            // Type 10 destroys the BLE driver when bind is "0" and that driver was built, else the
            // classic one, mirroring the choice made in show().
            case 10:
                // 猫狗动物测温仪
                if (bind.equals("0") && bluetoothAnimalHeatBle != null) {
                    bluetoothAnimalHeatBle.destory();
                    bluetoothAnimalHeatBle = null;
                } else if (bluetoothAnimalHeat != null) {
                    bluetoothAnimalHeat.onAnimalHeatDestroy();
                    bluetoothAnimalHeat = null;
                }
                break;
            // show() builds at most one of the three blood pressure drivers per call, so the first
            // non-null one in this chain is the one destroyed.
            case 1:
                // 血压计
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
            case 2:
                if (bluetoothBG != null) {
                    bluetoothBG.onBGDestroy();
                    bluetoothBG = null;
                }
                break;
            case 3:
                // 血氧
                if (bluetoothSpo2 != null) {
                    bluetoothSpo2.onSpo2Destroy();
                    bluetoothSpo2 = null;
                }
                break;
            // Type 4 checks all three weight drivers, since show() picks one by bind and by the
            // "VScale" name test.
            case 4:
                // 身高体重
                if (this.bind.equals("0") && bluetoothMeiLenWeight != null) {
                    bluetoothMeiLenWeight.onMLWeightDestroy();
                    bluetoothMeiLenWeight = null;
                }
                if (meilenWeight != null) {
                    meilenWeight.onMLWeightDestroy();
                    meilenWeight = null;
                }
                if (bluetoothWeight != null) {
                    bluetoothWeight.onWeightDestroy();
                    bluetoothWeight = null;
                }
                break;
            // mBluetoothHC stays assigned after onHCDestroy, so every later dismiss for type 5
            // calls it again; types 97 and 98 likewise keep their weight driver.
            case 5:
                // 盒仓
                if (mBluetoothHC != null) {
                    mBluetoothHC.onHCDestroy();
                }
                break;
            case 6:
                // 体脂b28
                break;
            case 7:
                // 体脂b31
                break;
            case 8:
                // 体脂b30
                break;
            case 9:
                // 体脂b29
                break;

        }

    }

    /**
     * Delayed starter run on its own thread: it sleeps threadTime ms, then posts message 1 to
     * handlertime, so the driver's create call happens on the handler's thread, not on this
     * worker.
     */
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // Any exception, including the InterruptedException thrown when dismiss interrupts the
            // sleep, is printed and the run ends without posting.
            try {
                Thread.sleep(threadTime);
                Message message = new Message();
                message.what = 1;
                handlertime.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 展示
     */
    public void show() {
        // index 9 marks the processor open; it is set even when a BLE check below returns early
        // with no driver built.
        index = 9;
        // Types 1, 4 and 10 on the non-"0" bind path, and types 2, 3, 5 and 99, build their object
        // now. Their device is started later through handlertime, after the delay. The BLE paths
        // for 4 (bind "0"), 97 and 98 start immediately.
        switch (bluetoothType) {
            case 1:
                // BLE path for blood pressure: without the BLE system feature the method returns
                // with nothing built. Otherwise the BLE driver is only constructed; no timer is
                // started and no create call is made here.
                if (bind.equals("0")) {
                    if (!context.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE)) {
                        return;
                    }
                    bloodLoopBle = new BluetoothBloodLoopBle(context, this,
                            connectedDeviceName, connectedDeviceAddress);
                } else {
                    // Names containing this code get the MaiBoBo driver; all other classic names
                    // get BluetoothBloodLoop. handlertime calls onBPCreate only on
                    // BluetoothBloodLoop, not on the MaiBoBo object.
                    if (connectedDeviceName.contains("RBP1702010169")) {
                        bloodLoopMaiBoBo = new BluetoothBloodLoopMaiBoBo(
                                context, this, connectedDeviceName);
                    } else {
                        mBluetoothBloodLoop = new BluetoothBloodLoop(context,
                                this, connectedDeviceName, connectedDeviceAddress);
                    }
                    // The null check keeps a repeated show() from starting a second timer, but the
                    // driver object above is rebuilt and replaced on each call. thread keeps
                    // pointing at the finished worker, so a new timer starts only after dismiss()
                    // clears it.
                    if (thread == null) {
                        thread = new Thread(new ThreadShow());
                        thread.start();
                    }
                }
                break;
            case 2:
                bluetoothBG = new BluetoothBG(context, this,
                        connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 3:
                // 血氧
                bluetoothSpo2 = new BluetoothSpo2(context, this,
                        connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 4:
                // 身高体重
                if (bind.equals("0")) {
                    if (!context.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE)) {
                        return;
                    }
                    // The BLE scale is created and started right away, without ThreadShow.
                    bluetoothMeiLenWeight = new BluetoothMeiLenWeight(context,
                            this, connectedDeviceName, connectedDeviceAddress);
                    bluetoothMeiLenWeight.onMLWeightCreate();

                } else {
                    // handlertime starts meilenWeight for "VScale" names and bluetoothWeight for
                    // the others.
                    if (connectedDeviceName.contains("VScale")) {
                        meilenWeight = new BluetoothMLWeight(context, this);
                    } else {
                        bluetoothWeight = new BluetoothWeight(context, this, connectedDeviceName, connectedDeviceAddress);
                    }
                    if (thread == null) {
                        thread = new Thread(new ThreadShow());
                        thread.start();
                    }
                }
                break;
            case 5:
                // 盒仓
                mBluetoothHC = new BluetoothHC(context, this, connectedDeviceName,
                        connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;
            case 6:
                // 体脂b28
                break;
            case 7:
                // 体脂b31
                break;
            case 8:
                // 体脂b30
                break;
            case 9:
                // 体脂b29
                break;
             case 10: // 猫狗温度仪

                 // Type 10 BLE: without the BLE feature nothing is built; with it the BLE driver
                 // is only constructed, as for type 1, while the classic driver waits for
                 // handlertime.
                 if (bind.equals("0")) {
                 if (!context.getPackageManager().hasSystemFeature(
                 PackageManager.FEATURE_BLUETOOTH_LE)) {
                     break;
                 }
                 bluetoothAnimalHeatBle = new BluetoothAnimalHeatBle(context,
                 this, connectedDeviceName, connectedDeviceAddress);
                 } else {

                     bluetoothAnimalHeat = new BluetoothAnimalHeat(context, this,connectedDeviceName,connectedDeviceAddress);
                 if (thread == null) {
                     thread = new Thread(new ThreadShow());
                     thread.start();
                 }
                 }
                 break;
            // Types 97 and 98 need BLE and start their weight driver immediately; the
            // bluetoothType assignments repeat the value already held.
            case 97:
                if (!context.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    break;
                }

                meilenWeight2 = new BluetoothMLWeight2(context, this);
                this.bluetoothType = 97;
                meilenWeight2.onMLWeightCreate();// 初始化数据
                break;
            case 98:
                if (!context.getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_BLUETOOTH_LE)) {
                    break;
                }
                meilenWeight = new BluetoothMLWeight(context, this);
                this.bluetoothType = 98;
                meilenWeight.onMLWeightCreate();// 初始化数据
                break;
            // The ID card driver starts after the delay; handlertime also checks it for null
            // before starting it.
            case 99:
                // 身份证
                bluetoothIDCard = new BluetoothIDCard(context, this,
                        connectedDeviceName, connectedDeviceAddress);
                if (thread == null) {
                    thread = new Thread(new ThreadShow());
                    thread.start();
                }
                break;

        }

    }

    @Override
    public void onBleBPDataBack(String json) {
        // Each listener parses with a TypeToken for its payload type so Gson builds the matching
        // model; malformed JSON makes fromJson throw JsonSyntaxException out of the callback. All
        // listeners pass the processor's own bluetoothType, not a per-driver type.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<BP>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);
    }

    @Override
    public void onBlueToothAnimalHeatHandlerBack(String json) {
        // Classic and BLE thermometer callbacks both parse an AnimalHeat payload.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<AnimalHeat>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onBlueToothBGBack(String json) {
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<BG>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onBlueToothBPLoopBack(String json) {
        // The classic blood pressure callback, the MaiBoBo one and the BLE one all parse a BP
        // payload.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<BP>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);
    }

    @Override
    public void onBlueToothHCBack(String json) {
        // The box callback parses its payload with the MeiLenWeight model; judgmentStandards reads
        // only the code, so the payload type does not affect routing.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<MeiLenWeight>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);
    }

    @Override
    public void onBlueToothIDCardSet(String json) {
        // ID card results parse into PersonalInformation; for type 99 only code 0 reaches the
        // callback.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<PersonalInformation>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onBlueToothMLWeightBackBack(String json) {
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<MeiLenWeight>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);
    }

    @Override
    public void onBlueToothMLWeightBackBack2(String json) {
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<MeiLenWeight>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onBlueToothMeiLenWeightBack(String json) {
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<MeiLenWeight>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onBlueToothSpo2Back(String json) {
        // Spo2 results carry the codes that update mConnected in the type 3 branch.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<Spo2>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onBlueToothWeightBack(String json) {
        // Classic scale results use the Weight model, unlike the other weight callbacks, which use
        // MeiLenWeight.
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<Weight>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);
    }

    @Override
    public void onHeatDataBack(String json) {
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<AnimalHeat>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

    @Override
    public void onMaiBoBoBPDataBack(String json) {
        bluetoothData = new Gson().fromJson(json,
                new TypeToken<BluetoothData<BP>>() {
                }.getType());
        judgmentStandards(bluetoothData, bluetoothType, json);

    }

}
