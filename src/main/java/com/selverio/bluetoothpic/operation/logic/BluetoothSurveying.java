/*
 * Runs one Bluetooth measurement session for a device category: onCreate sets the context and
 * type, checks that Bluetooth is on, then reads the stored device list as JSON and parses it with
 * Gson. interpretingData keeps only the entries whose dvtype matches the type. With several
 * matches it shows a chooser dialog, and with one it opens a connect dialog or
 * BluetoothConnectProcessor, depending on needCustomisedUI. With none it reports a failure. Data
 * from whichever UI was opened comes back through the implemented callbacks and is passed on to
 * OnBluetoothSurveyingBack. onDestroy closes whatever UI was created.
 */
package com.selverio.bluetoothpic.operation.logic;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.equipment.BluetoothChooseSurveryingDialog;
import com.selverio.bluetoothpic.equipment.BluetoothConnectDialog;
import com.selverio.bluetoothpic.equipment.BluetoothConnectProcessor;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;

import java.util.ArrayList;
import java.util.List;

public class BluetoothSurveying implements
        BluetoothChooseSurveryingDialog.OnBluetoothChooseBack,
        BluetoothConnectDialog.OnBluetoothConnectBack, BluetoothConnectProcessor.OnBluetoothConnectBack {


    /**
     * Filled from the single matching entry in interpretingData; the name falls back to the
     * category label when the entry has no model.
     */
    private String connectedDeviceName = "";
    private String connectedDeviceAddress = "";
    private Context context;
    /**
     * May be null; every failure and data path checks it first and then returns without reporting
     * anything.
     */
    private OnBluetoothSurveyingBack mcallback;
    /**
     * Set by onCreate and compared as text against each entry's dvtype, so type 1 matches dvtype
     * "1" but not "01".
     */
    private int bluetoothType;

    private BluetoothChooseSurveryingDialog bluetoothChooseSurveryingDialog;
    private List<BluetoothInformationHttp> bluetoothInformationHttplist = new ArrayList<BluetoothInformationHttp>();
    private List<BluetoothInformationHttp> bluetoothInformationHttpEquipmentlist = new ArrayList<BluetoothInformationHttp>();
    private BluetoothConnectDialog bluetoothConnectDialog;
    private Preference preference;
    /**
     * When true, a single match is connected through BluetoothConnectProcessor instead of
     * BluetoothConnectDialog, and the flag is also passed on to the chooser dialog.
     */
    private boolean needCustomisedUI;
    /**
     * The only UI whose connection state isConnected can report.
     */
    private BluetoothConnectProcessor bluetoothConnectProcessor;

    public boolean isNeedCustomisedUI() {
        return needCustomisedUI;
    }

    public void setNeedCustomisedUI(boolean needCustomisedUI) {
        this.needCustomisedUI = needCustomisedUI;
    }


    public BluetoothSurveying(OnBluetoothSurveyingBack mcallback) {
        this.mcallback = mcallback;
    }

    public BluetoothSurveying(OnBluetoothSurveyingBack mcallback, boolean needCustomisedUI) {
        this.mcallback = mcallback;
        setNeedCustomisedUI(needCustomisedUI);
    }


    /**
     * 判断出血压血氧血糖身高
     */
    private List<BluetoothInformationHttp> booleanEquipmentMeny(List<BluetoothInformationHttp> bluetoothInformationHttplist) {
        // Builds a new list and leaves the input untouched; for type 2 and entries with dvtype
        // "1", "2", "2" it returns the two "2" entries in their original order.
        List<BluetoothInformationHttp> equipmentType = new ArrayList<BluetoothInformationHttp>();
        for (BluetoothInformationHttp bihttp : bluetoothInformationHttplist) {
            if (String.valueOf(bluetoothType).equals(bihttp.getDvtype())) {
                equipmentType.add(bihttp);
            }
        }
        return equipmentType;
    }


    // 蓝牙设备的名称
    private String getBluetoothName(int bluetoothType) {
        // Codes outside the switch, such as 11, leave the label as the empty string.
        String blName = "";
        switch (bluetoothType) {
            case 1:
                blName = "血压";
                break;
            case 3:
                blName = "血氧";
                break;
            case 2:
                blName = "血糖";
                break;
            case 4:
                blName = "体重";
                break;
            case 5:
                blName = "体脂";
                break;
            case 6:
                blName = "腰围";
                break;
            case 7:
                blName = "身高";
                break;
            case 8:
                blName = "心电";
                break;
            case 9:
                blName = "计步器";
                break;
            case 10:
                blName = "体温计";
                break;
            case 99:
                blName = "身份证";
                break;
        }
        return blName;
    }

    private void interpretingData(String value) {

        // Replaces the whole parsed list on every call; fromJson returns null for empty input and
        // throws on malformed JSON.
        bluetoothInformationHttplist = (List<BluetoothInformationHttp>) new Gson().fromJson(
                value, new TypeToken<List<BluetoothInformationHttp>>() {
                }.getType());
        // Null or empty parsed data is reported as code -1 before any filtering.
        if (bluetoothInformationHttplist == null
                || bluetoothInformationHttplist.size() <= 0) {
            if (mcallback == null) {
                return;
            }
            mcallback.onBluetoothSurveyingFailed(-1, "未在蓝牙字典中找到你所绑定的蓝牙信息,请下载最新蓝牙字典");//没有在蓝牙名称中找到蓝牙设备code
            return;
        }
        //判断出其中的血压血氧血糖
        bluetoothInformationHttpEquipmentlist = new ArrayList<BluetoothInformationHttp>();
        bluetoothInformationHttpEquipmentlist = booleanEquipmentMeny(bluetoothInformationHttplist);
        if (bluetoothInformationHttpEquipmentlist != null) {
            // With more than one match the user picks the device, and the choice comes back
            // through onBluetoothChooseDataBack.
            if (bluetoothInformationHttpEquipmentlist.size() > 1) {
                //搜索到多个相同的设备
                bluetoothChooseSurveryingDialog = new BluetoothChooseSurveryingDialog(context, this, bluetoothInformationHttpEquipmentlist, bluetoothType);
                // 设定使用自定义的 UI
                bluetoothChooseSurveryingDialog.setNeedCustomisedUI(isNeedCustomisedUI());
                bluetoothChooseSurveryingDialog.show();
            } else if (bluetoothInformationHttpEquipmentlist.size() == 1) {
                connectedDeviceAddress = bluetoothInformationHttpEquipmentlist
                        .get(0).getDeviceaddress();
                connectedDeviceName = bluetoothInformationHttpEquipmentlist.get(0).getModel();
                // An empty model still lets the connection go ahead, using the category label
                // instead.
                if (connectedDeviceName == null || "".equals(connectedDeviceName)) {
                    connectedDeviceName = getBluetoothName(bluetoothType);
                }
                // Without an address no UI is opened; only the failure callback runs.
                if (connectedDeviceAddress == null
                        || "".equals(connectedDeviceAddress)) {
                    if (mcallback == null) {
                        return;
                    }

                    mcallback.onBluetoothSurveyingFailed(-1, "未找到蓝牙设备型号");
                } else {
                    // Only this branch creates the processor, so isConnected stays false on every
                    // other path.
                    if (isNeedCustomisedUI()) {
                        // 蓝牙连接方式 2
                        bluetoothConnectProcessor = new BluetoothConnectProcessor(context, this, bluetoothType, bluetoothInformationHttpEquipmentlist.get(0));
                        bluetoothConnectProcessor.show();
                    } else {
                        // 蓝牙连接方式 1
                        //匹配成功
                        bluetoothConnectDialog = new BluetoothConnectDialog(
                                context, this, bluetoothType, bluetoothInformationHttpEquipmentlist.get(0));
                        bluetoothConnectDialog.show();
                    }
                }
            } else {
                // Zero matches means the stored list has no entry for this category.
                if (mcallback == null) {
                    return;
                }
                mcallback.onBluetoothSurveyingFailed(-1, "您的设备未在设备平台注册");
            }
        } else {
            if (mcallback == null) {
                return;
            }
            mcallback.onBluetoothSurveyingFailed(-1, "您的设备未在设备平台注册");
        }
    }

    /**
     * Serves the connect callbacks and relays the measurement text unchanged to the session
     * listener.
     */
    @Override
    public void onBluetoothConnectDataBack(String value) {
        if (mcallback == null) {
            return;
        }
        mcallback.onBluetoothSurveyingDataBack(value);
    }

    /**
     * Must be called before anything else, because interpretingData and every dialog it opens use
     * the context and type set here.
     */
    public void onCreate(Context context, int bluetoothType) {
        this.context = context;
        this.bluetoothType = bluetoothType;
        //判断是否开启蓝牙设备
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (mcallback == null) {
                return;
            }
            mcallback.onBluetoothSurveyingFailed(-2, "请开启蓝牙设备");
        } else {//蓝牙设备已经开启
            preference = new Preference(context);
            // 从本地获取绑定的蓝牙设备
            String value = preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
            if (value == null || value.equals("")) {
                if (mcallback == null) {
                    return;
                }
                mcallback.onBluetoothSurveyingFailed(-1, "未在平台找到你所绑定的设备");
            } else {
                interpretingData(value);
            }
        }
    }

    @Override
    public void onBluetoothChooseDataBack(String data) {
        if (mcallback == null) {
            return;
        }
        // Passes on the data from the device the user picked in the chooser dialog.
        mcallback.onBluetoothSurveyingDataBack(data);

    }

    /**
     * 判断是否已连接上蓝牙
     */
    public boolean isConnected() {
        // Returns false when the chooser or the plain connect dialog was used, or when no session
        // has started.
        if (bluetoothConnectProcessor != null) {
            return bluetoothConnectProcessor.isConnected();
        }
        return false;
    }

    public void onDestroy() {
        // Each reference is cleared after dismissing, so a second onDestroy call does nothing.
        if (bluetoothChooseSurveryingDialog != null) {
            bluetoothChooseSurveryingDialog.dismiss();
            bluetoothChooseSurveryingDialog = null;
        }
        if (bluetoothConnectDialog != null) {
            bluetoothConnectDialog.dismiss();
            bluetoothConnectDialog = null;
        }
        if (bluetoothConnectProcessor != null) {
            bluetoothConnectProcessor.dismiss();
            bluetoothConnectProcessor = null;
        }
    }

    /**
     * Listener for the session result: text data on success, or a code (-2 for Bluetooth off, -1
     * otherwise) with a message.
     */
    public interface OnBluetoothSurveyingBack {
        void onBluetoothSurveyingDataBack(String content);

        void onBluetoothSurveyingFailed(int errorCode, String errorMsg);

    }


}
