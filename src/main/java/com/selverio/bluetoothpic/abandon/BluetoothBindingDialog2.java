/*
 * Shows a dialog that lists paired and newly discovered Bluetooth devices, filtered by device
 * class and service UUIDs, and registers a chosen device with a remote platform. onCreate loads
 * saved bindings and builds the list. When network and Bluetooth are both on, it also adds paired
 * devices and registers a broadcast receiver whose discovery events refresh the list. Tapping a
 * device either posts the registration request at once or opens a connector whose handler messages
 * start it. The request's result may open a BluetoothRegisterDialog or run
 * BluetoothDictionaryLoad, whose code is handed to the caller's callback, and dismiss tears down
 * discovery, receiver, connector and polling thread.
 */
package com.selverio.bluetoothpic.abandon;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.aijk.jkjc.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.DeviceData;
import com.selverio.bluetoothpic.DevicesRowAdapter;
import com.selverio.bluetoothpic.PicAppData;
import com.selverio.bluetoothpic.equipment.BluetoothRegisterDialog;
import com.selverio.bluetoothpic.http.DallavanNameValuePair;
import com.selverio.bluetoothpic.http.HttpApi;
import com.selverio.bluetoothpic.http.model.ErrorMessage;
import com.selverio.bluetoothpic.http.model.LoginUser;
import com.selverio.bluetoothpic.http.model.PageList;
import com.selverio.bluetoothpic.http.utils.SystemUtils;
import com.selverio.bluetoothpic.model.BindModel;
import com.selverio.bluetoothpic.model.BluetoothRegisterHttp;
import com.selverio.bluetoothpic.operation.logic.BluetoothDictionaryLoad;
import com.selverio.bluetoothpic.preference.Preference;
import com.selverio.bluetoothpic.utils.NamingRule;
import com.selverio.bluetoothpic.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own click, list-item, register-dialog and dictionary-load listener, so the result of
 * each step comes back to a method of this same instance.
 */
