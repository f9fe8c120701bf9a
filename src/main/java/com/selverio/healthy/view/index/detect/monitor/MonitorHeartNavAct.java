/*
 * Entry screen for the camera heart-rate measurement. The go button requests the camera
 * permission; a grant opens MonitorHeartAct for a result, passing this screen's extras, and a
 * denial offers the app settings page. Returning from settings (request 1111) asks again, and a
 * successful measurement (request 100) finishes this screen with RESULT_OK.
 */
package com.selverio.healthy.view.index.detect.monitor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.aijk.jkjc.R;
import com.selverio.android.common.widget.DialogUtils;
import com.selverio.basics.util.PermissionUtils;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.view.base.BaseActivity2;

/**
 * 心率检测
 */
public class MonitorHeartNavAct extends BaseActivity2 implements PermissionUtils.PermissionResultListener {

    @Override
    public void onGranted(String[] permissions) {
        Bundle bundle = getIntent().getExtras();
        // Forwards this screen's extras and waits for the result under request code 100.
        JKJCIntentHelper.openClassForResult(context, MonitorHeartAct.class, 100, bundle);
    }

    @Override
    public void onDenied(String[] permissions) {
        // Only a denied camera permission shows the dialog; confirming opens the app's settings
        // page under request code 1111.
        for (String p : permissions) {
            if (p.equals(Manifest.permission.CAMERA))
                DialogUtils.showMessageDialog(context,
                        "该功能需要摄像头进行数据采集,请在设置中开启摄像头权限", new DialogUtils.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                startActivityForResult(PermissionUtils.getAppSettingsIntent(context), 1111);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
        }
    }

    void requestCameraPermission() {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA

        };
        // The outcome arrives in onRequestPermissionsResult, which passes it to PermissionUtils
        // with this listener.
        PermissionUtils.requestPermissions(this, 1111, permissions, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful measurement closes this screen too, passing RESULT_OK to its own caller.
        if (resultCode == RESULT_OK && requestCode == 100) {
            asBaseActivity().setResult(Activity.RESULT_OK);
            asBaseActivity().finish();
        }

        // Coming back from the settings page asks again, so a newly granted permission leads
        // straight to the measurement.
        if(requestCode == 1111){
            requestCameraPermission();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_act_monitor_heart_nav);
        createBackButton();
        setTitle("手机测量");

        findViewCached(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCameraPermission();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


}
