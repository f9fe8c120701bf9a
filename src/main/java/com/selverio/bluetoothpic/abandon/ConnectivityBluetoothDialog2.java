/*
 * Shows a connection-progress dialog for a Bluetooth health-measuring device and hands each
 * reading it decodes to an OnBlueToothBack callback, then closes. Type 1 talks through a
 * BluetoothChatService whose messages reach mBloodService, which parses 8-byte blood-pressure
 * frames; other types register spo2Handler with PicAppData's connector (type 3 builds that
 * connector in onStart), send named commands built by DataUtil and read readings out of the text
 * lines passed to appendCommand. Once a link is up, a ThreadShow thread waits, decrements the
 * shared time counter and posts to handlertime, which sends the type's request command. The view
 * fields stay null until onCreate runs setView, so every UI update checks them first. dismiss
 * tears down whichever transport the type uses.
 */
package com.selverio.bluetoothpic.abandon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.selverio.bluetoothpic.BluetoothChatService;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.colorpicker.ColorPickerPreference;
import com.selverio.bluetoothpic.equipment.SuccessTickView;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.bluetoothpic.utils.Convert;
import com.selverio.bluetoothpic.utils.DataUtil;
import com.selverio.bluetoothpic.utils.OptAnimationLoader;

import java.util.Date;

public class ConnectivityBluetoothDialog2 extends Dialog {

    /**
     * Static, so one value is shared by every instance of this dialog. It holds the name of the
     * last command handlertime sent, is cleared on every state change in spo2Handler, and whether
     * it is empty decides how spo2Handler reads incoming bytes.
     */
    private static String commandCache = "";
    /**
     * Log of formatted HTML lines built by appendCommand, with each new line put in front of the
     * older ones.
     */
    private String commandsCache = "";
    private Context context;
    private PicAppData picAppdata;

    /**
     * 根据蓝牙类型确定能用的命令集合,血糖 和血压
     */
    private int bluetoothType = 0;
    /**
     * The name appears in every title message and labels received lines in appendCommand; the
     * address is what setupConnector looks up through the adapter.
     */
    private String connectedDeviceName;
    private String connectedDeviceAddress;

    /**
     * These stay null until onCreate calls setView, and Bluetooth messages can arrive before that,
     * which is why each handler checks every view before using it.
     */
    private TextView title_text;
    private ProgressBar custom_image;
    private FrameLayout warning_frame;
    private FrameLayout error_frame;
    private FrameLayout success_frame;


    private SuccessTickView msuccessView;

    /**
     * Receives each reading. appendCommand checks it for null, but mBloodService calls it
     * directly, so type 1 needs a non-null callback.
     */
    private OnBlueToothBack mcallback;

    /**
     * Loaded only by the six-argument constructor; playAnimation plays the bow animation on the
     * right mask.
     */
    private Animation mSuccessBowAnim;
    private AnimationSet mSuccessLayoutAnimSet;
    private View mSuccessLeftMask;
    private View mSuccessRightMask;

    /**
     * 动画效果
     */
    private Animation anim1, anim2;

    /**
     * 构造注入
     *
     * @param context
     */
    public ConnectivityBluetoothDialog2(Context context, OnBlueToothBack callBack) {
        // This constructor leaves bluetoothType at 0, loads no animations and does not call
        // findView, so spo2Handler is not registered with PicAppData through this path.
        super(context);
        this.context = context;
        picAppdata = new PicAppData(context);
        mcallback = callBack;
    }

