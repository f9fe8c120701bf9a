/*
 * Logs a user in by password or by SMS code through one shared input field, whose hint, input type
 * and companion button change with the selected mode. Text changes are mirrored into the mobile
 * and passwordOrCode fields, which the validators and requests read. Throttled click streams pass
 * through validators that emit true or nothing. A successful reply is parsed into a LoginUserVo,
 * saved in UserPrefs and announced with an AccountLoginEvent before the screen finishes.
 * shouldWarnOverlay is reset to true in each onResume and cleared by the close button, the back
 * key, the home key, register or forgot-password navigation and a successful login, so onPause
 * shows a warning toast only when something else covers the screen.
 */
package com.dallavan.account.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.R;
import com.dallavan.account.event.AccountLoginEvent;
import com.dallavan.account.event.AccountSessionEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.HomeKeyWatcher;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.util.VerifyCodeCountDown;
import com.dallavan.baselib.view.round.RoundTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/account/LoginActivity")
public class LoginActivity extends BaseActivity {

    private LinearLayout pwdIndicatorLayout;
    private LinearLayout codeIndicatorLayout;
    private TextView pwdLoginTv;
    private TextView codeLoginTv;
    private RoundTextView pwdLoginView;
    private RoundTextView codeLoginView;
    private EditText mobileEdt;
    private ImageView clearIv;
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private RoundTextView getCodeTv;
    private TextView loginTv;

    /**
     * Mirror of the mobile field's text, kept current by onMobileChanged. The validators and
     * requests read this copy rather than the EditText.
     */
    private String mobile;
    /**
     * Holds either the password or the SMS code, depending on isPwdLogin, because both share
     * pwdEdt.
     */
    private String passwordOrCode;
    /**
     * Starts in password mode. The two switch methods change it, and onLoginAllowed uses it to
     * pick the endpoint.
     */
    private boolean isPwdLogin = true;
    private ApiRequest loginRequest;
    private ApiRequest phoneCodeLoginRequest;
    private ApiRequest sendCodeRequest;

