/*
 * Collects phone, network, SIM and app details for the current device. The constructor fetches the
 * TelephonyManager from the given Context, and most getters forward to it. Model, brand and OS
 * version come from Build, and version data comes from the PackageManager. print calls the getters
 * in turn and joins their results into a readable multi-line report.
 */
package com.selverio.healthy.bean;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * <pre>
 * 描述：
 *  检测手机信息
 * </pre>
 */
public class MobileInfo {
	protected Context context;
	private TelephonyManager teleManager;
	public MobileInfo(Context context){
		this.context = context;
		// Fetched once here; every telephony getter below reads from this one instance.
		this.teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	/**
	 * Static, so it needs no Context; it returns the same value as getMobileModel.
	 */
	public static String getDeviceName(){
		return android.os.Build.MODEL;
	}
	public String getAndroidVersion(){
		return android.os.Build.VERSION.RELEASE;
	}
	public int getDataActivity(){
		return teleManager.getDataActivity();
	}
	public int getDataState(){
		return teleManager.getDataState();
	}
	public String getDeviceId(){
		return teleManager.getDeviceId();
	}
	public String getLine1Number(){
		return teleManager.getLine1Number();
	}
	public String getMobileBrand(){
		return android.os.Build.BRAND;
	}
	public String getMobileModel(){
		return android.os.Build.MODEL;
	}
	public String getMobileResolution(){
	    DisplayMetrics dm = new DisplayMetrics();
	    ((Activity)this.context).getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm); 
	    int screenHeight = dm.heightPixels ;
	    int screenWidth = dm.widthPixels ;
	    // Width comes first, so a 1080 by 1920 display gives 1080*1920.
	    return screenWidth+"*"+screenHeight;
	}
	public String getNetworkCountryIso(){
		// Of the telephony getters, only this one catches failures: an exception prints its trace
		// and the empty string is returned.
		String is = "";
		try{
			is = teleManager.getNetworkCountryIso();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return is;
	}
	public String getNetworkOperator(){
		return teleManager.getNetworkOperator();
	}
	public String getNetworkOperatorName(){
		return teleManager.getNetworkOperatorName();
	}
	public int getNetworkType(){
		return teleManager.getNetworkType();
	}
	public String getPackageName(){
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
			return info.packageName;
		}
		catch (Exception e) {
			// If the package lookup fails, this falls back to the name the Context reports
			// directly.
			return context.getPackageName();
		}
	}
	public String getPhoneType(){
		// Maps the platform phone type to a label; PHONE_TYPE_NONE gives the unknown label and any
		// unlisted value gives the other label.
		switch(teleManager.getPhoneType()){
		case TelephonyManager.PHONE_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.PHONE_TYPE_GSM:
			return "GSM";
		case TelephonyManager.PHONE_TYPE_NONE:
			return "未知";
		case TelephonyManager.PHONE_TYPE_SIP:
			return "SIP";
		default:
			return "其他";
		}
	}
	public String getSimCountryIso(){
		return teleManager.getSimCountryIso();
	}
	public String getSimOperator(){
		return teleManager.getSimOperator();
	}
	public String getSimOperatorName(){
		return teleManager.getSimOperatorName();
	}
	public String getSimSerialNumber(){
		return teleManager.getSimSerialNumber();
	}
	public int getSimState(){
		return teleManager.getSimState();
	}
	public String getSubscriberId(){
		return teleManager.getSubscriberId();
	}
	public int getVersionCode(){
		// Defaults to 1 when the package lookup fails; the exception is swallowed.
		int versionCode = 1;
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
			versionCode = info.versionCode;
		}
		catch (Exception e) {
			
		}
		return versionCode;
	}
	public String getVersionName(){
		// Same pattern as getVersionCode, with a default of 1.0.
		String versionName = "1.0";
		try {
			PackageManager manager = this.context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.context.getPackageName(), 0);
			versionName = info.versionName;
		}
		catch (Exception e) {
			
		}
		return versionName;
	}
	public boolean isNetworkRoaming(){
		return teleManager.isNetworkRoaming();
	}
	/**
	 * Builds the report with \r\n between entries; for each state, the matching switch appends a
	 * fixed label, and a default label covers unlisted values.
	 */
	public String print(){
		StringBuilder sb = new StringBuilder();
		switch(this.getDataActivity()){
		case TelephonyManager.DATA_ACTIVITY_IN:
			sb.append("DataActivity=数据连接状态：活动，正在接受数据");
			break;
		case TelephonyManager.DATA_ACTIVITY_OUT:
			sb.append("DataActivity=数据连接状态：活动，正在发送数据");
			break;
		case TelephonyManager.DATA_ACTIVITY_INOUT:
			sb.append("DataActivity=数据连接状态：活动，正在接受和发送数据");
			break;
		case TelephonyManager.DATA_ACTIVITY_NONE:
			sb.append("DataActivity=数据连接状态：活动，但无数据发送和接受");
			break;
		default:
			sb.append("DataActivity=数据连接状态：未知");
		}
		switch(this.getDataState()){
		case TelephonyManager.DATA_CONNECTED:
			sb.append("\r\nDataState=数据连接状态：已连接");
			break;
		case TelephonyManager.DATA_CONNECTING:
			sb.append("\r\nDataState=数据连接状态：正在连接");
			break;
		case TelephonyManager.DATA_DISCONNECTED:
			sb.append("\r\nDataState=数据连接状态：断开");
			break;
		case TelephonyManager.DATA_SUSPENDED:
			sb.append("\r\nDataState=数据连接状态：暂停");
			break;
		default:
			sb.append("\r\nDataState=数据连接状态：未知");
		}
		switch(this.getNetworkType()){
		case TelephonyManager.NETWORK_TYPE_CDMA:
			sb.append("\r\nNetworkType=网络类型为CDMA");
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			sb.append("\r\nNetworkType=网络类型为EDGE");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			sb.append("\r\nNetworkType=网络类型为EVDO0");
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			sb.append("\r\nNetworkType=网络类型为EVDOA");
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			sb.append("\r\nNetworkType=网络类型为GPRS");
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			sb.append("\r\nNetworkType=网络类型为HSDPA");
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			sb.append("\r\nNetworkType=网络类型为HSPA");
			break;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			sb.append("\r\nNetworkType=网络类型为HSUPA");
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			sb.append("\r\nNetworkType=网络类型为UMTS");
			break;
		// Only the listed older network types are named; others, such as LTE, print as unknown.
		default:
			sb.append("\r\nNetworkType=未知");
			break;
		}
		sb.append("\r\nPhoneType="+this.getPhoneType());
		switch(this.getSimState()){
		case TelephonyManager.SIM_STATE_ABSENT:
			sb.append("\r\nSimState=SIM卡未找到");
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			sb.append("\r\nSimState=SIM卡网络被锁定，需要Network PIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			sb.append("\r\nSimState=SIM卡PIN被锁定，需要User PIN解锁");
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			sb.append("\r\nSimState=SIM卡PUK被锁定，需要User PUK解锁");
			break;
		case TelephonyManager.SIM_STATE_READY:
			sb.append("\r\nSimState=SIM卡可用");
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			sb.append("\r\nSimState=SIM卡未知");
			break;
		default:
			sb.append("\r\nSimState=SIM卡状态未知");
			break;
		}
		// These lines call the telephony getters directly, so an exception from any of them
		// propagates out of print; only the network country ISO call is guarded.
		sb.append("\r\nSimCountryIso="+this.getSimCountryIso())
		.append("\r\nNetworkCountryIso="+this.getNetworkCountryIso())
		.append("\r\nSimOperator="+this.getSimOperator()+",SimOperatorName="+this.getSimOperatorName())
		.append("\r\nNetworkOperator="+this.getNetworkOperator()+",NetworkOperatorName="+this.getNetworkOperatorName())
		.append("\r\nSubscriberId="+this.getSubscriberId())
		.append("\r\nDeviceId="+this.getDeviceId())
		.append("\r\nSimSerialNumber="+this.getSimSerialNumber())
		.append("\r\nLine1Number="+this.getLine1Number())
		.append("\r\nIsNetworkRoaming="+(this.isNetworkRoaming()?"true":"false"));
		return sb.toString();
	}
}