    /**
     * 构造注入 ，回调注入
     *
     * @param context
     */
    public ConnectivityBluetoothDialog2(int style, Context context,
                                        int bluetoothType, OnBlueToothBack callBack, String deviceName,
                                        String deviceAddress) {
        // bluetoothType must be assigned before findView runs at the end, because findView chooses
        // by it whether to register spo2Handler.
        super(context, style);
        this.bluetoothType = bluetoothType;
        this.context = context;
        picAppdata = new PicAppData(context);
        this.connectedDeviceName = deviceName;
        this.connectedDeviceAddress = deviceAddress;
        mcallback = callBack;


        // Loaded through OptAnimationLoader with getContext(), which the Dialog already has once
        // super has run.
        mSuccessBowAnim = OptAnimationLoader.loadAnimation(getContext(),
                R.anim.jkjc_success_bow_roate);
        mSuccessLayoutAnimSet = (AnimationSet) OptAnimationLoader
                .loadAnimation(getContext(), R.anim.jkjc_success_mask_layout);

        // anim1 is played as the progress spinner is hidden and anim2 as the warning or success
        // frame is shown.
        anim1 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha1);
        anim2 = AnimationUtils.loadAnimation(context, R.anim.jkjc_alpha2);
        findView();
    }

    private void findView() {
        // Type 1 gets its messages through mBloodService and BluetoothChatService instead, so
        // spo2Handler is registered only for the other types.
        if (bluetoothType != 1)
            picAppdata.addHandler(spo2Handler);
    }

    /**
     * Must run after setContentView, or findViewById returns null. success_frame is dereferenced
     * directly for its children, so the layout must contain it.
     */
    private void setView() {
        title_text = (TextView) findViewById(R.id.title_text);
        custom_image = (ProgressBar) findViewById(R.id.custom_image);
        error_frame = (FrameLayout) findViewById(R.id.error_frame);
        success_frame = (FrameLayout) findViewById(R.id.success_frame);
        warning_frame = (FrameLayout) findViewById(R.id.warning_frame);
        msuccessView = (SuccessTickView) success_frame
                .findViewById(R.id.success_tick);
        mSuccessLeftMask = success_frame.findViewById(R.id.mask_left);
        mSuccessRightMask = success_frame.findViewById(R.id.mask_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_connectivity_bluetooth_dialog);
        // Order matters: the layout has to be set before setView looks up its views.
        setView();
    }


    /**
     * Message codes shared by both handlers; spo2Handler also matches the literal 1 for state
     * changes and 6 for a failure.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    /**
     * 创建 hanlder
     */
    @SuppressLint("NewApi")
    private final Handler spo2Handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Handles messages from PicAppData's connector for every type except 1. Reads and
            // device-name messages return early; the other listed codes reach the restore call at
            // the end.
            switch (msg.what) {
                case 1:// 状态
                    // Clearing the pending command means the next bytes are read as plain text
                    // until handlertime sends a new command.
                    commandCache = "";
                    // Going by the titles set, arg1 0 is not connected, 1 is connecting and 2 is
                    // connected.
                    switch (msg.arg1) {
                        case 0:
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
                                title_text.setText("未连接到" + connectedDeviceName);
                            }

                            break;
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
                                title_text.setText("尝试与" + connectedDeviceName
                                        + "连接");
                            }

                            break;
                        case 2:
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
                                title_text.setText("成功连接到" + connectedDeviceName);
                            }
                            // On connect the tick animation plays, and time is set to 1 so
                            // ThreadShow runs a single round: it sleeps 2000 ms for these types
                            // and then asks handlertime to send the request command.
                            playAnimation();
                            time = 1;

                            new Thread(new ThreadShow()).start();
                            break;
                    }
                    // Runs for every arg1 value, including ones with no case, before the outer
                    // break skips past the second restore.
                    restore();
                    break;

                case MESSAGE_READ:// 读取数据

                    // arg1 carries the number of valid bytes in the buffer, so only that much of
                    // obj is decoded or dumped.
                    byte[] buf = (byte[]) msg.obj;
                    String bufStr = "";
                    // With a command pending, DataUtil decodes the reply against that command's
                    // name. Otherwise the bytes are plain text, and a "READY" greeting is answered
                    // with the _command_tok command.
                    if (commandCache.length() > 0) {
                        bufStr = DataUtil.getResults(commandCache, buf, msg.arg1);

                        if (commandCache == "倍泰血压数据" && bufStr.length() > 0) {

                            sendCommandByte(DataUtil._command_4r);
                        }
                    } else {
                        bufStr = new String(buf, 0, msg.arg1);
                        if (bufStr.equals("READY")) {
                            sendCommandByte(DataUtil._command_tok);
                        }
                    }
                    // The logged line is the decoded text, a "==>" marker and a hex dump of the
                    // same bytes. appendCommand also pulls readings out of this string, so this
                    // call can deliver data and dismiss the dialog.
                    appendCommand(""
                                    + bufStr
                                    + "    ==>    ["
                                    + Convert.toHexString(buf, 0, msg.arg1,
                                    " ") + "]", MESSAGE_READ
                    );
                    // Returns rather than breaks, so mask animations are not reset on each data
                    // read.
                    return;

                case MESSAGE_DEVICE_NAME:// 设备信息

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
                        title_text.setText("与" + connectedDeviceName + "已建立连接响应");
                    }
                    return;

                // Error and failure (what 6) both show the warning frame. They differ only in the
                // title text.
                case MESSAGE_TOAST:// 错误信息
                    if (custom_image != null) {
                        custom_image.startAnimation(anim1);
                        custom_image.setVisibility(View.GONE);
                    }
                    if (success_frame != null) {
                        success_frame.setVisibility(View.GONE);
                    }
                    if (warning_frame != null) {
                        warning_frame.startAnimation(anim2);
                        warning_frame.setVisibility(View.VISIBLE);
                    }
                    if (title_text != null) {
                        title_text.setText("无法连接到" + connectedDeviceName);
                    }
                    break;
                case 6: // 失败信息
                {
                    if (custom_image != null) {
                        custom_image.startAnimation(anim1);
                        custom_image.setVisibility(View.GONE);
                    }
                    if (success_frame != null) {
                        success_frame.setVisibility(View.GONE);
                    }
                    if (warning_frame != null) {
                        warning_frame.startAnimation(anim2);
                        warning_frame.setVisibility(View.VISIBLE);
                    }
                    if (title_text != null) {
                        title_text.setText("连接到" + connectedDeviceName + "失败");
                    }
                }
                break;
                default:
                    return;
            }

            // Reached by state changes, the error message and the failure message.
            restore();
        }

    };

    /**
     * Created lazily in onStart for type 1 only; for the other types it stays null.
     */
    private BluetoothChatService mChatService = null;
    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * 血压连接之后
     */
    private final Handler mBloodService = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    switch (msg.arg1) {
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
                                title_text.setText("成功连接" + connectedDeviceName);
                            }
                            // Same success sequence as spo2Handler, but with type 1 ThreadShow
                            // waits only 300 ms before handlertime writes the request frames.
                            playAnimation();
                            time = 1;
                            // 动态显示连接状态
                            new Thread(new ThreadShow()).start();
                            restore();


                            break;
                        case 0:
                        case 1:
                            if (custom_image != null) {
                                custom_image.startAnimation(anim1);
                                custom_image.setVisibility(View.VISIBLE);
                            }
                            if (success_frame != null) {
                                success_frame.setVisibility(View.GONE);
                            }
                            if (warning_frame != null) {
                                warning_frame.setVisibility(View.GONE);
                                warning_frame.startAnimation(anim2);
                            }
                            if (title_text != null) {
                                title_text.setText("未连接" + connectedDeviceName);
                            }
                            restore();
                            break;
                        case 2:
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
                                title_text.setText("尝试" + connectedDeviceName + "连接");
                            }
                            restore();
                            break;
                        default:
                            restore();
                            break;
                    }
                    break;
                case MESSAGE_READ:
                    // Each byte is turned into its signed decimal text, so a frame becomes strings
                    // such as "0","0","-116","85","72",... before the layouts below are matched.
                    byte[] readBuf = (byte[]) msg.obj;
                    new String(readBuf, 0, msg.arg1);
                    String temp_bytestr = "";
                    // Reads at most 8 bytes, and no more than msg.arg1 says this read delivered.
                    for (int i = 0; i < 8 && i < msg.arg1; i++) {
                        temp_bytestr += String.format("%d,", readBuf[i]);
                    }

                    // The trailing comma is dropped by split, so dataArr has one entry per byte
                    // read; only a whole 8-byte frame is parsed.
                    String[] dataArr = temp_bytestr.split(",");
                    if (dataArr != null) {
                        BP mbp = new BP();
                        // The four frame layouts are tried in order and only the first match is
                        // used. A frame that matches none is ignored and the dialog stays open for
                        // the next read.
                        if (7 < dataArr.length) {

                            // Layout with a 0,0 header: systolic at byte 2, diastolic at 3, pulse
                            // at 4. For example 0,0,-116,85,72,... gives sbp "140", dbp "85",
                            // pulse "72".
                            if ("0".equals(dataArr[0]) && "0".equals(dataArr[1])) {
                                if (Integer.parseInt(dataArr[2]) < 0) {
                                    // Bytes arrive signed, so readings above 127 show up as
                                    // negatives: byte -116 & 0xff gives "140".
                                    mbp.setSbp((Integer.parseInt(dataArr[2]) & 0xff) + "");
                                } else {
                                    mbp.setSbp(dataArr[2]);
                                }
                                if (Integer.parseInt(dataArr[3]) < 0) {
                                    mbp.setDbp((Integer.parseInt(dataArr[3]) & 0xff) + "");
                                } else {
                                    mbp.setDbp(dataArr[3]);
                                }

                                mbp.setPulse(dataArr[4]);

                                mcallback.onDataSet(ConnectivityBluetoothDialog2.this, new Gson().toJson(mbp));
                                dismiss();
                            } else if ("24".equals(dataArr[0]) && "0".equals(dataArr[1])) {

                                if (Integer.parseInt(dataArr[3]) < 0) {
                                    mbp.setSbp((Integer.parseInt(dataArr[3]) & 0xff) + "");
                                } else {
                                    mbp.setSbp(dataArr[3]);
                                }

                                if (Integer.parseInt(dataArr[4]) < 0) {
                                    mbp.setDbp((Integer.parseInt(dataArr[4]) & 0xff) + "");
                                } else {
                                    mbp.setDbp(dataArr[4]);
                                }
                                mbp.setPulse(dataArr[5]);

                                dismiss();
                                mcallback.onDataSet(ConnectivityBluetoothDialog2.this, new Gson().toJson(mbp));
                            } else if ("0".equals(dataArr[0]) && "0".equals(dataArr[4]) && "0".equals(dataArr[5])) {

                                if (Integer.parseInt(dataArr[1]) < 0) {
                                    mbp.setSbp((Integer.parseInt(dataArr[1]) & 0xff) + "");
                                } else {
                                    mbp.setSbp(dataArr[1]);
                                }

                                if (Integer.parseInt(dataArr[2]) < 0) {
                                    mbp.setDbp((Integer.parseInt(dataArr[2]) & 0xff) + "");
                                } else {
                                    mbp.setDbp(dataArr[2]);
                                }
                                mbp.setPulse(dataArr[3]);

                                mcallback.onDataSet(ConnectivityBluetoothDialog2.this, new Gson().toJson(mbp));
                                dismiss();
                            } else if ("78".equals(dataArr[0]) && "79".equals(dataArr[1]) && "0".equals(dataArr[5])
                                    && "0".equals(dataArr[6])) {

                                if (Integer.parseInt(dataArr[2]) < 0) {
                                    mbp.setSbp((Integer.parseInt(dataArr[2]) & 0xff) + "");
                                } else {
                                    mbp.setSbp(dataArr[2]);
                                }
                                if (Integer.parseInt(dataArr[3]) < 0) {
                                    mbp.setDbp((Integer.parseInt(dataArr[3]) & 0xff) + "");
                                } else {
                                    mbp.setDbp(dataArr[3]);
                                }
                                mbp.setPulse(dataArr[4]);
                                mcallback.onDataSet(ConnectivityBluetoothDialog2.this, new Gson().toJson(mbp));

                                dismiss();
                            }

                        }
                    }

                    break;
                // For type 1 the device-name message starts polling right away without changing
                // any view.
                case MESSAGE_DEVICE_NAME:
                    // 开始定时发送获取数据的命令
                    time = 1;
                    new Thread(new ThreadShow()).start();
                    break;
                // Unlike the other titles, this one names the text sent under the "toast" key of
                // the message's data bundle instead of the device.
                case MESSAGE_TOAST:
                    if (custom_image != null) {
                        custom_image.startAnimation(anim1);
                        custom_image.setVisibility(View.VISIBLE);
                    }
                    if (success_frame != null) {
                        success_frame.setVisibility(View.GONE);
                    }
                    if (warning_frame != null) {
                        warning_frame.startAnimation(anim2);
                        warning_frame.setVisibility(View.GONE);
                    }
                    if (title_text != null) {
                        title_text.setText("连接到" + msg.getData().getString("toast")
                                + "失败");
                    }
                    restore();
                    break;
            }
        }
    };

    /**
     * Replaces any existing connector, looks the device up by its stored address, and wires
     * spo2Handler into the new connector before connect() so no early message is missed. A null
     * device and any exception (getRemoteDevice throws for an invalid address) both show the same
     * not-found warning.
     */
    private void setupConnector() {
        BluetoothDevice radoConnectedDevice = null;
        if (picAppdata.getConnector() != null) {
            picAppdata.getConnector().stop();
            picAppdata.deleteConnector();
        }

        try {
            radoConnectedDevice = picAppdata.getAdapter().getRemoteDevice(connectedDeviceAddress);
            if (radoConnectedDevice != null) {
                picAppdata.createConnector(radoConnectedDevice.getAddress());
                // Adds spo2Handler straight to the new connector's handler list so that
                // connector's messages reach this dialog.
                picAppdata.getConnector().getHandlers().add(spo2Handler);
                picAppdata.getConnector().connect();
            } else {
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
                    title_text.setText("未找到该设备配对的蓝牙");
                }
            }
        } catch (Exception e) {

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
                title_text.setText("未找到该设备配对的蓝牙");
            }

        }
    }

    /**
     * Writes only while the connector state is 2 and the data is not empty; otherwise the command
     * is dropped with nothing logged. Written data is logged as MESSAGE_WRITE, so appendCommand
     * labels it "ME" and uses the sent-message color.
     */
    private void sendCommandByte(byte[] data) {
        if (picAppdata.getConnectorState() == 2 && data.length > 0) {
            picAppdata.getConnector().writeByte(data);
            appendCommand("" + (new String(data)) + "    ==>    ["
                    + Convert.toHexString(data, " ") + "]",
                    MESSAGE_WRITE);
        }
    }

    private void sendMessage(byte[] message) {
        // Check that we're actually connected before trying anything
        if (mChatService.getState() != 3) {

            return;
        }

        // Check that there's actually something to send
        if (message.length > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            mChatService.write(message);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if (bluetoothType == 1) {
            if (mChatService == null) {

                // 进程中没有服务。 假设第一次
                mChatService = new BluetoothChatService(mBloodService);
            }
            if (mChatService != null && mChatService.getState() == 0) {
                mChatService.start();
            }

        } else if (bluetoothType == 3) {
            if (picAppdata.getConnector() == null) {
                setupConnector();
            }
        }
    }


    /**
     * Runs on its own thread. The title update goes through View.post, because only the UI thread
     * may touch views, and the command itself is sent by posting a message to handlertime.
     */
    class ThreadShow implements Runnable {
        public void run() {

            // time is a plain int shared with the UI thread. Every caller sets it to 1 just before
            // starting a thread, so each thread normally makes one pass: update the title, sleep,
            // decrement, send one message.
            while (time > 0) {
                try {
                    if (title_text != null) {
                        title_text.post(() -> title_text.setText("正在获取蓝牙数据"));
                    }

                    if (bluetoothType == 1) {
                        Thread.sleep(300);
                    } else {

                        Thread.sleep(2000);
                    }
                    time--;

                    // what 1 is the only code handlertime acts on; any other would be ignored.
                    android.os.Message msg = new android.os.Message();
                    msg.what = 1;
                    handlertime.sendMessage(msg);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    // 使用handler解决异步定时任务
    int time = 1;
    /**
     * Created on the thread that built the dialog, so the commands below are sent from there
     * rather than from ThreadShow's thread.
     */
    Handler handlertime = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    String commad = "";

                    // Type 3 and type 2 each map to a command name. DataUtil.getCommands turns
                    // that name into bytes, and the same name is used later to decode the reply.
                    if (bluetoothType == 3) {
                        commad = "使能发参数";
                    } else if (bluetoothType == 2) {
                        commad = "WL-1测试";
                    } else if (bluetoothType == 1) {
                        // Type 1 writes the same 7-byte request frame seven times in a row
                        // straight to the chat service. The return skips commandCache, since
                        // mBloodService parses raw frames itself.
                        for (int i = 0; i < 7; i++) {
                            byte[] message = {0x47, 0x4D, 0x44, 0, 0, 0, 0};
                            if (message.length > 0) {
                                // Get the message bytes and tell the BluetoothChatService to write
                                mChatService.write(message);
                            }
                        }
                        return;
                    } else {
                        return;
                    }
                    // Set before sending so that the reply, when spo2Handler receives it, is
                    // decoded against this command.
                    commandCache = commad;
                    sendCommandByte(DataUtil.getCommands(commandCache.trim()));

                    break;
            }
        }
    };


    /**
     * 动画
     */

    private void restore() {
        // Clears any running animation on the two success masks. The handlers call it after state
        // and error changes.
        if (mSuccessLeftMask != null) {
            mSuccessLeftMask.clearAnimation();
        }
        if (mSuccessRightMask != null) {
            mSuccessRightMask.clearAnimation();
        }
    }

    /**
     * Starts the tick drawing and rotates the right mask with the bow animation. Both are skipped
     * if onCreate has not bound the views yet.
     */
    private void playAnimation() {
        if (msuccessView != null) {
            msuccessView.startTickAnim();
        }
        if (mSuccessRightMask != null) {
            mSuccessRightMask.startAnimation(mSuccessBowAnim);
        }
    }

    @Override
    public void dismiss() {
        // Closes the window first, then releases the transport: type 1 stops the chat service;
        // other types unregister spo2Handler and stop and delete the connector, so a later type-3
        // onStart builds a fresh one.
        super.dismiss();
        if (bluetoothType == 1) {
            if (mChatService != null) {

                mChatService.stop();
            }
        } else {
            picAppdata.removeHandler(spo2Handler);

            if (picAppdata.getConnector() != null) {
                picAppdata.getConnector().stop();
                picAppdata.deleteConnector();
            }
        }
    }

    /**
     * Combines the date in the device's locale format with a 24-hour time, for example the date
     * followed by "14:05:09".
     */
    private String getFormattedDateTime() {
        Date date = new Date();
        return String.format("%s %s", DateFormat.getDateFormat(context).format(date), DateFormat.format("HH:mm:ss", date));
    }

    /**
     * 解析蓝牙堆栈数据
     *
     * @param commands
     * @param origin
     */
    private void appendCommand(String commands, int origin) {
        // The line-ending tag is taken from the untrimmed text, so "OK\r\n" gets " CR+LF".
        // Matching OK and ERROR uses the trimmed text.
        String comment = "";
        if (commands.endsWith("\r\n")) {
            comment = " CR+LF";
        } else if (commands.endsWith("\r")) {
            comment = " CR";
        } else if (commands.endsWith("\n")) {
            comment = " LF";
        }
        String commandsTmp = commands.trim();
        int color = 0;
        if (commandsTmp.equals("OK")) {
            // ARGB color ints that convertToRGB turns into the HTML color for a bare OK or ERROR
            // line. Any other line keeps its text uncolored.
            color = -16738048;
        }
        if (commandsTmp.equals("ERROR")) {
            color = -6750208;
        }
        String strColor = "";
        if (color != 0) {
            strColor = ColorPickerPreference.convertToRGB(color);
        }
        // Received lines use the received-message color and the device name as sender; written
        // lines use the sent-message color and "ME".
        String originColor = ColorPickerPreference.convertToRGB(origin == MESSAGE_READ ? picAppdata.receivedMessageColor : picAppdata.sentMessageColor);
        String commentColor = ColorPickerPreference.convertToRGB(Color.BLUE);
        String userName = origin == MESSAGE_READ ? connectedDeviceName : "ME";
        String timestamp = getFormattedDateTime();
        // Builds one HTML line: a colored "sender> " prefix, the text (wrapped in its own font tag
        // only for OK or ERROR), the blue line-ending tag and a <br/>.
        String commandsColored = String.format("<font color='%s'>%s&gt; </font>%s<font color='%s'>%s</font><br/>", originColor, userName,
                (strColor.equals("") ? commands : String.format("<font color='%s'>%s</font>", strColor, commands)), commentColor, comment);
        // The timestamp is added in front only when PicAppData's showDateTimeLabels is on.
        commandsColored = picAppdata.showDateTimeLabels
                ? String.format("%s %s", timestamp, commandsColored)
                : commandsColored;
        commandsCache = commandsColored + commandsCache;

        // Both received and written lines pass through here. Only a line containing 血氧 or 血糖
        // delivers a reading and closes the dialog; every other line returns without dismissing.
        if (mcallback != null) {

            // This expects "label:value,label:value". For example, "血氧:98,P:72    ==>    [hex]" gives
            // spo2 "98" and pulse "72", cut at the first space to drop the appended hex dump. A line
            // missing ':' or ',' throws ArrayIndexOutOfBoundsException.
            if (commands.contains("血氧")) {
                String[] tonkens = commands.split(",");
                Spo2 spo2 = new Spo2();
                spo2.setSpo2(tonkens[0].split(":")[1]);
                spo2.setPulse(tonkens[1].split(":")[1].split(" ")[0]);
                mcallback.onDataSet(ConnectivityBluetoothDialog2.this, new Gson().toJson(spo2));

            } else if (commands.contains("血糖")) {
                // Glucose text goes to the callback as the whole log line, hex dump included, not
                // as JSON.
                mcallback.onDataSet(ConnectivityBluetoothDialog2.this, commands);
            } else {
                return;
            }
            dismiss();

        }
    }

    /**
     * 回调
     */
    public interface OnBlueToothBack {
        /**
         * msg is either a Gson JSON object (a BP or Spo2 reading) or, for glucose, the raw log
         * line. For blood-pressure frames with the 24,0 header the dialog has already been
         * dismissed by the time this runs.
         */
        void onDataSet(ConnectivityBluetoothDialog2 dialog, String msg);
    }

}
