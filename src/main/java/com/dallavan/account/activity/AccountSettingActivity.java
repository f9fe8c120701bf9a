/*
 * Shows the logged-in user's mobile number on the account settings screen and wires three rows.
 * The password and mobile rows open their screens through ARouter paths, and the account-apply row
 * only shows an in-development toast. onCreate inflates the layout before the views are looked up
 * and the listeners bound.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;

@Route(path = "/account/AccountSettingActivity")
public class AccountSettingActivity extends BaseActivity {

    private TextView mobileTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_setting);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setupToolbar("账号设置");

        mobileTv = (TextView) findViewById(R.id.mobile_tv);
        // getLoginUser's result is dereferenced without a check, so this line throws if no login
        // user has been saved.
        mobileTv.setText(UserPrefs.getLoginUser().mobile);
    }

    private void bindListeners() {
        // The three handlers receive the clicked view but never use it, so they are static and
        // touch no activity state.
        ClickUtil.setOnClickListener(findViewById(R.id.modify_pwd_layout),
                v -> openModifyPwd(v));
        ClickUtil.setOnClickListener(findViewById(R.id.modify_mobile_layout),
                v -> openModifyMobile(v));
        ClickUtil.setOnClickListener(findViewById(R.id.account_apply_layout),
                v -> showDevelopingToast(v));
    }

    private static void openModifyPwd(View v) {
        ARouter.getInstance()
                .build("/account/ModifyPwdActivity")
                .navigation();
    }

    private static void openModifyMobile(View v) {
        ARouter.getInstance()
                .build("/account/ModifyMobileActivity")
                .navigation();
    }

    private static void showDevelopingToast(View v) {
        ToastUtil.show("正在开发中...");
    }

}
