/*
 * Lists every stored device record and unregisters the one the user picks. callMethod code -100
 * reads the stored JSON list and reports it to the callback under code -100, or reports a new
 * empty list when nothing is stored. Code 1000 unregisters the device at a given list position
 * with the server, removes it from deviceDataList and storage, and reports the shortened list
 * under code 1000. Code 1001 checks Bluetooth and location permission and then starts a binding
 * run, whose result arrives through onBlueToothBindMessage. An unbind depends on an earlier -100
 * load, which fills bluetoothDevices, preference and deviceDataList.
 */
package com.selverio.healthy.view.index.detect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.selverio.healthy.utils.premission.EasyPermission;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE;

public class DeviceUnbindPresenter extends ViewHelper implements BluetoothBingding.OnBlueToothBindMessage {

    /**
     * JSON text of the stored device list; removeDevice rewrites it after each removal.
     */
    String bluetoothInfoJson = "";
    /**
     * All stored records; removeDevice filters this list and saves it back.
     */
    List<BluetoothInformationHttp> bluetoothDevices;
    List<BindModel> bindModels;
    private PicAppData picAppData;
    private Preference preference;

    private BluetoothBingding bluetoothBinding;

    /**
     * Display list built by buildDeviceList. Its indexes are the positions that callers pass for
     * code 1000.
     */
    private List<DeviceData> deviceDataList;

    public DeviceUnbindPresenter(BaseActivity2 activity) {
        super(activity);
    }