    /**
     * Created in setupHomeKeyListener during onCreate, then started in onResume and stopped in
     * onPause.
     */
    private HomeKeyWatcher homeKeyListener;
    private boolean shouldWarnOverlay = true; // 当前页面退出时是否需要告警风险

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_login);
        initViews();
        bindListeners();
        // Must run in onCreate, because onResume calls startWatch on the watcher this creates.
        setupHomeKeyListener();
    }

    private void initViews() {
        pwdIndicatorLayout = (LinearLayout) findViewById(R.id.pwd_indicator_layout);
        codeIndicatorLayout = (LinearLayout) findViewById(R.id.code_indicator_layout);
        pwdLoginTv = (TextView) findViewById(R.id.pwd_login_tv);
        codeLoginTv = (TextView) findViewById(R.id.code_login_tv);
        pwdLoginView = (RoundTextView) findViewById(R.id.pwd_login_view);
        codeLoginView = (RoundTextView) findViewById(R.id.code_login_view);
        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        clearIv = (ImageView) findViewById(R.id.clear_iv);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
        pwdShowIv = (ImageView) findViewById(R.id.pwd_show_iv);
        getCodeTv = (RoundTextView) findViewById(R.id.get_code_tv);
        loginTv = (TextView) findViewById(R.id.login_tv);

        // The switch and toggle methods cast and unbox this tag, so it must hold a Boolean before
        // any click.
        pwdShowIv.setTag(false);

        // 填入已保存的手机号
        if (!TextUtils.isEmpty(UserPrefs.getMobile())) {
            // Prefills the saved mobile, shows the clear icon and puts the cursor at the end.
            // RxBinding's textChanges emits the current text when subscribed in bindListeners, so
            // mobile is also filled from this prefill.
            mobileEdt.setText(UserPrefs.getMobile());
            clearIv.setVisibility(View.VISIBLE);
            Editable etable = mobileEdt.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    /**
     * CheckResult is suppressed because the Disposables returned by subscribe are dropped. When a
     * validator returns empty, flatMap forwards nothing, so no request is made.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // Leaving by the close button counts as a deliberate exit, so the flag is cleared before
        // finish and onPause stays silent.
        findViewById(R.id.close_iv).setOnClickListener(v -> onCloseClicked(v));

        // 登录手机号
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(s -> onMobileChanged(s));
        // Clearing the text fires textChanges, which resets mobile to empty and hides this icon.
        clearIv.setOnClickListener(v -> clearMobile(v));

        // 密码/验证码
        RxTextView.textChanges(pwdEdt)
                .map(CharSequence::toString)
                .subscribe(s -> onPwdChanged(s));
        // Both modes reuse pwdEdt, and each switch empties it, so a typed password never carries
        // over as a code or the other way round.
        pwdIndicatorLayout.setOnClickListener(v -> switchToPwdLogin(v));
        codeIndicatorLayout.setOnClickListener(v -> switchToCodeLogin(v));
        pwdShowIv.setOnClickListener(v -> togglePwdVisibility(v));

        // 获取验证码
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateMobileForCode(o))
                .subscribe(v -> onSmsCodeAllowed(v));

        // 登录
        RxView.clicks(loginTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateForLogin(o))
                .subscribe(v -> onLoginAllowed(v));

        // 注册及忘记密码
        ClickUtil.setOnClickListener(findViewById(R.id.register_tv),
                v -> openRegister(v));
        ClickUtil.setOnClickListener(findViewById(R.id.forget_pwd_tv),
                v -> openForgetPwd(v));
    }

    private void onCloseClicked(View v) {
        shouldWarnOverlay = false;
        finish();
    }

    private void onMobileChanged(String s) throws Exception {
        mobile = s;
        clearIv.setVisibility(TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
    }

    private void clearMobile(View v) {
        mobileEdt.setText("");
    }

    /**
     * Called for every edit of the shared field in either mode.
     */
    private void onPwdChanged(String s) throws Exception {
        passwordOrCode = s;
    }

    /**
     * Password mode clears the field, shows the eye icon and hides the get-code button. It then
     * restores the input type from the tag, so a previously chosen visible state survives a round
     * trip through code mode.
     */
    private void switchToPwdLogin(View v) {
        isPwdLogin = true;
        pwdLoginView.setVisibility(View.VISIBLE);
        codeLoginView.setVisibility(View.GONE);
        pwdLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        codeLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        pwdLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        codeLoginTv.setTypeface(Typeface.DEFAULT);
        pwdShowIv.setVisibility(View.VISIBLE);
        getCodeTv.setVisibility(View.GONE);

        pwdEdt.setText("");
        pwdEdt.setHint(getResString(R.string.account_input_pwd_please));

        if ((Boolean) pwdShowIv.getTag()) {
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Code mode clears the field, hides the eye icon, shows the get-code button and switches to a
     * numeric input type. The tag is left untouched for the return to password mode.
     */
    private void switchToCodeLogin(View v) {
        isPwdLogin = false;
        pwdLoginView.setVisibility(View.GONE);
        codeLoginView.setVisibility(View.VISIBLE);
        pwdLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        codeLoginTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        pwdLoginTv.setTypeface(Typeface.DEFAULT);
        codeLoginTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        pwdShowIv.setVisibility(View.GONE);
        getCodeTv.setVisibility(View.VISIBLE);

        pwdEdt.setText("");
        pwdEdt.setHint(getResString(R.string.base_input_verify_code_please));
        pwdEdt.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Reads the state from the tag, switches the icon and input type to the opposite state, puts
     * the cursor at the end and stores the flipped Boolean.
     */
    private void togglePwdVisibility(View v) {
        Boolean showPwd = (Boolean) pwdShowIv.getTag();
        if (showPwd) {
            pwdShowIv.setImageResource(R.drawable.account_pwd_hide);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            pwdShowIv.setImageResource(R.drawable.account_pwd_show);
            pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etable = pwdEdt.getText();
        Selection.setSelection(etable, etable.length());
        pwdShowIv.setTag(!showPwd);
    }

    private ObservableSource<Boolean> validateMobileForCode(Object click) throws Exception {
        return validateMobile();
    }

    private void onSmsCodeAllowed(Boolean allowed) throws Exception {
        // 获取验证码
        requestSmsCode();
    }

    private ObservableSource<Boolean> validateForLogin(Object click) throws Exception {
        return validateLoginInput();
    }

    /**
     * By this point the mobile and passwordOrCode are non-empty for the active mode.
     */
    private void onLoginAllowed(Boolean allowed) throws Exception {
        // 登录
        if (isPwdLogin) {
            loginByPassword();
        } else {
            loginByPhoneCode();
        }
    }

    /**
     * Opening register or forgot-password clears the flag, so leaving for these screens triggers
     * no overlay warning in onPause.
     */
    private void openRegister(View v) {
        shouldWarnOverlay = false;
        ARouter.getInstance()
                .build("/account/RegisterActivity")
                .navigation();
    }

    private void openForgetPwd(View v) {
        shouldWarnOverlay = false;
        ARouter.getInstance()
                .build("/account/ForgetPwdActivity")
                .navigation();
    }

    /**
     * Same two checks as validateMobile in ForgetPwdActivity, but read from the cached mobile
     * field. An empty value is rejected first, so isMobile never receives it.
     */
    private ObservableSource<Boolean> validateMobile() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }

        if (!PhoneUtil.isMobile(mobile)) {
            ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }

        return Observable.just(true);
    }

    /**
     * Checks only that the fields are non-empty. The toast depends on the mode: for example, an
     * empty field in code mode asks for the verify code, and in password mode it asks for the
     * password.
     */
    private ObservableSource<Boolean> validateLoginInput() {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }
        if (isPwdLogin) {
            if (TextUtils.isEmpty(passwordOrCode)) {
                ToastUtil.show(getResString(R.string.account_input_pwd_please));
                KeyboardUtils.showSoftInput(context, pwdEdt);
                return Observable.empty();
            }
        } else {
            if (TextUtils.isEmpty(passwordOrCode)) {
                ToastUtil.show(getResString(R.string.base_input_verify_code_please));
                KeyboardUtils.showSoftInput(context, pwdEdt);
                return Observable.empty();
            }
        }
        return Observable.just(true);
    }

    /**
     * Disables the button and shows an in-progress label before posting to util/phonecode. Success
     * starts the countdown, and failure restores the button in onSmsFailed.
     */
    private void requestSmsCode() {
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");

        if (sendCodeRequest == null) {
            sendCodeRequest = new ApiRequest();
        }
        sendCodeRequest.setUrl("util/phonecode")
                .addParam("mobile", mobile)
                .setSuccessListener((msg, data, extras) -> onSmsSent(msg, data, extras))
                .setFailListener((code, msg) -> onSmsFailed(code, msg))
                .post();
    }

    private void onSmsSent(String msg, String data, String extras) {
        new VerifyCodeCountDown(this, getCodeTv).start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    private void onSmsFailed(int code, String msg) {
        ToastUtil.show(msg);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    /**
     * Sends the mobile as the username and passes the password through EncryptUtil.encrypt. The
     * finish listener dismisses the loading message that was opened first.
     */
    private void loginByPassword() {
        showLoadingMessage("登录中...");

        if (loginRequest == null) {
            loginRequest = new ApiRequest();
        }

        loginRequest.setUrl("login")
                .addParam("username", mobile)
                .addParam("password", EncryptUtil.encrypt(passwordOrCode))
                .addParam("orgid", "")
                .setSuccessListener((msg, data, extras) -> onPwdLoginSuccess(msg, data, extras))
                .setFailListener((code, msg) -> onLoginFailed(code, msg))
                .setFinishListener(() -> dismissLoading())
                .post();
    }

    private void onPwdLoginSuccess(String msg, String data, String extras) {
        handleLoginResult(data);
    }

    private static void onLoginFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * The code goes out as typed, along with the same mobile and orgid parameters as the password
     * path.
     */
    private void loginByPhoneCode() {
        showLoadingMessage("登录中...");

        if (phoneCodeLoginRequest == null) {
            phoneCodeLoginRequest = new ApiRequest();
        }

        phoneCodeLoginRequest.setUrl("phonecodelogin")
                .addParam("mobile", mobile)
                .addParam("code", passwordOrCode)
                .addParam("orgid", "")
                .setSuccessListener((msg, data, extras) -> onPhoneCodeLoginSuccess(msg, data, extras))
                .setFailListener((code, msg) -> onPhoneCodeLoginFailed(code, msg))
                .setFinishListener(() -> dismissLoading())
                .post();
    }

    /**
     * Both login paths end in handleLoginResult, so the saved state is the same whichever mode was
     * used.
     */
    private void onPhoneCodeLoginSuccess(String msg, String data, String extras) {
        handleLoginResult(data);
    }

    private static void onPhoneCodeLoginFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * The reply's data string is parsed as LoginUserVo. If the parse gives null,
     * nothing is saved and a login-failed toast is shown.
     */
    private void handleLoginResult(String result) {
        // On success the user, token, sn, logged-in flag and mobile are saved before the toast and
        // the AccountLoginEvent. Subscribers to that event can therefore read the new login from
        // UserPrefs.
        LoginUserVo user = JSON.parseObject(result, LoginUserVo.class);
        if (user != null) {
            UserPrefs.saveLoginUser(user);
            UserPrefs.saveToken(user.token);
            UserPrefs.saveSn(user.sn);
            UserPrefs.setLoggedIn(true);
            UserPrefs.saveMobile(user.mobile);
            ToastUtil.show(getResString(R.string.account_login_success));

            // 通知用户已登录
            EventBus.getDefault().post(new AccountLoginEvent());

            // 登录成功关闭
            shouldWarnOverlay = false;
            // The flag is cleared just above, so the onPause that finish triggers shows no
            // warning.
            finish();
        } else {
            ToastUtil.show(getResString(R.string.account_login_failed));
        }
    }

    /**
     * Both short and long home presses clear the flag, so leaving through the home key gives no
     * warning.
     */
    private void setupHomeKeyListener() {
        homeKeyListener = new HomeKeyWatcher(context);
        homeKeyListener.setOnHomePressedListener(new HomeKeyWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                LogUtil.log("TAG", "Home键短按");
                shouldWarnOverlay = false;
            }

            @Override
            public void onHomeLongPressed() {
                LogUtil.log("TAG", "Home键长按");
                shouldWarnOverlay = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-armed on each return to the screen. Without this, a flag cleared before opening
        // register would stay cleared after the user comes back.
        shouldWarnOverlay = true;
        homeKeyListener.startWatch();
    }

    @Override
    protected void onPause() {
        // Checked before super.onPause. If no exit path has cleared the flag, the pause is treated
        // as the screen being covered and the warning toast is shown.
        if (shouldWarnOverlay) {
            ToastUtil.show("您的登录界面被覆盖，请确认登录环境是否安全");
        }
        super.onPause();
        // Watching stops on each pause and restarts on each resume, in step with the flag being
        // re-armed.
        homeKeyListener.stopWatch();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键或者Home时设置为false
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            shouldWarnOverlay = false;
        }
        // Home presses are also caught by the HomeKeyWatcher set up in onCreate, and both paths
        // clear the same flag.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            shouldWarnOverlay = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Cancels all three requests after the superclass teardown, including any request that was
        // never created and is still null.
        super.onDestroy();
        RequestUtils.cancelRequest(loginRequest);
        RequestUtils.cancelRequest(phoneCodeLoginRequest);
        RequestUtils.cancelRequest(sendCodeRequest);
    }

    /**
     * Delivered on the main thread by EventBus, and closes the login screen when an
     * AccountSessionEvent arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterSuccesEvent(AccountSessionEvent event) {
        finish();
    }

}
