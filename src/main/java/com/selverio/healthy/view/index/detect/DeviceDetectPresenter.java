/*
 * Reads the device records stored in preferences and acts on them through callMethod codes. Code
 * 1000 keeps the records whose dvtype equals the given type, sends an unregister request for only
 * the first of them, and on success drops that record from storage. Code 1001 checks that
 * Bluetooth and location permission are ready and then starts a BluetoothBingding run, whose
 * outcome comes back through onBlueToothBindMessage. Code 12 speaks a prompt when voice is loaded
 * and opens a selection dialog listing the models for the category given at construction.
 * removeDevice writes through preference and bluetoothDevices, so it works only after
 * loadDevicesByType has filled them.
 */
package com.selverio.healthy.view.index.detect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.DeviceData;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.http.DallavanNameValuePair;
import com.selverio.bluetoothpic.http.HttpApi;
import com.selverio.bluetoothpic.http.model.ErrorMessage;
import com.selverio.bluetoothpic.http.model.LoginUser;
import com.selverio.bluetoothpic.http.model.PageList;
import com.selverio.bluetoothpic.model.BindModel;
import com.selverio.bluetoothpic.model.BluetoothInformationHttp;
import com.selverio.bluetoothpic.operation.logic.BluetoothBingding;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.ClsUtils;
import com.selverio.bluetoothpic.utils.NamingRule;
import com.selverio.bluetoothpic.utils.Utils;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.bean.DeviceCategoryBean;
import com.selverio.healthy.utils.premission.EasyPermission;
import com.selverio.healthy.utils.xfvoice.XFVoiceUtil;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.healthy.view.index.detect.category.DeviceSelectDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE;

public class DeviceDetectPresenter extends ViewHelper implements BluetoothBingding.OnBlueToothBindMessage {

    /**
     * JSON text of the full stored device list; read in loadDevicesByType and rewritten by
     * removeDevice after each removal.
     */
    String bluetoothInfoJson = "";
    /**
     * Every stored record, whatever its type. removeDevice persists this whole list, so records of
     * other types survive an unbind.
     */
    List<BluetoothInformationHttp> bluetoothDevices;
    List<BindModel> bindModels;
    private PicAppData picAppData;
    private Preference preference;
    /**
     * Number of matching devices at the moment unbindFirstDevice ran, counted before any removal.
     */
    int deviceCount;

    private BluetoothBingding bluetoothBinding;
    /**
     * Selects which models showDeviceCategories lists, and is passed on to the dialog under key2.
     */
    int categoryType;

    XFVoiceUtil voiceUtil;

    /**
     * Records of the requested type, rebuilt on each 1000 call; only index 0 is ever unregistered.
     */
    private List<DeviceData> deviceDataList;

    public DeviceDetectPresenter(BaseActivity2 activity, int deviceType) {
        super(activity);
        this.categoryType = deviceType;
        voiceUtil = new XFVoiceUtil(context);
    }

