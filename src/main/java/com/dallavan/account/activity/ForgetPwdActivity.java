/*
 * Resets a forgotten password in two steps. First the user validates the mobile and posts it to
 * findpsw/mobileisexists, whose success starts the code countdown. Then the mobile, the code and
 * the encrypted new password are submitted to findpsw/modifypwd. Both buttons are RxBinding click
 * streams throttled to the first click per second, and each is flatMapped into a validator that
 * emits true to continue or completes empty after a toast. The two ApiRequest fields are created
 * lazily, reused across clicks and cancelled in onDestroy. Each password field's shown or hidden
 * state lives as a Boolean in its eye icon's tag.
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
import com.dallavan.account.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.util.VerifyCodeCountDown;
import com.dallavan.baselib.view.round.RoundTextView;
import com.jakewharton.rxbinding2.view.RxView;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.concurrent.TimeUnit;

/**
 * 忘记密码
 */
@Route(path = "/account/ForgetPwdActivity")
public class ForgetPwdActivity extends BaseActivity {

    private EditText mobileEdt;
    private ImageView clearMobileIv;
    private EditText verifyCodeEdt;
    private RoundTextView getCodeTv;
    private EditText pwdEdt;
    private ImageView pwdShowIv;
    private EditText confirmPwdEdt;
    private ImageView confirmPwdShowIv;
    /**
     * Both requests are built on first use and kept so that onDestroy can cancel them. Either one
     * may still be null at that point.
     */
    private ApiRequest mobileCheckRequest;
    private ApiRequest modifyPwdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_forget_pwd);
        initViews();
        bindListeners();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.account_forget_pwd));

        mobileEdt = (EditText) findViewById(R.id.mobile_edt);
        clearMobileIv = (ImageView) findViewById(R.id.clear_iv);
        verifyCodeEdt = (EditText) findViewById(R.id.verify_code_edt);
        getCodeTv = (RoundTextView) findViewById(R.id.get_code_tv);
        pwdEdt = (EditText) findViewById(R.id.pwd_edt);
        pwdShowIv = (ImageView) findViewById(R.id.pwd_show_iv);
        confirmPwdEdt = (EditText) findViewById(R.id.confirm_pwd_edt);
        confirmPwdShowIv = (ImageView) findViewById(R.id.confirm_pwd_show_iv);

        // The toggle methods cast and unbox these tags, so they must hold a Boolean before the
        // first click. Starting at false means the first tap switches to visible text.
        pwdShowIv.setTag(false);
        confirmPwdShowIv.setTag(false);
    }

    /**
     * CheckResult is suppressed because the Disposables returned by subscribe are dropped. In the
     * click streams, an empty result from the validator means flatMap forwards nothing, so the
     * request methods run only after every check passes.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        // 登录手机号
        RxTextView.textChanges(mobileEdt)
                .map(CharSequence::toString)
                .subscribe(s -> updateClearButton(s));
        // Setting the text to empty fires the textChanges stream, which then hides this clear icon
        // through updateClearButton.
        clearMobileIv.setOnClickListener(v -> clearMobile(v));

        // 设置密码
        pwdShowIv.setOnClickListener(v -> togglePwdVisibility(v));
        // The confirm field keeps its own tag, so the two fields toggle independently.
        confirmPwdShowIv.setOnClickListener(v -> toggleConfirmPwdVisibility(v));

        // 获取验证码
        RxView.clicks(getCodeTv)
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateMobileForCode(o))
                .compose(bindToLifecycle())
                .subscribe(v -> onVerifyCodeAllowed(v));

        // 提交
        RxView.clicks(findViewById(R.id.submit_tv))
                .throttleFirst(1, TimeUnit.SECONDS)
                .flatMap(o -> validateForSubmit(o))
                .compose(bindToLifecycle())
                .subscribe(v -> onSubmitAllowed(v));
    }

    /**
     * An empty string hides the icon, for example right after clearMobile. Any text shows it.
     */
    private void updateClearButton(String s) throws Exception {
        clearMobileIv.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    private void clearMobile(View v) {
        mobileEdt.setText("");
    }

    /**
     * Reads the current state from the tag. If the password is shown, this switches to the hide
     * icon and the masked password type; otherwise it switches to the visible-password type. The
     * cursor is then placed at the end of the text and the flipped state is stored back in the
     * tag.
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

    /**
     * Same toggle as togglePwdVisibility, applied to the confirm field and its own tag.
     */
    private void toggleConfirmPwdVisibility(View v) {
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
     * The click object is ignored. Only the validator's result decides whether anything reaches
     * onVerifyCodeAllowed.
     */
    private ObservableSource<Boolean> validateMobileForCode(Object click) throws Exception {
        return validateMobile();
    }

    /**
     * Receives only true, because the validators emit nothing on failure.
     */
    private void onVerifyCodeAllowed(Boolean allowed) throws Exception {
        // 获取验证码
        requestSmsCode();
    }

    private ObservableSource<Boolean> validateForSubmit(Object click) throws Exception {
        return validateResetForm();
    }

    /**
     * Reached only after validateResetForm has emitted true, so every field is filled and the
     * passwords match.
     */
    private void onSubmitAllowed(Boolean allowed) throws Exception {
        // 提交
        modifyPassword();
    }

    /**
     * Checks run in order: the mobile, the code, the new password and the confirmation must be
     * non-empty, then the new password must be 6 to 20 characters, then the two passwords must
     * match. The first failure shows its toast, opens the keyboard on that field and returns
     * empty. For example, a 5-character password with all fields filled stops at the length check,
     * and "abc123" against "abc124" stops at the equality check.
     */
    private ObservableSource<Boolean> validateResetForm() {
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
            ToastUtil.show(getResString(R.string.account_input_new_pwd_please));
            KeyboardUtils.showSoftInput(context, pwdEdt);
            return Observable.empty();
        }

        if (TextUtils.isEmpty(confirmPwdEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.account_input_confirm_pwd_please));
            KeyboardUtils.showSoftInput(context, confirmPwdEdt);
            return Observable.empty();
        }
        String pwd = pwdEdt.getText().toString();
        // Length is counted in chars of the raw string, and both 6 and 20 are accepted.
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
     * The mobile must be non-empty and pass PhoneUtil.isMobile before a code can be requested.
     */
    private ObservableSource<Boolean> validateMobile() {
        if (TextUtils.isEmpty(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }

        // Reached only with non-empty text, so isMobile never receives an empty string.
        if (!PhoneUtil.isMobile(mobileEdt.getText().toString())) {
            ToastUtil.show(getResString(R.string.base_input_correct_mobile_number_please));
            KeyboardUtils.showSoftInput(context, mobileEdt);
            return Observable.empty();
        }

        return Observable.just(true);
    }

    /**
     * Marks the button not clickable and shows an in-progress label before posting. Success hands
     * the button to the countdown, and failure restores it in onSmsFailed.
     */
    private void requestSmsCode() {
        getCodeTv.setClickable(false);
        getCodeTv.setText("获取中...");

        // One request object is reused on every tap, and its URL, mobile parameter and listeners
        // are set again each time.
        if (mobileCheckRequest == null) {
            mobileCheckRequest = new ApiRequest();
        }
        mobileCheckRequest.setUrl("findpsw/mobileisexists")
                .addParam("mobile", mobileEdt.getText().toString())
                .setSuccessListener((msg, data, extras) -> onSmsSent(msg, data, extras))
                .setFailListener((code, msg) -> onSmsFailed(code, msg))
                .post();
    }

    private void onSmsSent(String msg, String data, String extras) {
        // Starts the resend countdown on the button. This path does not restore clickability
        // itself.
        new VerifyCodeCountDown(this, getCodeTv).start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    /**
     * Shows the server's message and restores the button's label and clickability so the user can
     * retry.
     */
    private void onSmsFailed(int code, String msg) {
        ToastUtil.show(msg);
        getCodeTv.setClickable(true);
        getCodeTv.setText(getResString(R.string.base_get_verify_code));
    }

    /**
     * showLoading is paired with dismissLoading in the finish listener. The password goes through
     * EncryptUtil.encrypt, while the mobile and the code are sent as typed.
     */
    private void modifyPassword() {
        showLoading();

        if (modifyPwdRequest == null) {
            modifyPwdRequest = new ApiRequest();
        }

        modifyPwdRequest.setUrl("findpsw/modifypwd")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("password", EncryptUtil.encrypt(pwdEdt.getText().toString()))
                .addParam("code", verifyCodeEdt.getText().toString())
                .setSuccessListener((msg, data, extras) -> onPasswordModified(msg, data, extras))
                .setFailListener((code, msg) -> onModifyFailed(code, msg))
                .setFinishListener(() -> dismissLoading())
                .post();
    }

    /**
     * The screen closes only after the server reports success; on failure it stays open with the
     * user's input intact.
     */
    private void onPasswordModified(String msg, String data, String extras) {
        ToastUtil.show(getResString(R.string.account_new_pwd_set_success));
        finish();
    }

    private static void onModifyFailed(int code, String msg) {
        ToastUtil.show(msg);
    }

    /**
     * Cancels both requests after the superclass teardown, including any request that was never
     * created and is still null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(mobileCheckRequest);
        RequestUtils.cancelRequest(modifyPwdRequest);
    }

}
