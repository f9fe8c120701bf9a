/*
 * Wraps runtime permission requests for one activity. with, addRequestCode and permissions
 * configure a request; request then either reports an immediate grant or asks the system through
 * ActivityCompat. The system's answer arrives at the activity's own onRequestPermissionsResult,
 * which must pass it to the static onRequestPermissionsResult here for the PermissionCallback
 * methods to run. checkDeniedPermissionsNeverAskAgain can send the user to the app settings page.
 */
package com.selverio.healthy.utils.premission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：请求、判断，结果交给实现了 PermissionCallback 的界面
 */
public class EasyPermission {

	public interface PermissionCallback {
		void onEasyPermissionGranted(int requestCode, String... perms);

		void onEasyPermissionDenied(int requestCode, String... perms);
	}

	private final Activity activity;
	/**
	 * The request code defaults to 0 and the permission list to empty when the setters are not
	 * called; an empty list counts as all granted.
	 */
	private int requestCode;
	private String[] permissions = new String[0];

	private EasyPermission(Activity activity) {
		this.activity = activity;
	}

	public static EasyPermission with(Activity activity) {
		return new EasyPermission(activity);
	}

	public EasyPermission addRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public EasyPermission permissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	/**
	 * 都已授予时直接回调 onEasyPermissionGranted，否则向系统请求
	 */
	public void request() {
		if (hasPermissions(activity, permissions)) {
			// An activity that is not a PermissionCallback gets no notice of the immediate grant.
			if (activity instanceof PermissionCallback) {
				((PermissionCallback) activity).onEasyPermissionGranted(requestCode, permissions);
			}
			return;
		}
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	public static boolean hasPermissions(Context context, String... perms) {
		for (String perm : perms) {
			// Stops at the first missing permission; an empty list returns true.
			if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 系统的请求结果：全部授予回调 granted，否则回调 denied（带被拒的权限）
	 */
	public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions, int[] grantResults) {
		List<String> denied = new ArrayList<String>();
		for (int i = 0; i < permissions.length; i++) {
			// A permission without a matching grant entry counts as denied.
			if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
			}
		}
		if (!(host instanceof PermissionCallback)) {
			return;
		}
		PermissionCallback callback = (PermissionCallback) host;
		if (denied.isEmpty()) {
			callback.onEasyPermissionGranted(requestCode, permissions);
		} else {
			// Only the refused permissions go to onEasyPermissionDenied, while a full grant passes
			// the original array.
			callback.onEasyPermissionDenied(requestCode, denied.toArray(new String[denied.size()]));
		}
	}

	/**
	 * 有权限被拒且不再询问时，提示去设置里打开（确定进设置，取消交给 cancelListener），返回 true；否则 false
	 */
	public static boolean checkDeniedPermissionsNeverAskAgain(final Activity activity, String message, int okRes,
			int cancelRes, DialogInterface.OnClickListener cancelListener, String... perms) {
		for (String perm : perms) {
			// Matches a permission that is not granted and for which the system reports no
			// rationale to show. Only the first such permission triggers the dialog.
			if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
					&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
				new AlertDialog.Builder(activity).setMessage(message)
						.setPositiveButton(okRes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Opens this app's details screen in system settings through a
								// package URI built from the package name.
								activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
										Uri.fromParts("package", activity.getPackageName(), null)));
							}
						})
						.setNegativeButton(cancelRes, cancelListener).show();
				return true;
			}
		}
		return false;
	}
}