public class BluetoothBindingDialog2 extends Dialog implements View.OnClickListener ,
        AdapterView.OnItemClickListener,
        BluetoothRegisterDialog.OnBluetoothRegisterBack,
        BluetoothDictionaryLoad.OnBlueToothReturnCode {

    public interface OnBlueToothBindCode{
        void onBlueToothBindCode(String bluetoothcode);
    }
    /**
     * Receives the final code from onBlueToothReturnCode; when it is null the code is dropped.
     */
    OnBlueToothBindCode mcallback;

    private ListView listview;
    private ProgressDialog loadingDialog;
    DevicesRowAdapter adapter;
    private  IntentFilter actionFoundFilter;
    private  IntentFilter actionDiscoveryFinishedFilter;
    private  IntentFilter actionDiscoveryStartedFilter;
    private  IntentFilter actionServicesFoundFilter;
    /**
     * Assigned only here, so the name test in fillDevicesView lets every device's name through.
     */
    private String searchFilter = "";
    private BroadcastReceiver broadcastReceiver;
    /**
     * Rebuilt on every list refresh; onItemClick indexes into it by row position, so it must be
     * the same list the adapter last received.
     */
    private ArrayList<DeviceData> filtered;
    /**
     * Guards unregisterBroadcastReceiver so the receiver is never unregistered twice or before it
     * was registered.
     */
    private boolean isReceiverRegistered = false;
    private TextView search;
    BluetoothDictionaryLoad load;
    private TextView isbooms;

    private Preference preferences;

    /**
     * Set by onItemClick and sent as btname and btaddr by bluetoothBindingTask; the address is
     * null after tapping an already bound device and then goes out as an empty string.
     */
    private String connectedDeviceName = "";
    private String connectedDeviceAddress=null;
    /**
     * Collects the address of every device that passes the class check, including those the name
     * or UUID test keeps out of filtered.
     */
    private List<String> blueloadlist = new ArrayList<String>();
    //绑定设备列表
    List<BindModel> bindlist = new ArrayList<BindModel>();

    String json = "";
    private PicAppData picAppdata;
    private Context context;
    /**
     * Sent as devicesn in the registration request.
     */
    private String deviceid;

    public BluetoothBindingDialog2(Context context,OnBlueToothBindCode callback) {
        super(context, R.style.jkjc_alertDialogTheme);
        this.context = context;
        deviceid = Utils.getSysDeviceId(context);
        this.mcallback = callback;
    }

    /**
     * Receives connector messages once onItemClick adds it; only what == 1 is handled, and arg1
     * picks the action: 1 and 0 show toasts, while 2 starts the search polling and posts the
     * registration request.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                switch (msg.arg1) {
                    case 1:
                        Toast.makeText(context, "正在尝试与" + connectedDeviceName + "进行绑定", Toast.LENGTH_LONG).show();
                        break;
                    case 2:
                        searchList();
                        new bluetoothBindingTask().execute();
                        break;
                    case 0:
                        Toast.makeText(context, "与" + connectedDeviceName + "连接丢失", Toast.LENGTH_LONG).show();
                        break;

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_bluetooth_binding_list_admon);
        picAppdata = new PicAppData(context);
        preferences = new Preference(context);
        setData();
        findView();
        createLoadingDialog();
        findBluethoot();
    }

    //设置数据
    private void setData() {
        // Bindings are stored as a JSON array of BindModel under the NamingRule.BLUETOOTHTYPE key;
        // a null or empty value keeps the empty bindlist and only shows a toast.
        json = preferences.getBluetoothInformation(NamingRule.BLUETOOTHTYPE);
        if(json != null && !json.equals("")){
            Type listType = new TypeToken<List<BindModel>>() {}.getType();
            bindlist = new Gson().fromJson(json,listType);
        } else {
            Toast.makeText(context,"未在平台找到你所绑定的设备",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Network is checked before Bluetooth, so with both off only the network message appears; in
     * either failure case the search button is hidden and no scan is set up.
     */
    private void findBluethoot(){
        if(isNet()){
            if(picAppdata.getAdapter().isEnabled()){
                loadSettings();//加载设置
                searchDevices();
            }else{
                isbooms.setText("您的设备未开启蓝牙...");
                isbooms.setVisibility(View.VISIBLE);
                search.setVisibility(View.GONE);
            }
        }else{
            isbooms.setText("您的设备未开启网络...");
            isbooms.setVisibility(View.VISIBLE);
            search.setVisibility(View.GONE);
        }
    }

    private void findView() {
        listview = (ListView)findViewById(R.id.listview);
        search = (TextView)findViewById(R.id.search);
        isbooms = (TextView)findViewById(R.id.isbooms);
        search.setOnClickListener(this);
        listview.setOnItemClickListener(this);
        adapter = new DevicesRowAdapter(context,picAppdata);
        listview.setAdapter(adapter);
    }

    @SuppressLint("NewApi")
    private void addBluetoothDevice(BluetoothDevice device, int rssi) {
        // If getAddress throws, the toast reports it and address stays null, so the check below
        // returns without adding anything.
        String address = null;
        try {
            address = device.getAddress();
        } catch (Exception e) {
            Toast.makeText(context,
                    String.format(
                            context.getResources().getString(R.string.jkjc_error_adding_device),
                            e.getMessage()), Toast.LENGTH_SHORT).show();
        }

        if (address == null || address.isEmpty()) {
            return;
        }

        String emptyName = context.getResources().getString(R.string.jkjc_empty_device_name);

        // Matches by address: a known device is updated in place with the new rssi and current
        // bindlist instead of appended, so repeated ACTION_FOUND events do not duplicate rows.
        List<DeviceData> devices = picAppdata.getSettings().getDevices();
        for (DeviceData data : devices) {
            // Concatenating with "" turns a null stored address into the text "null", so equals is
            // never called on null.
            String adr = "" + data.getAddress();
            if (adr.equals(address)) {
                data.updateData(device, rssi, emptyName,bindlist);
                return;
            }
        }

        DeviceData data = new DeviceData(device, rssi, emptyName,bindlist);
        picAppdata.getSettings().getDevices().add(data);
        // Only newly added devices are serialized, and only when collectDevicesStat is set;
        // updates to known devices return before this.
        if (picAppdata.collectDevicesStat) {
            picAppdata.serializeDevices();
        }
    }

    private void createLoadingDialog() {
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(context.getResources().getString(R.string.jkjc_searching));
        // Back cannot close the progress dialog; it goes away through the Stop button, a second
        // tap in scanForDevices, or ACTION_DISCOVERY_FINISHED.
        loadingDialog.setCancelable(false);
        loadingDialog.setButton( DialogInterface.BUTTON_NEGATIVE,
                context.getResources().getString(R.string.jkjc_stop),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        picAppdata.cancelDiscovery();
                    }
                });
    }

    @SuppressLint("NewApi")
    private void fillDevicesView() {
        filtered = new ArrayList<DeviceData>();
        blueloadlist = new ArrayList<String>();
        List<DeviceData> devices = picAppdata.getSettings().getDevices();
        for (DeviceData data : devices) {
            if (!needAddToFiltered(data))
                continue;

            String filteredStr = "" + data.getName();
            // A device enters filtered only if its name contains the search text ignoring case and
            // it either has UUIDs or showNoServicesDevices is set; saveSettings then persists the
            // full device list, shown or not.
            if ((searchFilter == null || searchFilter.isEmpty()
                    || filteredStr.toLowerCase().contains(searchFilter.toLowerCase()))
                    && (picAppdata.showNoServicesDevices || data.getUuids().size() > 0))
                filtered.add(data);
            blueloadlist.add(data.getAddress());

        }
        adapter.addData(filtered);
        picAppdata.saveSettings();
    }

    /**
     * Values are the standard BluetoothClass major device classes. Each known class passes when
     * its show flag is on, and any device not let through that way still passes if showOther is
     * set; for example a health device (0x0900) with showHealth off but showOther on returns true.
     */
    private boolean needAddToFiltered(DeviceData data) {
        if (data.getMajorDeviceClass() == 0x0400 && picAppdata.showAudioVideo)
            return true;

        if (data.getMajorDeviceClass() == 0x0100 && picAppdata.showComputer)
            return true;

        if (data.getMajorDeviceClass() == 0x0900 && picAppdata.showHealth)
            return true;

        if (data.getMajorDeviceClass() == 0x0600 && picAppdata.showImaging)
            return true;

        if (data.getMajorDeviceClass() == 0 && picAppdata.showMisc)
            return true;

        if (data.getMajorDeviceClass() == 0x0300 && picAppdata.showNetworking)
            return true;

        if (data.getMajorDeviceClass() == 0x0500 && picAppdata.showPeripheral)
            return true;

        if (data.getMajorDeviceClass() == 0x0200 && picAppdata.showPhone)
            return true;

        if (data.getMajorDeviceClass() == 0x0800 && picAppdata.showToy)
            return true;

        if (data.getMajorDeviceClass() == 0x1F00 && picAppdata.showUncategorized)
            return true;

        if (picAppdata.showOther)
            return true;

        return false;
    }

    private void loadSettings() {
        picAppdata.loadSettings();
    }

    private void searchDevices() {
        // Paired devices are listed first with rssi -1; this method does not start discovery, so
        // found devices arrive only after scanForDevices.
        getPairedDevices();
        // A later tick's search replaces the receiver, so the earlier one is unregistered first.
        unregisterBroadcastReceiver();
        broadcastReceiver = new BroadcastReceiver() {
            @SuppressLint("NewApi")
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED reach fillDevicesView below; the
                // UUID, discovery-started and any other action return early without a refresh.
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Short.MIN_VALUE marks a missing RSSI extra.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                            Short.MIN_VALUE);

                    if (device == null) {
                        return;
                    }

                    addBluetoothDevice(device, rssi);
                } else if (BluetoothDevice.ACTION_UUID.equals(action)) {
                    //找到uuid
                    return;
                } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                    return;
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    loadingDialog.dismiss();
                } else {
                    return;
                }
                fillDevicesView();
            }
        };

        actionFoundFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(broadcastReceiver, actionFoundFilter);

        actionDiscoveryStartedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(broadcastReceiver, actionDiscoveryStartedFilter);

        actionDiscoveryFinishedFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(broadcastReceiver, actionDiscoveryFinishedFilter);

        // This string is the value of BluetoothDevice.ACTION_UUID, which the branch above compares
        // against.
        actionServicesFoundFilter = new IntentFilter("android.bluetooth.device.action.UUID");
        context.registerReceiver(broadcastReceiver, actionServicesFoundFilter);

        // One receiver object is registered for all four filters, so the single unregisterReceiver
        // call later removes all four.
        isReceiverRegistered = true;
    }

    private void getPairedDevices() {
        Set<BluetoothDevice> devices = picAppdata.getBondedDevices();
        for (BluetoothDevice dev : devices) {
            addBluetoothDevice(dev, -1);
        }
        fillDevicesView();
    }

    @Override
    public void onClick(View v) {
        // The search view is the only view given this listener, so any click toggles discovery.
        scanForDevices();
    }

    private boolean isNet(){
        // Either check passing counts as the network being available.
        if(SystemUtils.isNetworkAvailable(context) || SystemUtils.isWifiNetWork(context) ){
            return  true;
        }else {
            return  false;
        }
    }

    /**
     * Works as a toggle: a tap while discovering cancels it and hides the progress dialog;
     * otherwise discovery starts and the dialog shows until it finishes or Stop is pressed.
     */
    private void scanForDevices() {
        if (picAppdata.getAdapter().isDiscovering()) {
            picAppdata.getAdapter().cancelDiscovery();
            loadingDialog.dismiss();
            return;
        }
        picAppdata.getAdapter().startDiscovery();
        loadingDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Devices with UUIDs are treated as already bound and refused. Those without either
        // register at once when their type is 0, with no connection, or connect first and wait for
        // the handler's arg1 2 message.
        DeviceData data = filtered.get(position);
        connectedDeviceName = data.getName();
        if (data.getUuids().size() == 0) {
            if(data.getType() == 0){
                connectedDeviceAddress = data.getAddress();
                new bluetoothBindingTask().execute();
                return;
            }
            BluetoothDevice device = picAppdata.getAdapter().getRemoteDevice(data.getAddress());
            picAppdata.createConnector(device.getAddress());
            // Adding mHandler routes the connector's state messages to this dialog; dismiss
            // removes it again.
            picAppdata.getConnector().getHandlers().add(mHandler);
            picAppdata.getConnector().connect();
            connectedDeviceAddress = data.getAddress();
        } else {
            //该设备已经绑定过无法再次绑定...
            connectedDeviceAddress = null;
            Toast.makeText(context, data.getName()+"该设备已经绑定过无法再次绑定...", Toast.LENGTH_LONG).show();
        }
    }

    private void unregisterBroadcastReceiver() {
        if (isReceiverRegistered) {
            context.unregisterReceiver(broadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing flag and removing message 1 stop the polling loop and any pending searchDevices
        // call; the thread is interrupted and cleared only while it is still alive.
        picAppdata.cancelDiscovery();
        unregisterBroadcastReceiver();
        picAppdata.removeHandler(mHandler);
        picAppdata.disconnect();
        flag = false;
        handlertime.removeMessages(1);
        if(thread!=null){
            if(thread.isAlive()){
                thread.interrupt();
                thread = null;
            }
        }
    }

    @Override
    public void onBluetoothRegisterDataBack(String bluetoothcode) {
        // A null code is ignored and the dialog stays open; otherwise the dialog closes before the
        // dictionary load, whose result arrives in onBlueToothReturnCode.
        if(bluetoothcode!=null){
            dismiss();
            load = new BluetoothDictionaryLoad();
            load.onCreate(context, this);
        }
    }

    @Override
    public void onBlueToothReturnCode(String bluetoothcode) {
        if(mcallback!=null){
            this.mcallback.onBlueToothBindCode(bluetoothcode);
        }
    }

    class bluetoothBindingTask extends AsyncTask<Void, Object, PageList<LoginUser>> {

        @Override
        protected void   onPreExecute() {
        }

        @Override
        protected PageList<LoginUser> doInBackground(Void... params) {
            // returnJson takes a PageList holding an empty LoginUser as its template and returns
            // the parsed response, which is cast back here.
            PageList<LoginUser> mLUser = new PageList<LoginUser>();
            LoginUser lg = new LoginUser();
            mLUser.setData(lg);
            mLUser = (PageList<LoginUser>) HttpApi.getInstance().returnJson(mLUser, "ecard.sem.device.register", new DallavanNameValuePair("devicesn", deviceid),
                    new DallavanNameValuePair("btname", connectedDeviceName),
                    new DallavanNameValuePair("btaddr", connectedDeviceAddress == null ? "" :connectedDeviceAddress));
            return mLUser;
        }

        @Override
        protected void onPostExecute(PageList<LoginUser> FUser) {
             String text = "";
            // With statue 1 and content present, a list of more than one entry opens
            // BluetoothRegisterDialog, one or zero entries end silently, and a null parse shows
            // "unknown device". With no content, errorJson decides: code "0" counts as success and
            // loads the dictionary, a code containing "403" means the device is not registered on
            // the platform, and anything else shows the server message.
            if(FUser!=null&&FUser.statue==1){
                if (FUser.contentJson != null) {
                    Type listType = new TypeToken<List<BluetoothRegisterHttp>>() {
                    }.getType();
                    List<BluetoothRegisterHttp> datalist = new Gson().fromJson(FUser.contentJson, listType);
                    if (datalist != null) {
                        if (datalist.size() > 1) {
                            new BluetoothRegisterDialog(BluetoothBindingDialog2.this.context, datalist, connectedDeviceName,connectedDeviceAddress, BluetoothBindingDialog2.this).show();
                        }
                        return;
                    }
                    text = "未知设备";
                }else{
                    Type listType = new TypeToken<ErrorMessage>() {
                    }.getType();
                    ErrorMessage error = new Gson().fromJson(FUser.errorJson, listType);
                    if(error!=null){
                        if(error.getCode().equals("0")){
                            dismiss();
                            load = new BluetoothDictionaryLoad();
                            load.onCreate(context, BluetoothBindingDialog2.this);
                            return;
                        }else if(error.getCode().contains("403")){
                            text = "该设备未在平台注册,请先前往平台注册后再次绑定";
                        }else{
                            text = error.getMsg();
                        }
                    }else{
                        text = "网络请求错误";
                    }
                }
            }else{
                text = "网络请求错误";
            }
            // Reached only by the branches that set text; each returning branch opens its own
            // dialog or shows nothing.
            Toast.makeText(BluetoothBindingDialog2.this.context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loop condition for ThreadShow; searchList sets it, while handlertime and dismiss clear it.
     */
    public boolean flag = true;
    /**
     * A new ThreadShow starts only when thread is null; with an existing thread, even one that has
     * already ended, only flag is set.
     */
    public void searchList(){
        if(thread!=null){
            flag = true;
        }else{
            flag = true;
            thread = new Thread(new ThreadShow());
            thread.start();
        }

    }
    private Thread thread;

    /**
     * Runs on the looper of the thread that constructed the dialog, so searchDevices touches
     * receivers and views from there rather than from ThreadShow.
     */
    Handler handlertime = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // ThreadShow sends its first message at once and then sleeps 6000 ms, so clearing
                // flag here makes the loop exit after that sleep, unless searchList sets flag
                // again within those 6 seconds. One searchList call thus leads to a single
                // searchDevices.
                flag = false;
                searchDevices();
            }
        }
    };

    class ThreadShow implements Runnable {
        public void run() {
            while (flag) {
                try {
                    Message m = new Message();
                    m.what = 1;
                    handlertime.sendMessage(m);
                    // An interrupt from dismiss lands in the catch below; the loop then rechecks
                    // flag, which dismiss has already cleared, and ends.
                    Thread.sleep(6000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
