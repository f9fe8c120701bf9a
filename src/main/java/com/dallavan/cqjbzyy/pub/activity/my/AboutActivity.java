/*
 * Shows the app version and two service hotline numbers, and lets the user call either one.
 * Tapping a number builds an ACTION_CALL intent from the zone number plus that phone number,
 * stores it in callIntent, and opens a confirmation dialog. Confirming runs makeCall, which on
 * Android 6.0 and later first requests CALL_PHONE if it is not granted. The call then starts from
 * onRequestPermissionsResult, or a long toast explains the denial. callIntent is the state shared
 * across these steps, so it must be set by a tap before makeCall or the permission result reads
 * it.
 */
package com.dallavan.cqjbzyy.pub.activity.my;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.AppUtil;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.cqjbzyy.pub.R;

@Route(path = "/app/AboutActivity")
public class AboutActivity extends BaseActivity {

    private TextView phone01Tv, phone02Tv;
    /**
     * Set on each tap and read later, after the dialog and possibly after the permission result,
     * so the number tapped last is the one dialled.
     */
    private Intent callIntent; //拨打电话请求的intent

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_about);
        initViews();
        initListeners();
    }

    private void initViews() {
        setupToolbar("");
        // 版本号
        ((TextView)findViewById(R.id.version_tv)).setText(AppUtil.getVersionName(context));
        // 服务热线
        TextView zoneNumberTv = (TextView) findViewById(R.id.zone_number_tv);
        phone01Tv = (TextView) findViewById(R.id.phone_01_tv);
        phone02Tv = (TextView) findViewById(R.id.phone_02_tv);
        // The call handlers read the same string resources, so the number displayed and the number
        // dialled match.
        zoneNumberTv.setText(R.string.zone_number);
        phone01Tv.setText(R.string.phone_number_01);
        phone02Tv.setText(R.string.phone_number_02);
    }

    /**
     * Each hotline's text view starts the call flow for its own number.
     */
    private void initListeners() {
        // 号码一 拨打电话
        ClickUtil.setOnClickListener(phone01Tv, v -> callPhone01(v));
        // 号码二 拨打电话
        ClickUtil.setOnClickListener(phone02Tv, v -> callPhone02(v));
    }

    /**
     * 号码一 拨打电话
     */
    private void callPhone01(View v) {
        // The dial string joins the zone and phone numbers with no separator. The dialog text puts
        // "-" between them, so zone 010 and number 5551234 are dialled as 0105551234 and shown as
        // 010-5551234.
        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + getResString(R.string.zone_number) + getResString(R.string.phone_number_01)));
        showCallDialog(getResString(R.string.zone_number) + "-" + getResString(R.string.phone_number_01));
    }
    /**
     * 号码二 拨打电话
     */
    private void callPhone02(View v) {
        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("" + getResString(R.string.zone_number) + getResString(R.string.phone_number_02)));
        showCallDialog(getResString(R.string.zone_number) + "-" + getResString(R.string.phone_number_02));
    }
    /**
     * 拨打电话提示框
     */
    private void showCallDialog(String phoneNumber) {
        // The negative button only dismisses the dialog; the positive button calls and then
        // dismisses.
        new MessageDialog.MessageDialogBuilder(context)
                .setMessage("" + phoneNumber + "")
                .setNegativeButton("", (dialog1, which) -> onCancelClick(dialog1, which))
                .setPositiveButton("", (dialog1, which) -> onCallConfirm(dialog1, which))
                .create().show();
    }

    private static void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /** 拨打电话 */
    private void onCallConfirm(DialogInterface dialog, int which) {
        // When permission is still needed, this only shows the system request, and the call starts
        // later from onRequestPermissionsResult using the stored callIntent.
        makeCall();
        dialog.dismiss();
    }

    /**
     * 拨打电话
     */
    private void makeCall() {
        // Runtime permission requests exist only from API 23 (M); on older versions the manifest
        // grant applies, so the call starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, REQUEST_CODE);
            } else {
                startActivity(callIntent);
            }
        } else {
            startActivity(callIntent);
        }
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Ties the permission request in makeCall to its result; onRequestPermissionsResult matches
     * only this code.
     */
    private static final int REQUEST_CODE = 123;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // Only the first result is checked because only CALL_PHONE is requested; an empty
            // result array, which happens when the request is interrupted, is treated as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startActivity(callIntent);
            } else {
                ToastUtil.showLong("拨打电话权限被拒绝，您可以在系统设置中开启");
            }
        }
    }
}