    /**
     * Drops every record sharing the given address, then saves the remaining list as JSON. A
     * failed save is printed and ignored, leaving the in-memory list already changed.
     */
    private void removeDevice(DeviceData deviceData) {
        List<BluetoothInformationHttp> tempdevices = new ArrayList<BluetoothInformationHttp>();
        for (BluetoothInformationHttp device : bluetoothDevices) {
            if (device.getDeviceaddress().equals(deviceData.getAddress())) continue;
            tempdevices.add(device);
        }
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
     * When nothing is stored, it reports -100 with a new empty list and leaves bluetoothDevices
     * and deviceDataList as they were. Otherwise it parses the list, falling back to an empty list
     * on a null parse, and builds the display list.
     */
    private void loadBoundDevices(PresenterCallback callback) {
        if (picAppData == null) picAppData = new PicAppData(context);
        if (preference == null) preference = new Preference(context);
        bluetoothInfoJson = preference.getBluetoothInformation(NamingRule.BLUETOOTHDEVICE);
        if (TextUtils.isEmpty(bluetoothInfoJson)) {
            callback.onCallback(-100, new ArrayList<>());
        } else {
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
            buildDeviceList(callback);
        }
    }

    /**
     * The caller has already removed the entry from deviceDataList, so each callback receives only
     * the remaining devices.
     */
    private void onUnbindSuccess(PresenterCallback callback, DeviceData deviceData) {
        getActivity().showToastRes(R.string.jkjc_unbind_success);
        if (deviceData.getType() == 0) {
            removeDevice(deviceData);
            callback.onCallback(1000, deviceDataList);
        } else if (deviceData.getType() == 1) {
            try {
                ClsUtils.removeBond(deviceData.getbDevice()
                        .getClass(), deviceData.getbDevice());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Whether or not removeBond succeeds, the stored record is dropped so it matches
            // deviceDataList, which has already lost the entry.
            removeDevice(deviceData);
            callback.onCallback(1000, deviceDataList);
        } else {
            removeDevice(deviceData);
            callback.onCallback(1000, deviceDataList);
        }
        getActivity().dismissProgressDialog();
    }

    /**
     * position must be the index of deviceData in deviceDataList, because removal is by index. A
     * null device returns with no callback. A name containing the fixed code is removed at once
     * without contacting the server. Any other device shows a progress dialog, which both outcomes
     * below dismiss.
     */
    private void unbindDevice(PresenterCallback callback, final DeviceData deviceData, final int position) {
        if (deviceData == null) {
            return;
        }
        if (deviceData.getName().contains("RBP1702010169")) {
            deviceDataList.remove(position);
            onUnbindSuccess(callback, deviceData);
            return;
        }
        getActivity().showProgressDialogRes(R.string.jkjc_is_unbinding);
        final String address = deviceData.getAddress();

        new AsyncTask<String, Void, PageList<LoginUser>>() {
            @Override
            protected PageList<LoginUser> doInBackground(String... args) {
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
                // Success needs statue 1 and either a contentJson or an errorJson whose code is
                // "0". Anything else counts as a failure.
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
                if (unregisterSuccess) {
                    // The entry is removed before onUnbindSuccess so that the list it reports no
                    // longer holds this device. On failure, the list and storage stay unchanged.
                    deviceDataList.remove(position);
                    onUnbindSuccess(callback, deviceData);
                } else {
                    getActivity().dismissProgressDialog();
                    getActivity().showToastRes(R.string.jkjc_unbind_failed);
                }
            }
        }.execute();
    }

    /**
     * Maps every stored record, whatever its type, into the display list. It copies the name and
     * address only when they are non-empty and marks non-BLE devices as type 1. The list is
     * reported under code -100.
     */
    private void buildDeviceList(PresenterCallback callback) {
        deviceDataList = new ArrayList<>();
        for (BluetoothInformationHttp device : bluetoothDevices) {
            DeviceData deviceData = new DeviceData();
            if (!TextUtils.isEmpty(device.getBtcode())) {
                deviceData.setName(device.getBtcode());
            }
            if (!TextUtils.isEmpty(device.getDeviceaddress())) {
                deviceData.setAddress(device.getDeviceaddress());
            }
            String dvtype = device.getDvtype();
            // dvtype is parsed only when it is all digits: "5" gives 5, while "" or "x5" leave it
            // unset.
            if (!TextUtils.isEmpty(dvtype) && dvtype.matches("[0-9]*"))
                deviceData.setDvtype(Integer.parseInt(dvtype));
            BluetoothDevice mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceaddress());
            deviceData.setbDevice(mDevice);
            boolean isBLe = Utils.checkBleDevice(mDevice);
            if (!isBLe) {
                deviceData.setType(1);//蓝牙设备
            }
            deviceDataList.add(deviceData);
        }
        callback.onCallback(-100, deviceDataList);
    }

    private String[] requiredPermissions = {ACCESS_COARSE_LOCATION};

    /**
     * Returns true only when Bluetooth is on and the permission is held. Otherwise it fires the
     * enable request (code 100) or the permission request and returns false without retrying.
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
     * Code 1000 expects param[0] to be a DeviceData and param[1] an int position. Every code
     * returns null, and unknown codes do nothing.
     */
    @Override
    public Object callMethod(int what, PresenterCallback callback, Object... param) {
        switch (what) {
            case 1001:
                startBinding();
                break;
            case -100:
                loadBoundDevices(callback);
                break;
            case 1000:
                DeviceData deviceData = (DeviceData) param[0];
                int position = (int) param[1];
                unbindDevice(callback, deviceData, position);
                break;
        }
        return null;
    }

    /**
     * Reuses a single lazily created BluetoothBingding and starts it without a bind type.
     */
    public void startBinding() {
        if (checkBluetoothAndPermission()) {
            if (bluetoothBinding == null) bluetoothBinding = new BluetoothBingding(this);
            bluetoothBinding.onCreate(context);
        }
    }

    /**
     * Resets the permission array and requests it under code 16061.
     */
    public void requestPermission() {
        this.requiredPermissions = new String[]{ACCESS_COARSE_LOCATION};
        EasyPermission.with(getActivity())
                .addRequestCode(16061)
                .permissions(requiredPermissions)
                .request();
    }

    /**
     * Status 0 shows success and, on a MyDevicesActivity, rebuilds its list. Status 1 shows
     * infoString, or a default text when it is empty. Other statuses, -1 included, are ignored
     * here.
     */
    @Override
    public void onBlueToothBindMessage(int msgStatus, String infoString) {
        if (msgStatus == 0) {//绑定成功
            getActivity().showToast("绑定成功");
            if (getActivity() instanceof MyDevicesActivity) {
                ((MyDevicesActivity) getActivity()).initListView();
            }
        } else if (msgStatus == 1) {//绑定失败
            String errorMsg = "绑定失败";
            if (!TextUtils.isEmpty(infoString)) errorMsg = infoString;
            getActivity().showToast(errorMsg);
        }
    }
}
