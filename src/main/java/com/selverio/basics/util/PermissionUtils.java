/*
 * Wraps runtime permission requests. requestPermissions splits the requested list into held and
 * missing permissions. When nothing is missing it reports the held ones directly; otherwise it
 * asks the system for the missing ones. The Activity must forward its onRequestPermissionsResult
 * to the static method here. That method merges the system's answers with the permissions
 * remembered in the static grantedBeforeRequest list, then clears it. Because that list is a
 * single static field, overlapping requests share and overwrite it.
 */
package com.selverio.basics.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selverio.android.common.util.ListUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 动态获取权限工具类
 */

public class PermissionUtils {

    /**
     * 前置被授权的权限
     */

    public static List<String> grantedBeforeRequest;

    public interface PermissionResultListener {
        void onGranted(String[] permissions);

        void onDenied(String[] permissions);
    }

    /**
     * Builds an Intent for this package's application-details settings screen, identified by a
     * package-scheme URI. The caller starts it.
     */
    public static Intent getAppSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    /**
     * 应在Activity内被实现 申请权限后回调
     */
    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                  @NonNull int[] grantResults, PermissionResultListener resultListener) {
        // grantResults and permissions are paired by index, and the loop runs over grantResults.
        // An empty result array therefore adds no system grants, only the remembered ones.
        List<String> deniedPermissions = new ArrayList<>();
        List<String> grantedPermissions = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            } else {
                deniedPermissions.add(permissions[i]);
            }
        }
        // Adds the permissions already held when the request was made, so onGranted lists the full
        // granted set, not only the newly granted ones.
        if (grantedBeforeRequest != null) {
            grantedPermissions.addAll(grantedBeforeRequest);
        }

        // Both callbacks always fire, possibly with empty arrays. resultListener is used without a
        // null check.
        resultListener.onGranted(grantedPermissions.toArray(new String[grantedPermissions.size()]));
        resultListener.onDenied(deniedPermissions.toArray(new String[deniedPermissions.size()]));

        // Cleared so that a later result with no preceding request does not report stale
        // permissions.
        grantedBeforeRequest = null;
    }

    /**
     * Returns at once for a null or empty list, as ListUtils.isEmpty judges it. Below API 23 (M)
     * runtime permissions do not exist, so every requested permission is reported granted without
     * checking.
     */
    public static void requestPermissions(Activity activity, int requestCode, List<String> perms, PermissionResultListener listener) {
        if (ListUtils.isEmpty(perms))
            return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (listener != null) {
                listener.onGranted(perms.toArray(new String[perms.size()]));
            }

            return;
        }

        List<String> needRequestPermissions = new ArrayList<>();
        List<String> hasGrantPermissions = new ArrayList<>();
        for (String perm : perms) {
            if (!hasPermission(activity, perm)) {
                needRequestPermissions.add(perm);
            } else {
                hasGrantPermissions.add(perm);
            }
        }
        // When everything is already held, only onGranted is called, synchronously; onDenied is
        // not. Otherwise the held permissions are stashed, and the result arrives later through
        // the Activity callback carrying requestCode.
        if (ListUtils.isEmpty(needRequestPermissions)) {
            if (listener != null && hasGrantPermissions.size() > 0) {
                listener.onGranted(hasGrantPermissions.toArray(new String[hasGrantPermissions.size()]));
            }

        } else {
            grantedBeforeRequest = new ArrayList<>(hasGrantPermissions);
            ActivityCompat.requestPermissions(activity, needRequestPermissions.toArray(new String[needRequestPermissions.size()]), requestCode);
        }
    }

    /**
     * Copies the array into a mutable list and delegates to the list overload.
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] perms, PermissionResultListener listener) {
        List<String> list = new ArrayList<>();
        list.addAll(Arrays.asList(perms));
        requestPermissions(activity, requestCode, list, listener);
    }

    /**
     * True only when ContextCompat reports PERMISSION_GRANTED for the activity.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(activity, permission)) {
            return true;
        }

        return false;
    }
}