    /**
     * Name and address are copied only when non-empty, so empty stored values leave the DeviceData
     * defaults in place. The type stays at its default unless the device is not BLE, in which case
     * it becomes 1. dvtype is parsed only when it is all digits: "3" gives 3, while "3a" leaves
     * dvtype unset.
     */
    private DeviceData toDeviceData(BluetoothInformationHttp device) {
        DeviceData deviceData = new DeviceData();
        if (!TextUtils.isEmpty(device.getBtcode())) {
            deviceData.setName(device.getBtcode());
        }
        if (!TextUtils.isEmpty(device.getDeviceaddress())) {
            deviceData.setAddress(device.getDeviceaddress());
        }
        BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceaddress());
        deviceData.setbDevice(mDevice);
        // Type 1 marks a classic, non-BLE device; onUnbindSuccess uses it to decide whether to
        // remove the system bond as well.
        boolean isBLe = Utils.checkBleDevice(mDevice);
        if (!isBLe) {
            deviceData.setType(1);
        }
        String dvtype = device.getDvtype();
        if (!TextUtils.isEmpty(dvtype) && dvtype.matches("[0-9]*")) {
            deviceData.setDvtype(Integer.parseInt(dvtype));
        }
        return deviceData;
    }

    /**
     * Keeps every record whose address differs from the given one, so duplicate records with that
     * address all go. It then saves the whole list as JSON. A failed save is only printed, and the
     * in-memory list stays changed.
     */
    private void removeDevice(DeviceData deviceData) {
        List<BluetoothInformationHttp> tempdevices = new ArrayList<BluetoothInformationHttp>();
        for (BluetoothInformationHttp device : bluetoothDevices) {
            if (device.getDeviceaddress().equals(deviceData.getAddress())) continue;
            tempdevices.add(device);
        }
        // Clearing and refilling keeps the same list instance in place instead of swapping in the
        // temporary list.
        bluetoothDevices.clear();
        bluetoothDevices.addAll(tempdevices);
        bluetoothInfoJson = new Gson().toJson(bluetoothDevices);
        try {
            preference.setBluetoothInformation(NamingRule.BLUETOOTHDEVICE, bluetoothInfoJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no matching device it returns without calling the callback. A name containing the fixed
     * code skips the server and goes straight to onUnbindSuccess. Any other device is unregistered
     * by its Bluetooth address together with this phone's device id.
     */
    private void unbindFirstDevice(PresenterCallback callback) {
        deviceCount = deviceDataList.size();
        final DeviceData deviceData = deviceDataList.isEmpty() ? null : deviceDataList.get(0);
        if (deviceData == null) {
            return;
        }
        if (deviceData.getName().contains("RBP1702010169")) {
            onUnbindSuccess(callback, deviceData);
            return;
        }
        final String address = deviceData.getAddress();

        // doInBackground runs the network request off the main thread, and onPostExecute runs back
        // on the main thread, where the dialog and toast calls are made.
        new AsyncTask<String, Void, PageList<LoginUser>>() {
            @Override
            protected PageList<LoginUser> doInBackground(String... args) {
                // The PageList holding an empty LoginUser is handed to returnJson as a template,
                // and result is replaced by whatever returnJson gives back.
                PageList<LoginUser> result = new PageList<LoginUser>();
                LoginUser u = new LoginUser();
                result.setData(u);
                result = (PageList<LoginUser>) HttpApi.getInstance().returnJson(result, "ecard.sem.device.unregister",
                        new DallavanNameValuePair("btaddr", address),
                        new DallavanNameValuePair("devicesn", Utils.getSysDeviceId(context)));
                return result;
            }

            @Override
            protected void onPostExecute(PageList<LoginUser> result) {
                super.onPostExecute(result);
                boolean unregisterSuccess = false;
                // Success requires statue 1 and either a contentJson or an errorJson whose code
                // is "0".
                if (result != null && result.statue == 1) {
                    if (result.contentJson != null) {//成功
                        unregisterSuccess = true;
                    } else {//失败的做提示
                        ErrorMessage errorMessage = new Gson().fromJson(result.errorJson, new TypeToken<ErrorMessage>() {
                        }.getType());
                        if (errorMessage != null && errorMessage.getCode().equals("0")) {
                            unregisterSuccess = true;
                        }
                    }
                }
                // Both branches dismiss the progress dialog. On failure only a toast is shown, and
                // the stored list and the callback are left untouched.
                if (unregisterSuccess) {
                    getActivity().dismissProgressDialog();
                    onUnbindSuccess(callback, deviceData);
                } else {
                    getActivity().dismissProgressDialog();
                    getActivity().showToastRes(R.string.jkjc_unbind_failed);
                }
            }
        }.execute();

        return;
    }

    /**
     * picAppData and preference are created on first use only. The stored list is parsed from
     * JSON, and an empty string or a null parse gives an empty list. Records are then filtered by
     * comparing the type as a string: type 2 matches dvtype "2" but not "02". The first match is
     * passed to unbindFirstDevice.
     */
    private void loadDevicesByType(PresenterCallback callback, int deviceType) {
        if (picAppData == null) picAppData = new PicAppData(context);
        if (preference == null) preference = new Preference(context);
        bluetoothInfoJson = preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
        bindModels = new Gson().fromJson(preference.getBluetoothInformation(NamingRule.BLUETOOTHTYPE),
                new TypeToken<List<BindModel>>() {
                }.getType());
        if (!TextUtils.isEmpty(bluetoothInfoJson)) {
            bluetoothDevices = new Gson().fromJson(bluetoothInfoJson,
                    new TypeToken<List<BluetoothInformationHttp>>() {
                    }.getType());
        }
        if (bluetoothDevices == null) {
            bluetoothDevices = new ArrayList<>();
        }
        deviceDataList = new ArrayList<>();
        for (BluetoothInformationHttp device : bluetoothDevices) {
            if (("" + deviceType).equals(device.getDvtype())) {
                DeviceData deviceData = toDeviceData(device);
                deviceDataList.add(deviceData);
            }
        }
        unbindFirstDevice(callback);
    }

    /**
     * All three branches remove the record and report code 1000 to the callback. Only type 1 also
     * tries to remove the system bond first. The progress dialog is dismissed last, after the
     * callback has run.
     */
    private void onUnbindSuccess(PresenterCallback callback, DeviceData deviceData) {
        getActivity().showToastRes(R.string.jkjc_unbind_success);
        if (deviceData.getType() == 0) {
            removeDevice(deviceData);
            callback.onCallback(1000);
        } else if (deviceData.getType() == 1) {
            try {
                ClsUtils.removeBond(deviceData.getbDevice()
                        .getClass(), deviceData.getbDevice());
            } catch (Exception e) {
                // removing the bond failed: still drop the stored record
            }
            // A false result from removeBond drops the stored record too.
            removeDevice(deviceData);
            callback.onCallback(1000);
        } else {
            removeDevice(deviceData);
            callback.onCallback(1000);
        }
        getActivity().dismissProgressDialog();
    }

    /**
     * Location permission that checkBluetoothAndPermission requires before a binding run may
     * start.
     */
    private String[] requiredPermissions = {ACCESS_COARSE_LOCATION};

    /**
     * Categories 0, 1, 2, 4, 5 and 7 each add one or two model entries, and any other value leaves
     * the list empty. The list goes to the dialog under key1 and the category under key2.
     */
    private void showDeviceCategories() {
        if (AijkApi2.XF_LOAD) {
            voiceUtil.speekText("请打开您的设备进行测量");
        }
        List<DeviceCategoryBean> list = new ArrayList<>();
        DeviceCategoryBean bean = null;
        switch (categoryType) {
            case 0://血压
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_blood2, "脉搏波\u00a0BP-88B");
                list.add(bean);
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_blood, "脉搏波 RBP-9804");
                list.add(bean);
                break;
            case 1://氧气
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_oxy, "益体康\u00a0HC-801");
                list.add(bean);
                break;
            case 2://体温
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_temp, "棒米");
                list.add(bean);
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_temp2, "美心\u00a0IRT101B");
                list.add(bean);
                break;
            case 4://体重
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_weight, "美乐ML617");
                list.add(bean);
                break;
            case 5://血糖
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_sugar, "微策\u00a0VGM04");
                list.add(bean);
                break;
            case 7://脂肪
                bean = new DeviceCategoryBean(R.drawable.jkjc_device_fat, "益体康\u00a0HC-301");
                list.add(bean);
                break;
        }
        Bundle bundle = new Bundle();
        // ArrayList implements Serializable, so this cast holds for the list built above.
        bundle.putSerializable("key1", (Serializable) list);
        bundle.putInt("key2", categoryType);
        DeviceSelectDialog dialog = new DeviceSelectDialog();
        DeviceSelectDialog.showDialog(dialog, getActivity(), bundle);
    }

    /**
     * Returns null for every code and ignores unknown codes. For 1000 and 1001, param[0] must be
     * an Integer, or the cast throws.
     */
    @Override
    public Object callMethod(int what, PresenterCallback callback, Object... param) {
        switch (what) {
            case 1000:
                int deviceType = (Integer) param[0];
                loadDevicesByType(callback, deviceType);
                break;
            case 1001:
                int bindType = (Integer) param[0];
                startBinding(bindType);
                break;
            case 12:
                showDeviceCategories();
                break;
        }
        return null;
    }

    /**
     * Releases the voice helper created in the constructor.
     */
    public void stopVoice() {
        voiceUtil.close();
    }

    /**
     * Returns true only when the adapter is enabled and the permission is held. Otherwise it fires
     * the enable-Bluetooth request (code 100) or the permission request and returns false. Nothing
     * here retries, so binding starts only on a later call.
     */
    private boolean checkBluetoothAndPermission() {
        boolean enableSucess = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            Intent intent = new Intent(ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(intent, 100);
        } else if (!EasyPermission.hasPermissions(context, requiredPermissions)) {
            requestPermission();
        } else {
            enableSucess = true;
        }
        return enableSucess;
    }

    /**
     * One BluetoothBingding is created lazily and reused, with bindType passed in on every start.
     */
    public void startBinding(int bindType) {
        if (checkBluetoothAndPermission()) {
            if (bluetoothBinding == null) bluetoothBinding = new BluetoothBingding(this);
            bluetoothBinding.onCreate(context, bindType);
        }
    }

    /**
     * Resets the permission array and asks for it with request code 16061.
     */
    public void requestPermission() {
        this.requiredPermissions = new String[]{ACCESS_COARSE_LOCATION};
        EasyPermission.with(getActivity())
                .addRequestCode(16061)
                .permissions(requiredPermissions)
                .request();
    }


    /**
     * Status 0 shows success and, on a DetectingActivity, calls onLinkClick. Status 1 shows
     * infoString, or a default text when it is empty. Status -1 shows infoString and calls
     * onConnectFailed. Any other status is ignored.
     */
    @Override
    public void onBlueToothBindMessage(int msgStatus, String infoString) {
        if (msgStatus == 0) {//绑定成功
            getActivity().showToast("绑定成功");
            if (getActivity() instanceof DetectingActivity) {
                ((DetectingActivity) getActivity()).onLinkClick();
            }
        } else if (msgStatus == 1) {//绑定失败
            String errorMsg = "绑定失败";
            if (!TextUtils.isEmpty(infoString)) errorMsg = infoString;
            getActivity().showToast(errorMsg);
        } else if (msgStatus == -1) {//连接失败
            getActivity().showToast(infoString);
            if (getActivity() instanceof DetectingActivity) {
                ((DetectingActivity) getActivity()).onConnectFailed();
            }
        }
    }
}
