/*
 * Splash screen that fades its layout in over 1.5 seconds, then checks storage, phone-state and
 * location permissions before routing to the main tab screen. If any are missing, a dialog that
 * cannot be dismissed says which ones. Accepting it starts a chain that requests storage, then
 * phone state, then location. Each step moves on only from onRequestPermissionsResult after a
 * grant. Refusing the dialog or denying any request ends the screen through exitApp. Location
 * counts as held when either fine or coarse access is granted.
 */
package com.dallavan.cqjbzyy.pub.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.cqjbzyy.pub.R;
import com.umeng.analytics.MobclickAgent;

@Route(path = "/app/LoadingActivity")
public class LoadingActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; hasPermission and the dialog builder read it, so neither may run
     * before that assignment.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.app_activity_loading);
        context = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //日志收集
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // Turns off Umeng's automatic activity duration tracking for this screen.
        MobclickAgent.openActivityDurationTrack(false);
        //启动开场动画
        startSplashAnimation();
    }

    private void startSplashAnimation() {
        // The cast requires root_layout to be a LinearLayout; any other view type throws
        // ClassCastException.
        LinearLayout rootLayout = (LinearLayout) this.findViewById(R.id.root_layout);
        // 设置开场动画
        AlphaAnimation splashAnimation = new AlphaAnimation(0.1f, 1.0f);
        splashAnimation.setDuration(1500);
        rootLayout.startAnimation(splashAnimation);
        // The listener is attached right after startAnimation, which only schedules the animation
        // for the next draw, so onAnimationEnd still fires.
        splashAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Permissions are checked only after the fade ends, so neither the dialog nor the
                // navigation cuts the animation short.
                checkPermissions();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void checkPermissions() {
        // Storage and phone state are both required; for location, fine or coarse alone is enough.
        if (hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))) {
            goToMainTab();
        } else {
            MessageDialog.MessageDialogBuilder sdBuilder = new MessageDialog.MessageDialogBuilder(context);
            sdBuilder.setMessage(buildPermissionMessage());
            sdBuilder.setPositiveButton(getString(R.string.base_open),
                    (dialogInterface, i) -> onOpenSettingsClick(dialogInterface, i)
            );
            sdBuilder.setNegativeButton(getString(R.string.base_refuse),
                    (dialogInterface, i) -> onRefuseClick(dialogInterface, i)
            );
            // The dialog cannot be cancelled, so the user must pick a button; onKeyDown also skips
            // the default back handling.
            sdBuilder.setCancelable(false);
            sdBuilder.create().show();
        }
    }

    private void onOpenSettingsClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Starts the runtime request chain at the storage step rather than opening a settings
        // screen.
        requestStoragePermission();
    }

    private void onRefuseClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        exitApp();
    }

    /**
     * Each of the six tests fixes the exact state of all three groups, so at most one matches.
     * When all three are missing none matches and the generic message stays. Example: storage
     * granted, phone and location missing; only the last test holds, giving the phone-and-location
     * text.
     */
    private String buildPermissionMessage() {
        String message = getString(R.string.app_please_open_permission);
        if (!hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)))
            message = getString(R.string.app_please_open_sdcard_permission);
        if (!hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)))
            message = getString(R.string.app_please_open_phone_permission);
        if (hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))
            message = getString(R.string.app_please_open_location_permission);
        if (!hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                (hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) || hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)))
            message = getString(R.string.app_please_open_sdcard_and_phone_permission);
        if (hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                !hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))
            message = getString(R.string.app_please_open_sdcard_and_location_permission);
        if (hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                !hasPermission(android.Manifest.permission.READ_PHONE_STATE) &&
                !hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))
            message = getString(R.string.app_please_open_phone_and_location_permission);
        return message;
    }

    /**
     * Step one of the chain; request code 1 is matched in onRequestPermissionsResult, which moves
     * on to the phone step.
     */
    private void requestStoragePermission() {
        if (!hasPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        else
            requestPhonePermission();
    }

    private void requestPhonePermission() {
        if (!hasPermission(android.Manifest.permission.READ_PHONE_STATE))
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 2);
        else
            requestLocationPermission();
    }

    private void requestLocationPermission() {
        // Fine and coarse location are asked for together under code 3; a grant of either one is
        // accepted.
        if (!hasPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) && !hasPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION))
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 3);
        else
            goToMainTab();
    }

    private boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code is one step of the chain. A grant moves to the next step. A denial, or
        // empty results when the request was interrupted, shows a toast and exits.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                requestPhonePermission();
            else {
                ToastUtil.show(getString(R.string.app_please_open_sdcard_permission_in_setting));
                exitApp();
            }
        }

        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                requestLocationPermission();
            else {
                ToastUtil.show(getString(R.string.app_please_open_phone_permission_in_setting));
                exitApp();
            }
        }

        if (requestCode == 3) {
            // Two permissions were requested, so two results are needed. Example: fine denied and
            // coarse granted gives [-1, 0], which passes.
            if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED))
                goToMainTab();
            else {
                ToastUtil.show(getString(R.string.app_please_open_location_permission_in_setting));
                exitApp();
            }
        }
    }

    private void goToMainTab() {
        ARouter.getInstance()
                .build("/app/MainTabActivity")
                .navigation();
        // Finishing removes the splash from the back stack, so Back on the main screen does not
        // return here.
        finish();
    }

    /**
     * Reports to Umeng through onKillProcess and finishes this activity; the process itself is not
     * stopped here.
     */
    private void exitApp() {
        MobclickAgent.onKillProcess(context);
        finish();
    }

    /**
     * Never calls super, so the default key handling, including Back, never runs on the splash
     * screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
