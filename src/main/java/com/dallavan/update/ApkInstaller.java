/*
 * Opens the system package installer for a downloaded APK, then ends the app's own process.
 * install builds a view intent for the file, using a FileProvider content URI on API 24 and above
 * and a file URI below that. It then calls exitApp, after a one-second sleep on API 26 and above.
 */
package com.dallavan.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.arouter.IAppService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 安装Apk
 */
public class ApkInstaller {
    /**
     * Created lazily by the first getInstance call; it holds no state.
     */
    private static ApkInstaller instance;

    private ApkInstaller() {
    }

    public static ApkInstaller getInstance() {
        if (instance == null) {
            instance = new ApkInstaller();
        }
        return instance;
    }

    public void install(Activity activity, File file) {
        // A null file returns without starting anything or exiting.
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            // The FileProvider authority is the application id from the app service plus
            // ".provider", so the manifest must declare a provider with exactly that authority.
            String authority = ARouter.getInstance().navigation(IAppService.class).getApplicationId();
            uri = FileProvider.getUriForFile(activity, authority + ".provider", file);
            activity.grantUriPermission(authority, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new Thread(() -> exitAfterDelay(activity)).run();
        } else {
            exitApp(activity);
        }
    }

    private void exitAfterDelay(Activity activity) {
        SystemClock.sleep(1000);
        exitApp(activity);
    }

    private void exitApp(Activity activity) {
        // Lets the analytics agent save its session before the process is killed.
        MobclickAgent.onKillProcess(activity);
        android.os.Process.killProcess(android.os.Process.myPid());
        if (activity != null) {
            activity.finish();
        }
    }
}
