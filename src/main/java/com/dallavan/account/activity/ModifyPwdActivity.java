/*
 * Lets the signed-in user change the password by typing the old password, a new one and a
 * confirmation. Text from each box is mirrored into a String field as it changes, and validation
 * on submit reads those fields rather than the boxes. Each eye icon keeps its shown or hidden
 * state as a Boolean tag and switches its box's input type. Valid input is posted with both
 * passwords passed through EncryptUtil, and a success closes the page.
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
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.account.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;

/**
 * Modify password
 */
@Route(path = "/account/ModifyPwdActivity")
public class ModifyPwdActivity extends BaseActivity {
    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    /**
     * Eye icons whose tag holds true while the matching password is shown as plain text.
     */
    private ImageView oldPwdShowIcon;
    private ImageView newPwdShowIcon;
    private ImageView confirmPwdShowIcon;
    private TextView submitText;

    /**
     * Copies of the box contents kept current by the text-change subscriptions; validateAndSubmit
     * works only on these copies.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;
    private ApiRequest modifyPwdRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_pwd);
        initView();
        bindListeners();
    }

    private void initView() {
        setupToolbar(getResString(R.string.account_modify_pwd));

        oldPwdEdit = (EditText) findViewById(R.id.old_pwd_edt);
        newPwdEdit = (EditText) findViewById(R.id.new_pwd_edt);
        confirmPwdEdit = (EditText) findViewById(R.id.confirm_pwd_edt);
        oldPwdShowIcon = (ImageView) findViewById(R.id.old_pwd_show_iv);
        newPwdShowIcon = (ImageView) findViewById(R.id.new_pwd_show_iv);
        confirmPwdShowIcon = (ImageView) findViewById(R.id.confirm_pwd_show_iv);
        submitText = (TextView) findViewById(R.id.submit_tv);

        // Each toggle unboxes this tag, so it must be set before the first click; false means the
        // password starts masked.
        oldPwdShowIcon.setTag(false);
        newPwdShowIcon.setTag(false);
        confirmPwdShowIcon.setTag(false);
    }

    /**
     * RxTextView.textChanges emits the box's current text on subscribe and then every change, so
     * the fields hold the text from the start. The Disposable each subscribe returns is not
     * stored; the annotation silences the lint check for that.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        RxTextView.textChanges(oldPwdEdit)
                .map(CharSequence::toString)
                .subscribe(s -> onOldPasswordChanged(s));
        RxTextView.textChanges(newPwdEdit)
                .map(CharSequence::toString)
                .subscribe(s -> onNewPasswordChanged(s));
        RxTextView.textChanges(confirmPwdEdit)
                .map(CharSequence::toString)
                .subscribe(s -> onConfirmPasswordChanged(s));
        oldPwdShowIcon.setOnClickListener(v -> toggleOldPwdVisibility(v));
        newPwdShowIcon.setOnClickListener(v -> toggleNewPwdVisibility(v));
        confirmPwdShowIcon.setOnClickListener(v -> toggleConfirmPwdVisibility(v));
        ClickUtil.setOnClickListener(submitText, v -> onSubmitClick(v));
    }

    private void onOldPasswordChanged(String s) throws Exception {
        oldPassword = s;
    }

    private void onNewPasswordChanged(String s) throws Exception {
        newPassword = s;
    }

    private void onConfirmPasswordChanged(String s) throws Exception {
        confirmPassword = s;
    }

    /**
     * Flips one box between masked and visible: a true tag means visible, so it masks the text and
     * shows the hide icon, otherwise it unmasks and shows the show icon. Changing the input type
     * can move the cursor, so it is put back at the end of the text; the tag is flipped last.
     */
    private void toggleOldPwdVisibility(View v) {
        Boolean on = (Boolean) oldPwdShowIcon.getTag();
        if (on) {
            oldPwdShowIcon.setImageResource(R.drawable.account_pwd_hide);
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            oldPwdShowIcon.setImageResource(R.drawable.account_pwd_show);
            oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etext = oldPwdEdit.getText();
        Selection.setSelection(etext, etext.length());
        oldPwdShowIcon.setTag(!on);
    }

    /**
     * Same toggle as toggleOldPwdVisibility, applied to the new-password box and its icon.
     */
    private void toggleNewPwdVisibility(View v) {
        Boolean on = (Boolean) newPwdShowIcon.getTag();
        if (on) {
            newPwdShowIcon.setImageResource(R.drawable.account_pwd_hide);
            newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            newPwdShowIcon.setImageResource(R.drawable.account_pwd_show);
            newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etext = newPwdEdit.getText();
        Selection.setSelection(etext, etext.length());
        newPwdShowIcon.setTag(!on);
    }

    /**
     * Same toggle as toggleOldPwdVisibility, applied to the confirmation box and its icon.
     */
    private void toggleConfirmPwdVisibility(View v) {
        Boolean on = (Boolean) confirmPwdShowIcon.getTag();
        if (on) {
            confirmPwdShowIcon.setImageResource(R.drawable.account_pwd_hide);
            confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            confirmPwdShowIcon.setImageResource(R.drawable.account_pwd_show);
            confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        Editable etext = confirmPwdEdit.getText();
        Selection.setSelection(etext, etext.length());
        confirmPwdShowIcon.setTag(!on);
    }

    private void onSubmitClick(View v) {
        validateAndSubmit();
    }

    /**
     * Checks in order: all three present, new password length 6 to 20 inclusive, new differs from
     * old, confirmation equals new; the first failure shows a toast and opens the keyboard on the
     * box to fix. For example, a new password abc fails the length rule even when the confirmation
     * matches, while a 20-character one passes it.
     */
    private void validateAndSubmit() {
        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtil.show("请输入原密码");
            KeyboardUtils.showSoftInput(context, oldPwdEdit);
            return;
        }
        if (TextUtils.isEmpty(newPassword)) {
            ToastUtil.show("请输入新密码");
            KeyboardUtils.showSoftInput(context, newPwdEdit);
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.show("请输入确认密码");
            KeyboardUtils.showSoftInput(context, confirmPwdEdit);
            return;
        }
        if (newPassword.length() >= 6 && newPassword.length() <= 20) {
            if (oldPassword.equals(newPassword)) {
                ToastUtil.show("新密码不能与原密码相同，请重新输入");
                KeyboardUtils.showSoftInput(context, newPwdEdit);
                return;
            }
            if (!newPassword.equals(confirmPassword)) {
                ToastUtil.show("确认密码和新密码不一致，请重新输入");
                KeyboardUtils.showSoftInput(context, confirmPwdEdit);
                return;
            }
            requestModifyPassword();
        } else {
            ToastUtil.show("新密码不符合规则，请重新输入");
            KeyboardUtils.showSoftInput(context, newPwdEdit);
        }
    }

    private void requestModifyPassword() {
        showLoading();
        if (modifyPwdRequest == null) {
            modifyPwdRequest = new ApiRequest();
        }
        // Both passwords go through EncryptUtil before being added; the confirmation is only
        // compared locally and never sent.
        modifyPwdRequest.setUrl("auth/ainfo/modifypassword")
                .addParam("oldpwd", EncryptUtil.encrypt(oldPassword))
                .addParam("newpwd", EncryptUtil.encrypt(newPassword))
                .setSuccessListener((msg, data, extras) -> onModifyPasswordSuccess(msg, data, extras))
                .setFailListener((code, error) -> onModifyPasswordError(code, error))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * Shows a success toast and closes the page; the finish listener dismisses the loading
     * indicator in every case.
     */
    private void onModifyPasswordSuccess(String msg, String data, String extras) {
        ToastUtil.show("修改成功");
        finish();
    }

    private static void onModifyPasswordError(int code, String error) {
        ToastUtil.show(error);
    }

    /**
     * Cancels the password request when the page is destroyed; it is still null if submit never
     * got past validation.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(modifyPwdRequest);
    }
}
