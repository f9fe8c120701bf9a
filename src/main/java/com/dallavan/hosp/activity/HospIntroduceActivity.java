/*
 * Shows the hospital introduction page and handles special links from it. A doctor link opens the
 * doctor's home screen. A map link opens Baidu Map driving directions from the device's latest
 * location fix, after the user confirms. A phone link places a call after the user confirms and
 * the call permission is checked. Location updates come from the application's shared
 * LocationHelper between onStart and onStop. The last fix is stored in a field that the map flow
 * reads later. The call intent is also kept in a field, because the permission result can arrive
 * after the confirm step.
 */
package com.dallavan.hosp.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.dallavan.baselib.activity.common.WebActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.location.LocationHelper;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.hosp.R;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:医院简介
 */
@Route(path = "/hosp/HospIntroduceActivity")
public class HospIntroduceActivity extends WebActivity {

	/**
	 * Holds the last non-null fix from the listener. It stays null until the first callback, which
	 * isLocationReady treats as still locating. It is kept across onStop, so a later map request
	 * can reuse an earlier fix.
	 */
	private BDLocation location;

	private LocationHelper locationClient;
	/**
	 * Receives fixes while the activity is started. A null fix is ignored, so it never overwrites
	 * an earlier usable one.
	 */
	private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				HospIntroduceActivity.this.location = location;
				if (HospIntroduceActivity.this.location.getLongitude() != Double.MIN_VALUE) {
					LogUtil.log("TAG","");
				} else {
					LogUtil.log("TAG","");
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Listening begins on each onStart and is undone in onStop, so each visible period adds
		// and removes the listener once.
		startLocation();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// 关闭定位
		if (locationClient != null) {
			// This activity's listener is detached before the helper is stopped, because the
			// helper is the application-wide instance taken in startLocation.
			locationClient.removeListener(locationListener);
			locationClient.stop();
		}
	}

