/*
 * Asks the server whether a newer version exists and, if it does, offers to download it.
 * checkUpdate posts the installed version code, the success listener parses the reply into
 * updateInfo, and the finish listener hides the loading indicator. A forced update offers only a
 * confirm button that starts ApkDownloadTask; an optional update starts BackgroundDownloadTask and
 * also offers cancel. Both confirm handlers set BaseApplication's ready flag to true after
 * starting the thread. The activity must be a BaseLoadingActivity, because the loading calls cast
 * it.
 */
package com.dallavan.update;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.util.AppUtil;
import com.dallavan.baselib.util.StringUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import java.io.File;

/**
 * 描述：版本监测，并且提供安装
 */
public class UpdateChecker {
    private RxAppCompatActivity activity;
    /**
     * Set by handleVersionResponse and read later by the dialog and the click handlers, so those
     * run only after a successful reply.
     */
    private UpdateInfoVo updateInfo;

    public UpdateChecker(RxAppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * 检查更新，如果有新版本会提示下载安装
     *
     * @param silent 为 true 时，没有新版本不提示【已是最新版】
     */
    public void checkUpdate(final boolean silent) {
        // Sends the version code as text; silent only changes what happens when no update is
        // found.
        new ApiRequest().setUrl("version")
                .addParam("appcode", "android_pub")
                .addParam("appversion", "" + AppUtil.getVersionCode(activity))
                .setSuccessListener((msg, json, extra) -> handleVersionResponse(silent, msg, json, extra))
                .setFailListener((code, message) -> showError(code, message))
                .setFinishListener(this::hideLoading)
                .post();
    }

    private void handleVersionResponse(boolean silent, String msg, String json, String extra) {
        updateInfo = JSON.parseObject(json, UpdateInfoVo.class);
        // A reply with no object, no download URL or no description counts as no update.
        if (updateInfo == null || TextUtils.isEmpty(updateInfo.appurl) || TextUtils.isEmpty(updateInfo.des)) {
            showLatestVersionDialog(silent);
        } else {
            showUpdateDialog();
        }
    }

    /**
     * Failures only toast the message; the code is not used.
     */
    private static void showError(int code, String message) {
        ToastUtil.show(message);
    }

    private void hideLoading() {
        ((BaseLoadingActivity) activity).dismissLoading();
    }

    private void showLatestVersionDialog(boolean silent) {
        // When silent, the no-update case shows nothing.
        if (!silent) {
            String message = "" + AppUtil.getVersionName(activity) + "," + "\n" + "已是最新版,无需更新!";
            new MessageDialog.MessageDialogBuilder(activity)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("", UpdateChecker::dismissDialog)
                    .create().show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showUpdateDialog() {
        StringBuilder sb = new StringBuilder();
        sb.append("").append(AppUtil.getVersionName(activity)).append("\n");
        sb.append("").append("\n");

        if (updateInfo.des != null) {
            sb.append(StringUtil.replace(updateInfo.des, "", "\n"))
                    .append("\n");
        }
        sb.append("");

        MessageDialog.MessageDialogBuilder dialogBuilder = new MessageDialog.MessageDialogBuilder(activity);
        dialogBuilder.setMessage(sb.toString());
        // The dialog cannot be cancelled, so for a forced update the confirm button is the only
        // way to close it.
        dialogBuilder.setCancelable(false);
        if (updateInfo.isForceUpdate()) {
            dialogBuilder.setPositiveButton("", this::onForceUpdateConfirm);
        } else {
            dialogBuilder.setPositiveButton("", this::onUpdateConfirm);
            dialogBuilder.setNegativeButton("", UpdateChecker::onUpdateCancel);
        }
        // Skipped when the activity is finishing, so a late reply shows no dialog on a closing
        // screen.
        if (!activity.isFinishing()) {
            dialogBuilder.create().show();
        }
    }

    private void onForceUpdateConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((BaseLoadingActivity) activity).showLoading();
        String fileName = apkFileName();
        ApkDownloadTask downloadTask = new ApkDownloadTask(activity, updateInfo.appurl, fileName);
        downloadTask.start();
        BaseApplication.getInstance().ready = true;
    }

    private void onUpdateConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((BaseLoadingActivity) activity).showLoading();
        String fileName = apkFileName();
        BackgroundDownloadTask downloadTask = new BackgroundDownloadTask(activity, updateInfo.appurl, fileName);
        downloadTask.start();
        BaseApplication.getInstance().ready = true;
    }

    private static void onUpdateCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private String apkFileName() {
        // getName keeps only the last path segment; for example, appversion "v/12" gives "12.apk",
        // and a null appversion gives "null.apk".
        return new File("" + updateInfo.appversion).getName() + ".apk";
    }

}
