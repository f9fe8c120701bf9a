/*
 * Like a single-shot blood-pressure connector, but it retries the connection on its own: a drop to
 * state 0 after a connection attempt re-runs setupConnector while the counter no is above zero,
 * and reports code -3 only once the counter is used up. onBPCreate resets the counter, the retry
 * flag and the once-only report gate, registers bpHandler and connects if there is no connector.
 * bpHandler decodes data, and appendCommand logs it to an HTML transcript and sends a parsed
 * blood-pressure result as JSON to OnBPLoopBack. A successful connection or result sets no to 0,
 * so a later drop is reported rather than retried.
 */
package com.selverio.bluetoothpic.equipment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.colorpicker.ColorPickerPreference;
import com.selverio.bluetoothpic.model.BP;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.utils.Convert;
import com.selverio.bluetoothpic.utils.DataUtil;

import java.util.Date;

public class BluetoothBloodLoop {
    private boolean count = true;
    private OnBPLoopBack mcallback;
    private PicAppData picAppdata;
    private String connectedDeviceName;
    private String connectedDeviceAddress;
    private Context context;
    /**
     * Retries left; the field starts at 3, but onBPCreate sets it to 2 before any connection
     * attempt is made.
     */
    private int no=3;
    private boolean error = false;
    /**
     * Static, so the decoder key is shared by every instance of this class.
     */
    private static String commandCache = "";
    private String commandsCache = "";
    /**
     * False until the first -2 report; after that, -2 reports carry the reconnect message instead
     * of the first-attempt one.
     */
    private boolean isConnector=false;
    public BluetoothBloodLoop(Context context, OnBPLoopBack mbluetoothBack, String connectedDeviceName, String connectedDeviceAddress)
    {
        this.context=context;
        this.picAppdata=new PicAppData(context);
        this.connectedDeviceName=connectedDeviceName;
        this.connectedDeviceAddress=connectedDeviceAddress;
        this.mcallback=mbluetoothBack;
    }
    /**
     * After this, state 0 following an attempt retries twice and reports -3 on the third failure:
     * the counter goes 2, then 1, then 0.
     */
    public void onBPCreate() {
        isConnector=false;
        count = true;
        no=2;
        picAppdata.addHandler(bpHandler);
        if (picAppdata.getConnector() == null)
            setupConnector();
    }
    /**
     * Stopping the connector does not reset no, so a state 0 that arrives later can still start a
     * retry if attempts remain.
     */
    public void onBpDestroy() {
        picAppdata.removeHandler(bpHandler);
        if (picAppdata.getConnector() != null) {
            picAppdata.getConnector().stop();
            picAppdata.deleteConnector();
        }
    }
    private final Handler bpHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // connection state changed
                case 1:
                    commandCache = "";
                    // State 2 reports -1 and zeroes no, state 1 sets error and reports -2, and
                    // state 0 either retries or reports -3, but only if error was set.
                    switch (msg.arg1) {
                        case 2:
                            errorJsonBack(1);
                            break;
                        case 1:
                            error=true;
                            errorJsonBack(2);
                            break;
                        case 0:
                            if(error){
                                // Cleared before retrying, so the retry's own state 1 has to set
                                // it again before a later state 0 counts.
                                error=false;
                                // retry the connection while attempts remain
                                if(no>0){
                                    no--;
                                    // Setting isConnector here makes the -2 report from the new
                                    // attempt use the reconnect message.
                                    isConnector=true;
                                    setupConnector();
                                }else{
                                    errorJsonBack(3);
                                }
                            }
                            break;
                    }
                    break;
                // data read from the device
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    String readMessage = "";
                    // The device name picks the DataUtil.getResults decoder key; a name that
                    // matches none of the four leaves whatever key was already shared.
                    if (connectedDeviceName.equals("SPO2:HC-801B")) {
                        commandCache = "SPO2";
                    }
                    if (connectedDeviceName.equals("MEDXING-IRT")) {
                        commandCache = "MEDXING-IRT";
                    }
                    if (connectedDeviceName.equals("BP:HC-503B")) {
                        commandCache = "BP:HC-503B";
                    }
                    //测血糖
                    if (connectedDeviceName.equals("BG:HC-601B")) {
                        commandCache = "BG:HC-601B";
                    }
                    if (commandCache.length() > 0) {
                        try {
                            readMessage = DataUtil.getResults(commandCache, readBuf, msg.arg1);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // With no decoder key the bytes are read as raw text, and the exact text
                        // READY is answered with DataUtil._command_tok.
                        readMessage = new String(readBuf, 0, msg.arg1);
                        if (readMessage.equals("READY"))
                            sendCommandByte(DataUtil._command_tok);
                    }
                    appendCommand(readMessage + "    ==>    " + "[" + Convert.toHexString(readBuf, 0, msg.arg1, " ") + "]", 2);
                    break;
                // Unlike the state and data cases, message 4 is just passed on as status -4; other
                // message codes are ignored.
                case 4:
                    errorJsonBack(4);
                    break;
            }
        }
    };
    int time = 1;
    /**
     * Sets the shared key to a command name and sends the bytes DataUtil.getCommands gives for it,
     * but only if the connector state is 2.
     */
    Handler handlertime = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                commandCache = "使能发参数";
                sendCommandByte(DataUtil.getCommands(commandCache.trim()));
            }
        }
    };
    class ThreadShow implements Runnable {
        @Override
        public void run() {
            // With time starting at 1, this sleeps 2000 ms, posts one what=1 message and then
            // ends.
            while (time > 0) {
                try {
                    Thread.sleep(2000);
                    time--;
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
     * Code n from 1 to 7 is sent as -n with a device-naming message; code 1 also zeroes no, so a
     * drop after a successful connection is reported rather than retried.
     */
    private void errorJsonBack(int code){
        BluetoothData<BP> data=new BluetoothData<>();
        switch(code){
            case 1:
                no=0;
                data.setCode(-1);
                data.setMessage("成功连接到"+connectedDeviceName);
                break;
            case 2:
                data.setCode(-2);
                // This check comes before isConnector is set, so only the first -2 report after
                // onBPCreate gets the first-attempt message.
                if(isConnector){
                    data.setMessage("连接失败,正在尝试重连");
                    break;
                }
                isConnector=true;
                data.setMessage("尝试与"+connectedDeviceName+"连接");
                break;
            case 3:
                data.setCode(-3);
                data.setMessage("未连接到"+connectedDeviceName);
                break;
            case 4:
                data.setCode(-4);
                data.setMessage("与"+connectedDeviceName+"已建立连接响应");
                break;
            case 5:
                data.setCode(-5);
                data.setMessage("无法连接到"+connectedDeviceName);
                break;
            case 6:
                data.setCode(-6);
                data.setMessage("连接到"+connectedDeviceName+"失败");
                break;
            case 7:
                data.setCode(-7);
                data.setMessage("未找到该设备配对的蓝牙");
                break;
        }
        if(mcallback!=null){
            mcallback.onBlueToothBPLoopBack(new Gson().toJson(data));
        }
    }
    private void appendCommand(String s, int incomingOrOutgoingInt) {
        String le = "";
        // The appended hex dump is set aside for the line-ending and OK/ERROR tests.
        int sep = s.lastIndexOf("    ==>    ");
        // Cutting the string at the last separator keeps the hex dump out of the line-ending test
        // and the OK/ERROR test.
        String body = (sep >= 0) ? s.substring(0, sep) : s;
        // For example, the body "ERROR\r" gives the suffix " CR", and after trimming it matches
        // ERROR, so it takes that highlight colour.
        if (body.endsWith("\r\n"))
            le += " CR+LF";
        else if (body.endsWith("\r"))
            le += " CR";
        else if (body.endsWith("\n"))
            le += " LF";
        int highlightedResponse = 0;
        String _s = body.trim();
        if (_s.equals("OK"))
            highlightedResponse = -16738048;
        if (_s.equals("ERROR"))
            highlightedResponse = -6750208;
        String htmlColor = "";
        if (highlightedResponse != 0)
            htmlColor = ColorPickerPreference.convertToRGB(highlightedResponse);
        String htmlEndTag = "</font>";
        // Direction 2 means incoming: it uses the received colour and the device name, while other
        // values use the sent colour and ME.
        String color = (incomingOrOutgoingInt == 2) ? ColorPickerPreference.convertToRGB(picAppdata.receivedMessageColor) : ColorPickerPreference.convertToRGB(picAppdata.sentMessageColor);
        String htmlStart = "<font color='" + color + "'>";
        color = ColorPickerPreference.convertToRGB(-16776961);
        String htmlEnd = "<font color='" + color + "'>" + le + htmlEndTag + "<br/>";
        String name = (incomingOrOutgoingInt == 2) ? connectedDeviceName : "ME";
        String datetime = getFormattedDateTime();
        String cmd;
        if (htmlColor.equals(""))
            cmd = htmlStart + name + "&gt; " + htmlEndTag + s + htmlEnd;
        else
            cmd = htmlStart + name + "&gt; " + htmlEndTag + "<font color='" + htmlColor + "'>" + s + htmlEndTag + htmlEnd;
        if (picAppdata.showDateTimeLabels)
            cmd = String.format("%s %s", datetime, cmd);
        // New lines go in front, so commandsCache reads newest first.
        commandsCache = cmd + commandsCache;
        // parse the blood pressure result once per session
        if (mcallback != null) {
            // The first match ends the retry cycle: it clears isConnector and zeroes no, and count
            // blocks further reports until onBPCreate.
            if (s.contains("收缩压") && s.contains(",") && s.contains(":")&&count) {
                isConnector=false;
                no=0;
                count=false;
                String content = s.toString();
                String[] dataItem = content.split(",");
                BluetoothData<BP> data = new BluetoothData<>();
                BP bp = new BP();
                bp.setSbp(dataItem[0].split(":")[1]);
                bp.setDbp(dataItem[1].split(":")[1]);
                // For "a:120,b:80,c:72    ==>    [hex]", the pulse text after the colon contains a
                // space, so cutting at the first space gives 72.
                bp.setPulse(dataItem[2].split(":")[1].contains(" ") ? dataItem[2].split(":")[1].split(" ")[0] : dataItem[2].split(":")[1]);
                 data.setData(bp);
                data.setCode(0);
                data.setMessage("success");
                mcallback.onBlueToothBPLoopBack(new Gson().toJson(data));
            }
        }
    }

    private String getFormattedDateTime() {
        Date now = new Date();
        String date = DateFormat.getDateFormat(context).format(now);
        CharSequence time = DateFormat.format("HH:mm:ss", now);
        return String.format("%s %s", date, time);
    }

    /**
     * Writes and logs only when the connector state is 2 and the command is not empty; the log
     * line uses direction 3.
     */
    private void sendCommandByte(byte[] command) {
        if (picAppdata.getConnectorState() == 2) {
            if (command.length > 0) {
                picAppdata.getConnector().writeByte(command);
                String readMessage = new String(command);
                appendCommand(readMessage + "    ==>    " + "[" + Convert.toHexString(command, " ") + "]", 3);
            }
        }
    }

    private void setupConnector() {
        // Stops and deletes any current connector, so a retry always starts on a new one.
        if (picAppdata.getConnector() != null) {
            picAppdata.getConnector().stop();
            picAppdata.deleteConnector();
        }
        try {
            // A malformed address makes getRemoteDevice throw, and the catch reports -7 without
            // using up a retry.
            BluetoothDevice device = picAppdata.getAdapter().getRemoteDevice(connectedDeviceAddress);
            if (device != null) {
                String mac = device.getAddress();
                picAppdata.createConnector(mac);
                picAppdata.getConnector().getHandlers().add(bpHandler);
                picAppdata.getConnector().connect();
            } else {
                errorJsonBack(7);
            }
        } catch (Exception e) {
            errorJsonBack(7);
        }
    }
    public interface OnBPLoopBack {
        void onBlueToothBPLoopBack(String str);
    }
}
