/*
 * Drives phone-number registration followed by an automatic login. The listeners bound in onCreate
 * feed three flows. The code button validates the number and posts a code request. The register
 * button validates the whole form and posts the registration, and a registration reply that parses
 * to a non-null user triggers a login with the same mobile and password. The three ApiRequest
 * fields are created on first use, reused for later taps and cancelled in onDestroy. A successful
 * login stores the user in UserPrefs, posts session and login events and closes the screen.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.R;
import com.dallavan.account.event.AccountLoginEvent;
import com.dallavan.account.event.AccountSessionEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.util.VerifyCodeCountDown;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册
 */
@Route(path = "/account/RegisterActivity")
public class RegisterActivity extends BaseActivity {

    private EditText mobileEdt;
    private ImageView clearIv;
    private EditText verifyCodeEdt;
    private RoundTextView getCodeTv;
    private EditText pwdEdt;
    /**
     * Its tag holds a Boolean that means the password is currently shown; confirmPwdShowIv uses
     * the same pattern for the confirmation field.
     */
    private ImageView pwdShowIv;
    private EditText confirmPwdEdt;
    private ImageView confirmPwdShowIv;

    /**
     * Each request is built on first use and kept, so repeated taps reuse one object and onDestroy
     * can cancel it.
     */
    private ApiRequest sendCodeRequest;
    private ApiRequest registerRequest;
    private ApiRequest loginRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_register);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setupToolbar(getResources().getString(R.string.account_register));
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        clearIv = (ImageView) findViewById(R.id.clear_iv);
        verifyCodeEdt = (EditText) findViewById(R.id.verify_code_edt);
        getCodeTv = (RoundTextView) findViewById(R.id.get_code_tv);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
        pwdShowIv = (ImageView) findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = (EditText) findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = (ImageView) findViewById(R.id.confirm_pwd_show_iv);
        // The toggle handlers unbox these tags, so they must be set before any click; false
        // matches the hidden state the handlers assume at first.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }

    /**
     * For both buttons, throttleFirst keeps only the first click in each one-second window, and
     * flatMap runs a validator. A failed check returns Observable.empty(), so the subscriber never
     * fires, while Observable.just(true) lets the request go out. Text changes from the mobile
     * field drive the clear icon.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // 手机号输入框变化
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(this::updateClearVisibility);
        // 清除按钮点击
        clearIv.setOnClickListener(this::onClearClick);
        // 密码输入框可见性切换
        pwdShowIv.setOnClickListener(this::onPwdToggleClick);
        // 确认密码输入框可见性切换
        confirmPwdShowIv.setOnClickListener(this::onConfirmPwdToggleClick);
        // 获取验证码按钮
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::checkMobileForCode)
                .compose(bindToLifecycle())
                .subscribe(this::onCodeMobileChecked);
        // 注册按钮
        RxView.clicks(findViewById(R.id.register_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(this::checkRegisterForm)
                .compose(bindToLifecycle())
                .subscribe(this::onRegisterFormChecked);
        // 用户协议点击
        ClickUtil.setOnClickListener(findViewById(R.id.protocal_tv), RegisterActivity::openProtocol);
    }

    /**
     * Shows the clear icon only while the mobile field has text; clearing through onClearClick
     * fires a text change that hides it again.
     */
    private void updateClearVisibility(String s) throws Exception {
        clearIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    private void onClearClick(View view) {
        mobileEdt.setText("");
    }

    /**
     * Switches the password field between masked and visible input types using the Boolean tag: a
     * tag of true means it is shown, so the click masks it and swaps to the hide icon.
     */
    private void onPwdToggleClick(View view) {
        Boolean showPwd = (Boolean) pwdShowIv.getTag();
        if (showPwd) {
            pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            pwdShowIv.setImageResource(R.drawable.account_pwd_show);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Changing the input type can move the cursor, so the selection is put back at the end of
        // the current text.
        Editable etable = pwdEdt.getText();
        Selection.setSelection(etable, etable.length());
        // The tag is stored last so it reflects the state just applied.
        pwdShowIv.setTag(!showPwd);
    }

    /**
     * Same toggle as onPwdToggleClick, applied to the confirmation field and its own tag.
     */
    private void onConfirmPwdToggleClick(View view) {
        Boolean showPwd = (Boolean) confirmPwdShowIv.getTag();
        if (showPwd) {
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            confirmPwdShowIv.setImageResource(R.drawable.account_pwd_show);
            confirmPwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etable = confirmPwdEdt.getText();
        Selection.setSelection(etable, etable.length());
        confirmPwdShowIv.setTag(!showPwd);
    }

    /**
     * Adapter for flatMap: it ignores the click object and returns the mobile check, which emits
     * true or nothing.
     */
    private ObservableSource<Boolean> checkMobileForCode(Object o) throws Exception {
        return validateMobileOnly();
    }

    /**
     * Only reached when validation emitted true, so the mobile number is known to be non-empty and
     * accepted by PhoneUtil.isMobile.
     */
    private void onCodeMobileChecked(Boolean aBoolean) throws Exception {
        requestVerifyCode();
    }

    private ObservableSource<Boolean> checkRegisterForm(Object o) throws Exception {
        return validateRegisterForm();
    }

    private void onRegisterFormChecked(Boolean aBoolean) throws Exception {
        submitRegister();
    }

    /**
     * Success path of the code request: starts the countdown on the code button and reports that
     * the SMS was sent.
     */
    private void onVerifyCodeSent(String msg, String data, String extras) {
        new VerifyCodeCountDown(RegisterActivity.this, getCodeTv).start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    /**
     * Failure path of the code request: undoes what requestVerifyCode did by making the button
     * clickable again and restoring its label.
     */
    private void onVerifyCodeError(int errorCode, String message) {
        ToastUtil.show(message);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    private void onRegisterResponse(String msg, String data, String extras) {
        handleRegisterResult(data);
    }

    /**
     * The register request has no finish listener, so loading is dismissed here on failure and in
     * handleRegisterResult on success.
     */
    private void onRegisterError(int errorCode, String message) {
        ToastUtil.show(message);
        dismissLoading();
    }

    private void onLoginResponse(String msg, String data, String extras) {
        handleLoginResult(data);
    }

    private static void onLoginError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    /**
     * Builds the agreement page address from the base URL supplied by the IAppService route plus a
     * fixed static path, and opens it in the web route.
     */
    private static void openProtocol(View view) {
        String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl();
        ARouter.getInstance()
                .build("/baselib/WebActivity")
                .withString("title", "")
                .withString("url", baseUrl + "/static/protocol.html")
                .navigation();
    }

    /**
     * Checks emptiness first, then PhoneUtil.isMobile. On the first failure it shows a toast,
     * focuses the field with the keyboard and returns an empty source.
     */
    private ObservableSource<Boolean> validateMobileOnly() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }
        if (!PhoneUtil.isMobile(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which is toasted and focused.
     * Mobile, code, password and confirmation must all be non-empty, then the password length is
     * checked, then the match.
     */
    private ObservableSource<Boolean> validateRegisterForm() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(verifyCodeEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_verify_code_please));
            KeyboardUtils.showSoftInput(context, verifyCodeEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(pwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_pwd_please));
            KeyboardUtils.showSoftInput(context, pwdEdt);
            return Observable.empty();
        }
        if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_confirm_pwd_please));
            KeyboardUtils.showSoftInput(context, confirmPwdEdt);
            return Observable.empty();
        }
        String pwd = pwdEdt.getText().toString();
        // The password must be 6 to 20 characters inclusive: a 5-character entry is rejected, 6
        // and 20 pass, and 21 is rejected.
        if (pwd.length() < 6 || pwd.length() > 20) {
            ToastUtil.show(getResString(R.string.account_new_pwd_is_not_legal));
            KeyboardUtils.showSoftInput(context, pwdEdt);
            return Observable.empty();
        }
        if (!pwd.equals(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_two_pwd_is_not_same));
            KeyboardUtils.showSoftInput(context, confirmPwdEdt);
            return Observable.empty();
        }
        return Observable.just(true);
    }

    /**
     * Disables the code button before posting so it cannot be tapped while the request is pending;
     * onVerifyCodeSent or onVerifyCodeError takes over from there.
     */
    private void requestVerifyCode() {
        getCodeTv.setClickable(false);
        getCodeTv.setText("");
        if (sendCodeRequest == null) {
            sendCodeRequest = new ApiRequest();
        }
        sendCodeRequest
                .setUrl("")
                .addParam("mobile", mobileEdt.getText().toString())
                .setSuccessListener(this::onVerifyCodeSent)
                .setFailListener(this::onVerifyCodeError)
                .post();
    }

    /**
     * Posts the mobile, the code and the password after EncryptUtil.encrypt; whichever listener
     * fires closes the loading shown here.
     */
    private void submitRegister() {
        showLoadingMessage("");
        if (registerRequest == null) {
            registerRequest = new ApiRequest();
        }
        registerRequest
                .setUrl("register")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("code", verifyCodeEdt.getText().toString())
                .setSuccessListener(this::onRegisterResponse)
                .setFailListener(this::onRegisterError)
                .post();
    }

    /**
     * Closes loading before acting. A response that parses to a non-null user counts as success
     * and starts autoLogin; anything else shows a failure toast and stays on the form.
     */
    private void handleRegisterResult(String response) {
        dismissLoading();
        LoginUserVo userVo = JSON.parseObject(response, LoginUserVo.class);
        if (userVo != null) {
            ToastUtil.show(getResString(R.string.account_register_success));
            autoLogin();
        } else {
            ToastUtil.show(getResString(R.string.account_register_failed));
        }
    }

    /**
     * Logs in with the mobile as username and the same encrypted password, both read again from
     * the still-open form, and relies on the finish listener to close the loading it opens.
     */
    private void autoLogin() {
        showLoadingMessage("");
        if (loginRequest == null) {
            loginRequest = new ApiRequest();
        }
        loginRequest
                .setUrl("login")
                .addParam("username", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("orgid", "")
                .setSuccessListener(this::onLoginResponse)
                .setFailListener(RegisterActivity::onLoginError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * Stores the user object, its token, sn and mobile, and the logged-in flag in UserPrefs before
     * posting the events, so a subscriber that reads UserPrefs when the events arrive finds the
     * new session. The screen closes only on a non-null result.
     */
    private void handleLoginResult(String response) {
        LoginUserVo userVo = JSON.parseObject(response, LoginUserVo.class);
        if (userVo != null) {
            UserPrefs.saveLoginUser(userVo);
            UserPrefs.saveToken(userVo.token);
            UserPrefs.saveSn(userVo.sn);
            UserPrefs.setLoggedIn(true);
            UserPrefs.saveMobile(userVo.mobile);
            ToastUtil.show(getResString(R.string.account_login_success));
            EventBus.getDefault().post(new AccountSessionEvent());
            EventBus.getDefault().post(new AccountLoginEvent());
            finish();
        } else {
            ToastUtil.show(getResString(R.string.account_login_failed));
        }
    }

    /**
     * Cancels all three requests when the screen goes away; a request that was never started is
     * still null when passed here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(sendCodeRequest);
        RequestUtils.cancelRequest(registerRequest);
        RequestUtils.cancelRequest(loginRequest);
    }
}