	/**
	 * Intercepts links from the page. Returning true consumes the link, and any unmatched link
	 * falls through to WebActivity's handling.
	 */
	@Override
	protected boolean shouldOverrideUri(Uri uri) {
		if (uri.toString().startsWith("app://doctor")) {
			String doctorCode = uri.getQueryParameter("doctorCode");
			String doctorName = uri.getQueryParameter("doctorName");
			String departmentCode = uri.getQueryParameter("departmentCode");
			String departmentName = uri.getQueryParameter("departmentName");
			// Only the code and name are copied from the query string. A missing parameter leaves
			// that field null in the parcelable passed on.
			DocVo docVo = new DocVo();
			docVo.doctorCode = doctorCode;
			docVo.doctorName = doctorName;
			DeptVo deptVo = new DeptVo();
			deptVo.departmentCode = departmentCode;
			deptVo.departmentName = departmentName;
			ARouter.getInstance().build("/appoint/DocHomeActivity")
					.withParcelable("docVo", docVo)
					.withParcelable("deptVo", deptVo)
					.navigation();
			return true;
		} else if (uri.toString().startsWith("app://map")) {
			// The coordinates stay as the page's raw strings and are pasted unchanged into the map
			// intent by launchBaiduMap.
			final String latitude = uri.getQueryParameter("latitude");
			final String longitude = uri.getQueryParameter("longitude");
			new MessageDialog.MessageDialogBuilder(context).setMessage("是否打开百度地图导航到医院？")
					.setNegativeButton("", (dialog, which) -> cancelMapDialog(dialog, which))
					.setPositiveButton("", (dialog, which) -> confirmMapNavigation(latitude, longitude, dialog, which)).create().show();
			return true;
		} else if (uri.toString().startsWith("")) {
			String uriString = uri.toString();
			final String phoneNumber = uriString.substring(6, uriString.length());
			// The intent is stored in a field so it can be started either directly from callPhone
			// or later from onRequestPermissionsResult after a grant.
			callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + phoneNumber));
			new MessageDialog.MessageDialogBuilder(context).setMessage("" + phoneNumber + "")
					.setNegativeButton("", (dialog, which) -> cancelCallDialog(dialog, which))
					.setPositiveButton("", (dialog, which) -> this.confirmCall(dialog, which)).create().show();
			return true;
		}
		return super.shouldOverrideUri(uri);
	}

	private void confirmCall(DialogInterface dialog, int which) {
		callPhone();
		dialog.dismiss();
	}

	private static void cancelCallDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private void confirmMapNavigation(String latitude, String longitude, DialogInterface dialog, int which) {
		dialog.dismiss();
		// Navigation needs the device's own position as the route origin. Without one, the dialog
		// just closes and isLocationReady shows a toast or the GPS prompt instead.
		if (isLocationReady()) {
			launchBaiduMap(latitude, longitude);
		}
	}

	private static void cancelMapDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private boolean isLocationReady() {
		if (location == null) {
			ToastUtil.show("请等待定位完成");
			return false;
		} else if (location.getLongitude() == Double.MIN_VALUE) {
			showOpenGpsDialog();
			return false;
		}
		return true;
	}

	private void showOpenGpsDialog() {
		new MessageDialog.MessageDialogBuilder(context)
				.setMessage("定位失败，无法导航，是否打开GPS完成定位？")
				.setPositiveButton("", (dialog, which) -> openLocationSettings(dialog, which))
				.setNegativeButton("", (dialog, which) -> cancelLocationDialog(dialog, which)).create().show();
	}

	private void openLocationSettings(DialogInterface dialog, int which) {
		dialog.dismiss();
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}

	private static void cancelLocationDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	private Intent callIntent;

	private void callPhone() {
		// Below API 23, permissions are granted at install time, so the call starts at once. From
		// API 23 on, the runtime grant is checked first.
		if (Build.VERSION.SDK_INT >= 23 && !hasPermission(Manifest.permission.CALL_PHONE)) {
			// The request code 123 must match the case handled in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 123);
		} else {
			startActivity(callIntent);
		}
	}

	private boolean hasPermission(String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 123:
				// An empty grantResults array, as delivered when the request is interrupted, is
				// handled as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivity(callIntent);
				} else {
					ToastUtil.showLong("拨打电话权限被拒绝，您可以在系统设置中开启");
				}
				break;
			default:
		}
	}

	/**
	 * Builds a driving route with the latest fix as origin and the page's coordinates as
	 * destination. For example, a fix of 30.5,114.3 and a page point of 30.6,114.4 give
	 * origin=latlng:30.5,114.3 and destination=latlng:30.6,114.4. It is reached only after
	 * isLocationReady returned true, so location is non-null here.
	 */
	private void launchBaiduMap(String latitude, String longitude) {
		if (isPackageInstalled("com.baidu.BaiduMap")) {
			try {
				startActivity(Intent
						.parseUri("intent://map/direction?" +
									"origin=latlng:" +
									location.getLatitude() +
									"," +
									location.getLongitude() +
									"|name:" +
									"我的位置" +
									"&destination=latlng:" +
									latitude +
									"," +
									longitude +
									"|name:" +
									"目的地" +
									"&mode=driving&" +
									"destination_region=" +
									getResources().getString(R.string.app_name) +
									"&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end"
								, 0));
			} catch (URISyntaxException e) {
				// A malformed URI is only printed, and no map opens.
				e.printStackTrace();
			}
		} else {
			ToastUtil.show("没有安装百度地图客户端");
		}
	}

	/**
	 * Collects the name of every installed package and checks whether the given name is among
	 * them. A null package list yields false.
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		List<String> pName = new ArrayList<>();
		if (null != pinfo) {
			for (int i = 0; i < pinfo.size(); i++) {
				pName.add(pinfo.get(i).packageName);
			}
		}
		return pName.contains(packageName);
	}


	private void startLocation() {
		// Uses the application-wide LocationHelper rather than creating a client for this
		// activity.
		locationClient = BaseApplication.getInstance().locationHelper;
		locationClient.addListener(locationListener);
		locationClient.start();
	}
}
