/*
 * Main screen that hosts home, message and "my" fragments behind a three-tab bar. On creation it
 * builds the fragments, binds views, and gives the tab layout the titles and icons. It also sends
 * the device's push registration ID to the server if a user is logged in, and checks for an app
 * update. A close event from EventBus finishes the screen. A login event dismisses the base class
 * dialog and registers the device again. Permission results go to the third fragment.
 */
package com.dallavan.cqjbzyy.pub.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.event.AccountLoginEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.event.FlagEvent;
import com.dallavan.baselib.util.AppUtil;
import com.dallavan.baselib.util.DeviceUtil;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.fragment.HomeFragment;
import com.dallavan.cqjbzyy.pub.fragment.MsgFragment;
import com.dallavan.cqjbzyy.pub.fragment.MyFragment;
import com.dallavan.cqjbzyy.pub.model.TabEntity;
import com.dallavan.update.UpdateChecker;
import com.dallavan.update.UpdateUtil;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/app/MainTabActivity")
public class MainTabActivity extends BaseActivity {

    @BindView(R.id.tabLayout)
    CommonTabLayout mTabLayout;

    /**
     * Index order must match the titles and both icon arrays; initTabs pairs them by index, and
     * permission forwarding relies on index 2.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    //未选中icon  
    private int[] unselectedIcons = {
            R.mipmap.app_icon_home_unselected,
            R.mipmap.app_icon_msg_unselected,
            R.mipmap.app_icon_my_unselected
    };
    //选中icon  
    private int[] selectedIcons = {
            R.mipmap.app_icon_home_selected,
            R.mipmap.app_icon_msg_selected,
            R.mipmap.app_icon_my_selected
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //添加Fragment  
        fragments.add(new HomeFragment());
        fragments.add(new MsgFragment());
        fragments.add(new MyFragment());

        // ButterKnife.bind must follow setContentView so that R.id.tabLayout exists when
        // MainTabActivity_ViewBinding looks it up.
        setContentView(R.layout.app_activity_main);
        ButterKnife.bind(this);

        initTabs();
        submitDevice();
        checkAppUpdate();
    }

    private void submitDevice() {
        // Skipped when logged out; onLoginSuccessEvent calls this again once a login succeeds.
        if (!UserPrefs.isLoggedIn())
            return;
        String jPushId = JPushInterface.getRegistrationID(getApplicationContext());
        new ApiRequest()
                .setUrl("auth/device")
                .addParam("channelId", jPushId)
                .addParam("deviceId", DeviceUtil.getDeviceId(context))
                .addParam("type", 2)
                .addParam("devicename", DeviceUtil.getDeviceName())
                .addParam("devicesysversion", DeviceUtil.getSysVersion())
                .setSuccessListener((message, data, extras) -> onSubmitSuccess(message, data, extras)
                )
                .setFailListener((errorNo, message) -> onSubmitFail(errorNo, message)
                )
                .post();
    }

    /**
     * Both outcomes are only logged; a failed registration is not retried here.
     */
    private static void onSubmitSuccess(String msg, String data, String extras) {
        LogUtil.log("submitDevice", "onSuccess: ");
    }

    private static void onSubmitFail(int errorNo, String strMsg) {
        LogUtil.log("submitDevice", "onFail: ");
    }

    private void initTabs() {
        String[] titles = {
                getResString(R.string.app_home),
                getResString(R.string.app_msg),
                getResString(R.string.app_my)
        };
        // The loop is bounded by titles, so each icon array needs at least three entries, or
        // indexing throws.
        for (int i = 0; i < titles.length; i++) {
            tabEntities.add(new TabEntity(titles[i], selectedIcons[i], unselectedIcons[i]));
        }
        // The tab layout shows the fragment at the selected index inside R.id.framelayout.
        mTabLayout.setTabData(tabEntities, this, R.id.framelayout, fragments);
    }

    private void checkAppUpdate() {
        UpdateChecker checker = new UpdateChecker(this);
        checker.checkUpdate(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every result is forwarded to index 2, the MyFragment instance, whatever the request
        // code.
        fragments.get(2).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back exits the whole app through AppUtil and is consumed; other keys return false
        // without reaching the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppUtil.exitApp(this);
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (BaseApplication.getInstance().ready) {
            UpdateUtil.reset(true);
        }
    }

    /**
     * Marked as an override, so the base class declares this subscriber and this version replaces
     * it.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActivityEvent(FlagEvent event) {
        if (event.getEnabled())
            finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(ClickEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(AccountLoginEvent event) {
        // messageDialog is inherited from BaseActivity and is null when no dialog has been
        // created.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        submitDevice();
    }
}
