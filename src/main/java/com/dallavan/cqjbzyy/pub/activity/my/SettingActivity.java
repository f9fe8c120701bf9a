/*
 * Settings screen offering account settings, a message-reminder switch, feedback and logout. Views
 * are bound by ButterKnife in onCreate before initViews reads them. The reminder value lives in
 * settings, seeded from UserPrefs. A tap flips it and posts it as JSON to "auth/appnotice/set",
 * and only on success does refreshRemindIcon update the icon and UserPrefs; on failure the value
 * saved in remindState is put back. Logout asks for confirmation, calls "auth/ainfo/logout" and
 * clears the local session once that request finishes.
 */
package com.dallavan.cqjbzyy.pub.activity.my;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.model.RemindSetting;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/app/SettingActivity")
public class SettingActivity extends BaseActivity {
    /**
     * Each endpoint gets its own ApiRequest, created on first use, reused after that and cancelled
     * in onDestroy.
     */
    private ApiRequest logoutRequest;
    private ApiRequest infoRequest;
    private ApiRequest setNoticeRequest;

    /**
     * Holds both the value sent to the server and the value the icon shows: remind 1 means on, 0
     * means off.
     */
    private RemindSetting settings = new RemindSetting();
    /**
     * The reminder value from before the last toggle, restored if saving fails.
     */
    private int remindState = 0;
    @BindView(R.id.account_setting_layout)
    LinearLayout mAccountSettingLayout;
    @BindView(R.id.suggest_layout)
    LinearLayout mSuggestLayout;
    @BindView(R.id.exit_tv)
    TextView mExitTv;
    @BindView(R.id.remind_iv)
    ImageView mRemindIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_setting);
        // Must run after setContentView and before initViews, which reads the bound fields.
        ButterKnife.bind(this);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.app_system_setting));
        // The logout button is visible only while a user is logged in.
        mExitTv.setVisibility(UserPrefs.isLoggedIn() ? View.VISIBLE : View.GONE);
        // Seeded from the stored preference; refreshRemindIcon writes the same value back, so
        // opening the screen leaves the preference unchanged.
        settings.setRemind(UserPrefs.isRemindMsg() ? 1 : 0);
        refreshRemindIcon();
    }

    /**
     * 绑定监听器
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        //账号设置
        RxView.clicks(mAccountSettingLayout)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .flatMap(ignored -> checkLogin(ignored))
                .subscribe(isOk -> {
                    // Only the first click in each one-second window passes the throttle. A click
                    // navigates only when checkLogin emits, and the returned subscriptions are not
                    // kept, which is why CheckResult is suppressed.
                    gotoAccountSetting(isOk);
                });
        Log.d("99999", "LocalData.isRemindMsg():===" + UserPrefs.isRemindMsg());
        //消息提醒开关
        mRemindIv.setOnClickListener(v -> toggleRemind(v));
        //意见建议
        ClickUtil.setOnClickListener(mSuggestLayout, v -> onSuggestClick(v));
        //退出登录
        RxView.clicks(mExitTv)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(ignored -> showLogoutDialog(ignored));
    }

    /**
     * Adapts ensureLogin to flatMap's function shape; the click value is not used.
     */
    private ObservableSource<Boolean> checkLogin(Object ignored) throws Exception {
        return ensureLogin();
    }
    //账号相关界面
    private static void gotoAccountSetting(Boolean isOk) throws Exception {
        // isOk is always true here, because ensureLogin emits only true or nothing.
        ARouter.getInstance().build("/account/AccountSettingActivity").navigation();
    }

    /**
     * The value is flipped before the request. For example, with remind at 1, remindState becomes
     * 1 and 0 is sent. On success the icon turns off and the preference is stored as false; on
     * failure remind goes back to 1 and the icon was never changed.
     */
    private void toggleRemind(View v) {
        remindState = settings.getRemind();
        if (settings.getRemind() == 1) {
            settings.setRemind(0);
        } else {
            settings.setRemind(1);
        }
        saveRemindSetting();
    }

    private static void onSuggestClick(View v) {
        ToastUtil.show("");
    }
    /** 退出登录 */
    private void showLogoutDialog(Object ignored) throws Exception {
        // setCancelable(false) means the dialog closes only through its two buttons.
        new MessageDialog.MessageDialogBuilder(context)
                .setMessage(getResString(R.string.app_log_out_confirm))
                .setCancelable(false)
                .setPositiveButton(getResString(R.string.base_confirm), (dialog1, which) -> onLogoutConfirm(dialog1, which))
                .setNegativeButton(getResString(R.string.base_cancel), (dialog1, which) -> onLogoutCancel(dialog1, which))
                .create().show();
    }

    private void onLogoutConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The dialog is dismissed first; the request then shows its own loading message.
        requestLogout();
    }

    private static void onLogoutCancel(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * 刷新消息提醒图标
     */
    private void refreshRemindIcon() {
        // This also persists the preference, so UserPrefs changes only here: at startup with the
        // same value and after a successful save.
        if (settings.getRemind() == 1) {
            mRemindIv.setImageResource(R.drawable.app_btn_on);
            UserPrefs.setRemindMsg(true);
        } else {
            mRemindIv.setImageResource(R.drawable.app_btn_off);
            UserPrefs.setRemindMsg(false);
        }
    }

    /**
     * 判断是否已登录，未登录时弹出登录界面
     *
     * @return 是否已登录
     */
    private ObservableSource<Boolean> ensureLogin() {
        // When logged out, it shows a toast, opens the login screen and returns an empty
        // observable, so the click subscriber gets no item.
        if (!UserPrefs.isLoggedIn()) {
            ToastUtil.show(getResString(R.string.base_login_please));
            ARouter.getInstance().build("/account/LoginActivity").navigation();
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * 调用退出登录的接口
     */
    private void requestLogout() {
        showLoadingMessage("正在退出登录...");
        if (null == logoutRequest) {
            logoutRequest = new ApiRequest();
        }
        // Only a finish listener is set, so onLogoutSuccess runs when the request ends whether it
        // succeeded or failed, and the local session is cleared either way.
        logoutRequest.setUrl("auth/ainfo/logout")
                .setFinishListener(() -> onLogoutSuccess()).post();
    }

    /** 退出登录请求结束，清除本地登录信息 */
    private void onLogoutSuccess() {
        dismissLoading();
        mExitTv.setVisibility(View.GONE);
        // Clears the local session, posts a ClickEvent on EventBus, opens the login screen and
        // closes this one.
        UserPrefs.clearSession();
        // 发出退出登录的消息
        EventBus.getDefault().post(new ClickEvent());
        ARouter.getInstance().build("/account/LoginActivity").navigation();
        finish();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(logoutRequest);
        RequestUtils.cancelRequest(infoRequest);
        RequestUtils.cancelRequest(setNoticeRequest);
    }

    /**
     * 请求服务器保存消息提醒设置
     */
    private void saveRemindSetting() {
        showLoading();
        if (null == setNoticeRequest) {
            setNoticeRequest = new ApiRequest();
        }
        // uid comes from the logged-in user; text is the whole settings object serialized by
        // fastjson.
        setNoticeRequest.setUrl("auth/appnotice/set")
                .addParam("uid", UserPrefs.getLoginUser().id)
                .addParam("text", JSON.toJSONString(settings))
                .setSuccessListener((msg, data, extras) -> onSaveSuccess(msg, data, extras))
                .setFailListener((code, msg) -> onSaveError(code, msg))
                .setFinishListener(() -> onSaveFinished())
                .post();
    }

    private void onSaveSuccess(String msg, String data, String extras) {
        // Only a successful save updates the icon and the stored preference to match the new
        // value.
        refreshRemindIcon();
    }

    private void onSaveError(int code, String msg) {
        // Puts back the value from before the toggle; the icon and preference need no change
        // because refreshRemindIcon did not run.
        settings.setRemind(remindState);
    }

    private void onSaveFinished() {
        // Runs after success or failure and hides the loading shown in saveRemindSetting.
        dismissLoading();
    }
}
