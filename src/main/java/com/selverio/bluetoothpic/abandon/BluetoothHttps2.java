/*
 * Checks for a network, then asks BluetoothListReturns for nearby devices, with this object as the
 * listener. When the list returns, it picks the first device whose name contains the substring
 * tied to bluetoothType, saves its name and address, and runs an AsyncTask that registers the
 * address with the server. A successful reply with content opens a BluetoothConnectDialog. This
 * object is that dialog's OnBluetoothConnectBack, and it passes the dialog's JSON on to the
 * caller's OnBluetoothHttpsBack. Unsupported types and no-match lists send a code -1 JSON to that
 * same callback instead.
 */
package com.selverio.bluetoothpic.abandon;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.bluetoothpic.DeviceData;
import com.selverio.bluetoothpic.equipment.BluetoothConnectDialog;
import com.selverio.bluetoothpic.equipment.BluetoothListReturns;
import com.selverio.bluetoothpic.http.AppHttpClient;
import com.selverio.bluetoothpic.http.DallavanNameValuePair;
import com.selverio.bluetoothpic.http.HttpApi;
import com.selverio.bluetoothpic.http.model.LoginUser;
import com.selverio.bluetoothpic.http.model.PageList;
import com.selverio.bluetoothpic.http.utils.SystemUtils;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.ErrorJosn;

import java.util.List;

public class BluetoothHttps2 implements BluetoothConnectDialog.OnBluetoothConnectBack,BluetoothListReturns.OnBlueToothListBack {


	/**
	 * Receives every result as a JSON string, whether it is an error built here or data from the
	 * dialog.
	 */
	public interface OnBluetoothHttpsBack{
		void onBluetoothHttpsDataBack(String result);
	}
	
	/**
	 * Chooses which name substring is matched, and is sent to the server as dvtype.
	 */
	private int bluetoothType;
	
	/**
	 * Written on the main thread before the task starts; doInBackground later reads the address
	 * from its worker thread.
	 */
	private String connectedDeviceName,connectedDeviceAddress;
	private Context context;
	private BluetoothConnectDialog bluetoothConnectDialog;
	private OnBluetoothHttpsBack mcallback;
	/**
	 * Discovery starts inside the constructor, so the callback must be ready before construction;
	 * a null callback just suppresses results.
	 */
	public BluetoothHttps2(Context context,OnBluetoothHttpsBack mcallback,int bluetoothType){
		this.context = context;
		this.mcallback = mcallback;
		this.bluetoothType = bluetoothType;
		onCreate();
	}
	
    private boolean isNet(){
    	return SystemUtils.isNetworkAvailable(context) || SystemUtils.isWifiNetWork(context);
    }
	
	private void onDestroy(){
	}
	
	/**
	 * 在已找到的蓝牙设备中按类型查找设备名称，找到后提交设备信息
	 * @param result 找到的蓝牙设备
	 */
	@Override
	public void onBlueToothListBack(List<DeviceData> result) {
		bluetoothHttpTask bt = null;
		// The inner break leaves only the for loop, so the first match wins. For example, with
		// type 4 and devices "A" and "B 100B", "B 100B" is chosen.
		switch (bluetoothType) {
		case 3:	
			for (DeviceData data : result) {
				if (data.getName().contains("60NW")) {
					connectedDeviceName = data.getName();
					connectedDeviceAddress = data.getAddress();
					bt = new bluetoothHttpTask();
					break;
				}
			}
			break;
		case 4:
			for (DeviceData data : result) {
				if (data.getName().contains("100B")) {
					connectedDeviceName = data.getName();
					connectedDeviceAddress = data.getAddress();
					bt = new bluetoothHttpTask();
					break;
				}
			}
			break;
		case 10:
			for (DeviceData data : result) {
				if (data.getName().contains("Belter")) {
					connectedDeviceName = data.getName();
					connectedDeviceAddress = data.getAddress();
					bt = new bluetoothHttpTask();
					break;
				}
			}
			break;
		default:
			// Any other type, such as 5, gets code -1 and returns before any request is sent.
			if (mcallback != null){
				@SuppressWarnings({ "rawtypes", "unchecked" })
				BluetoothData bluetoothData = new BluetoothData();
				bluetoothData.setCode(-1);
				bluetoothData.setMessage("目前设备只有血氧丶身份证丶体重开发完毕！");
				mcallback.onBluetoothHttpsDataBack(new Gson().toJson(bluetoothData));
			}
			return;
		}
		// no matching device found
		if (bt == null) {
			// With no match the callback reports code -1 and no request is sent.
			if (mcallback != null){
				@SuppressWarnings({ "rawtypes", "unchecked" })
				BluetoothData bluetoothData = new BluetoothData();
				bluetoothData.setCode(-1);
				bluetoothData.setMessage("未找到匹配的蓝牙设备");
				mcallback.onBluetoothHttpsDataBack(new Gson().toJson(bluetoothData));
			}
			return;
		}
		// onPreExecute shows its toast first, then the request runs off the main thread.
		bt.execute();
	}

	@Override
	public void onBluetoothConnectDataBack(String json) {
		if (mcallback != null){
			mcallback.onBluetoothHttpsDataBack(json);
		}
	}

	/**
	 * Public, so each extra call starts another device lookup that reports back to this same
	 * object.
	 */
	public void onCreate() {
		if (isNet()){
			new BluetoothListReturns(context, this);
		}else {
			Toast.makeText(context, "请检查你的网络", Toast.LENGTH_LONG).show();
		}
	
	}
	
	
	/**
	 * A non-static inner class, so it reads connectedDeviceAddress and bluetoothType from the
	 * enclosing object when it runs.
	 */
	class bluetoothHttpTask extends AsyncTask<Void, Object, PageList<LoginUser>> {
		@Override
		protected PageList<LoginUser> doInBackground(Void... params) {
			PageList<LoginUser> page = new PageList<LoginUser>();
			page.setData(new LoginUser());
			HttpApi api = new HttpApi(new AppHttpClient());
			// The page holding an empty LoginUser is the template returnJson fills; bttype is
			// always "2" and dvtype is the type as text.
			PageList<LoginUser> pageList = (PageList<LoginUser>) api.returnJson(page, "ecard.sem.device.add",
					new DallavanNameValuePair("deviceaddress", connectedDeviceAddress),
					new DallavanNameValuePair("dvtype", bluetoothType + ""),
					new DallavanNameValuePair("bttype", "2")
				
					);
			return pageList;
		}

		@Override
		protected void onPostExecute(PageList<LoginUser> pagelist) {
			// 结果防空
			if (pagelist != null && pagelist.statue == 1) {
				// 没有返回错误 初始化蓝牙连接窗口
				if (pagelist.contentJson != null) {
					bluetoothConnectDialog = new BluetoothConnectDialog(context, BluetoothHttps2.this, bluetoothType, null);
					bluetoothConnectDialog.show();
				} else {
					Gson gson = new Gson();
					// If errorJson parses to null, nothing is shown at all.
					ErrorJosn error = gson.fromJson(pagelist.errorJson, new TypeToken<ErrorJosn>(){}.getType());
					if(error==null)
					{
						return;
					}
					Toast.makeText(context, error.getMsg() ,Toast.LENGTH_SHORT).show();
				}
			} else {
				// Covers both a null result and any statue other than 1.
				Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		protected void onPreExecute() {
			Toast.makeText(context, "正在进行网络请求,请稍后", Toast.LENGTH_SHORT).show();
			
		}
	}
}
