/*
 * Walks the signed-in user through changing the phone number in three steps: pick how to prove
 * identity, prove it, then enter and confirm a new number. A mode button, a Next press or a
 * successful server reply starts a slide of a progress image, and only the end of that slide
 * changes step and redraws the page, so the step counter and the shown layout move together. The
 * fields step, direction, verifyMode and the slide bounds are set before a slide starts and read
 * by the callbacks. The toolbar back arrow runs the same slides in reverse, and a successful
 * change signs the user out and opens the login page.
 */
package com.dallavan.account.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.R;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.event.FlagEvent;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.VerifyCodeCountDown;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import org.greenrobot.eventbus.EventBus;

/**
 * Modify phone number
 */
@Route(path = "/account/ModifyMobileActivity")
public class ModifyMobileActivity extends BaseActivity {
    /**
     * Progress images slid across the indicator: the first between steps one and two, the second
     * between steps two and three; each is made visible when it slides in and hidden again by the
     * matching reset method.
     */
    private ImageView processImageOne;
    private ImageView processImageTwo;
    /**
     * Indicator circles, labels and connectors whose colours switch between deep_orange for
     * reached steps and the stroke and text_tips colours for steps not yet reached.
     */
    private RoundTextView stepOneCircle;
    private RoundTextView stepTwoCircle;
    private RoundTextView stepThreeCircle;
    private TextView stepOneLabel;
    private TextView stepTwoLabel;
    private TextView stepThreeLabel;
    private RoundTextView stepOneRightView;
    private RoundTextView stepTwoLeftView;
    private RoundTextView stepTwoRightView;
    private RoundTextView stepThreeLeftView;
    private RoundTextView stepThreeRightView;
    private LinearLayout stepLayoutOne;
    /**
     * Step-one buttons; each sets verifyMode before advancing, so the mode is fixed before step
     * two's input is configured.
     */
    private RoundTextView verifyByCodeView;
    private RoundTextView verifyByCertificationView;

    /**
     * Step-two layout, reused for step three: the same mobile and verify boxes are reconfigured by
     * showStepThree and updateVerifyHint instead of being swapped for another layout.
     */
    private LinearLayout stepLayoutTwo;
    private TextView verifyNameText;
    private EditText mobileEdit;
    private EditText verifyCodeEdit;
    private RoundTextView getCodeView;
    private TextView nextButton;

    /**
     * Reset whenever the page moves between steps, so a countdown started on one step does not
     * carry into another.
     */
    private VerifyCodeCountDown codeCountdown;

    /**
     * Start and end x offsets in pixels for the next slide; the slide helpers write them and
     * animateView reads them, so they must be set in that order.
     */
    private float slideFrom = 0;
    private int slideTo = 0;
    /**
     * 86 dp converted to pixels once when the class loads; a slide in goes from 0 to this value
     * and a slide out goes back from it to 0.
     */
    private static final int slideDistance = DensityUtil.dp2px(86.0F);

    /** Operating steps */
    private int step = 1;
    /**
     * Copied by animateView when a slide starts and read from that copy when it ends, so it must be
     * set before a slide begins. The end handler is the only place step changes: ADD_TO_HERE adds one,
     * REDUCE_TO_HERE subtracts one.
     */
    private StepDirection direction;

    /** Identity authentication mode: 1 = SMS verification code; 2 = ID card */
    private int verifyMode = 1;

    /**
     * Each request object is created on first use and reused for later attempts; all four are
     * passed to cancelRequest in onDestroy.
     */
    private ApiRequest sendCodeRequest;
    private ApiRequest verifyMobileRequest;
    private ApiRequest checkCardRequest;
    private ApiRequest modifyMobileRequest;

    /**
     * initView must run before bindListeners, since the listeners are attached to the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity_modify_mobile);
        initView();
        bindListeners();
    }

    private void initView() {
        setupToolbar("修改手机");

        // Progress bar
        processImageOne = findViewById(R.id.process_iv);
        processImageTwo = findViewById(R.id.process_iv_02);
        stepOneCircle = findViewById(R.id.tv_step_one);
        stepTwoCircle = findViewById(R.id.tv_step_two);
        stepThreeCircle = findViewById(R.id.tv_step_three);
        stepOneLabel = findViewById(R.id.tv_step_one_label);
        stepTwoLabel = findViewById(R.id.tv_step_two_label);
        stepThreeLabel = findViewById(R.id.tv_step_three_label);
        stepOneRightView = findViewById(R.id.step_one_right_view);
        stepTwoLeftView = findViewById(R.id.step_two_left_view);
        stepTwoRightView = findViewById(R.id.step_two_right_view);
        stepThreeLeftView = findViewById(R.id.step_three_left_view);
        stepThreeRightView = findViewById(R.id.step_three_right_view);

        // Step 1
        stepLayoutOne = findViewById(R.id.step_layout_01);
        verifyByCodeView = findViewById(R.id.verify_by_code_rtv);
        verifyByCertificationView = findViewById(R.id.verify_by_certification_rtv);

        // Step 2
        stepLayoutTwo = findViewById(R.id.step_layout_02);
        verifyNameText = findViewById(R.id.verify_name_tv);
        mobileEdit = findViewById(R.id.mobile_edt);
        verifyCodeEdit = findViewById(R.id.verify_code_edt);
        getCodeView = findViewById(R.id.get_code_tv);
        nextButton = findViewById(R.id.next_tv);
        // Bound to the get-code view, whose label and clickability sendVerifyCode and
        // onSendCodeError also change.
        codeCountdown = new VerifyCodeCountDown(this, getCodeView);
    }

    /**
     * Both slide-in helpers set the bounds before calling animateView, because animateView reads
     * slideFrom and slideTo when it builds the animation; step changes only when the slide ends.
     */
    private void slideInStepOne() {
        slideFrom = 0;
        slideTo = slideDistance;
        processImageOne.setVisibility(View.VISIBLE);
        animateView(processImageOne);
    }

    private void slideInStepTwo() {
        slideFrom = 0;
        slideTo = slideDistance;
        processImageTwo.setVisibility(View.VISIBLE);
        animateView(processImageTwo);
    }

    /**
     * Slides back from slideDistance to 0 without hiding the image; resetToStepOne hides it once
     * the slide ends.
     */
    private void slideOutStepOne() {
        slideFrom = slideDistance;
        slideTo = 0;
        animateView(processImageOne);
    }

    /**
     * Reverse of slideInStepTwo; resetToStepTwo hides the second image when the slide finishes.
     */
    private void slideOutStepTwo() {
        slideFrom = slideDistance;
        slideTo = 0;
        animateView(processImageTwo);
    }

    /**
     * Both mode buttons and Next all lead into onNextStep, and the toolbar navigation arrow steps
     * back instead of simply closing.
     */
    private void bindListeners() {
        verifyByCodeView.setOnClickListener(v -> onVerifyByCodeClick(v));
        verifyByCertificationView.setOnClickListener(v -> onVerifyByCertificationClick(v));
        nextButton.setOnClickListener(v -> onNextClick(v));
        getCodeView.setOnClickListener(v -> onGetCodeClick(v));
        toolbar.setNavigationOnClickListener(v -> onBackClick(v));
    }

    private void onVerifyByCodeClick(View v) {
        // SMS verification code authentication
        verifyMode = 1;
        onNextStep();
    }

    private void onVerifyByCertificationClick(View v) {
        // ID card authentication
        verifyMode = 2;
        onNextStep();
    }

    private void onNextClick(View v) {
        // Next step
        onNextStep();
    }

    private void onGetCodeClick(View v) {
        // Get verification code
        sendVerifyCode();
    }

    /**
     * Sets REDUCE_TO_HERE before any slide starts so the end handler decrements step. On step 1
     * the activity closes at once; on step 3, for example, the second image slides out, step
     * becomes 2 and resetToStepTwo restores the read-only current number.
     */
    private void onBackClick(View v) {
        direction = StepDirection.REDUCE_TO_HERE;
        switch (step) {
            case 1:
                finish();
                break;
            case 2:
                slideOutStepOne();
                break;
            case 3:
                slideOutStepTwo();
                break;
            default:
                break;
        }
    }

    /**
     * Sets ADD_TO_HERE first so the slide that follows counts forward. Step 1 slides at once;
     * steps 2 and 3 move on only after validation and a successful server reply, so a failed
     * request leaves the step unchanged.
     */
    private void onNextStep() {
        direction = StepDirection.ADD_TO_HERE;
        switch (step) {
            case 1:
                slideInStepOne();
                break;
            case 2:
                if (validateInput()) {
                    if (verifyMode == 1) {
                        requestVerifyMobile();
                    } else {
                        requestCheckCard();
                    }
                }
                break;
            case 3:
                if (validateInput()) {
                    requestModifyMobile();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Undoes showStepTwo: shows the mode buttons again, hides the form and Next, greys the
     * step-two indicator and clears any typed code.
     */
    private void resetToStepOne() {
        processImageOne.setVisibility(View.GONE);
        verifyCodeEdit.setText("");

        stepLayoutOne.setVisibility(View.VISIBLE);
        stepLayoutTwo.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        stepTwoCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.stroke));
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        stepOneRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.stroke));
        stepTwoLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.stroke));
        codeCountdown.reset();
    }

    /**
     * Undoes showStepThree: refills the mobile box with the signed-in user's number and locks it,
     * restores the Next label, greys step three and reapplies the step-two input rules for the
     * chosen verifyMode.
     */
    private void resetToStepTwo() {
        processImageTwo.setVisibility(View.GONE);
        nextButton.setText("下一步");
        mobileEdit.setText(UserPrefs.getLoginUser().mobile);
        // Both focus flags are cleared so the box can be neither focused nor typed into by touch.
        mobileEdit.setFocusable(false);
        mobileEdit.setFocusableInTouchMode(false);
        mobileEdit.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        verifyCodeEdit.setText("");

        stepThreeCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.stroke));
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        stepTwoRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.stroke));
        stepThreeLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.stroke));

        updateVerifyHint();
        codeCountdown.reset();
    }

    /**
     * Runs after step has become 2, which updateVerifyHint relies on to pick the code or ID-card
     * configuration.
     */
    private void showStepTwo() {
        mobileEdit.setText(UserPrefs.getLoginUser().mobile);
        stepLayoutOne.setVisibility(View.GONE);
        stepLayoutTwo.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        stepTwoCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepTwoLabel.setTextColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepOneRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepTwoLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange));

        updateVerifyHint();
    }

    /**
     * Runs after step has become 3: clears and unlocks the mobile box for the new number and
     * changes the button label to the confirm text.
     */
    private void showStepThree() {
        nextButton.setText("确定");
        mobileEdit.setText("");
        mobileEdit.setFocusable(true);
        mobileEdit.setFocusableInTouchMode(true);
        mobileEdit.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
        mobileEdit.requestFocus();
        verifyCodeEdit.setText("");

        stepThreeCircle.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepThreeLabel.setTextColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepTwoRightView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange));
        stepThreeLeftView.getDelegate().setBackgroundColor(ContextCompat.getColor(context, R.color.deep_orange));

        updateVerifyHint();
        codeCountdown.reset();
    }

    /**
     * Builds a 600 ms horizontal translation from slideFrom to slideTo, and moves step forward or
     * back only when it ends.
     */
    private void animateView(ImageView imageView) {
        // Copied now because direction may be overwritten by another press before this slide ends;
        // the end handler reads only the copy.
        final StepDirection slideDirection = direction;
        TranslateAnimation anim = new TranslateAnimation(slideFrom, slideTo, 0, 0);
        anim.setDuration(600);
        imageView.startAnimation(anim); // Apply animation to the view
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Forward: 1 to 2 shows the verification form, 2 to 3 shows the new-number form;
                // any other value changes nothing on screen.
                if (slideDirection == StepDirection.ADD_TO_HERE) {
                    step++;
                    switch (step) {
                        case 2:
                            showStepTwo();
                            break;
                        case 3:
                            showStepThree();
                            break;
                        default:
                            break;
                    }
                } else if (slideDirection == StepDirection.REDUCE_TO_HERE) {
                    step--;
                    switch (step) {
                        case 1:
                            resetToStepOne();
                            break;
                        case 2:
                            resetToStepTwo();
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Configures the shared verify box from step and verifyMode and leaves it untouched on step 1.
     * Step 2 in mode 1 and every step 3 use a numeric code of at most 8 characters with the
     * get-code button shown; step 2 in mode 2 takes text of at most 18 characters and hides the
     * button.
     */
    private void updateVerifyHint() {
        if (step == 2) {
            if (verifyMode == 1) {
                verifyNameText.setText("验证码");
                verifyCodeEdit.setHint("请输入验证码");
                verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                getCodeView.setVisibility(View.VISIBLE);
            } else {
                verifyNameText.setText("证件号码");
                verifyCodeEdit.setHint("请输入证件号");
                verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                verifyCodeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                getCodeView.setVisibility(View.GONE);
            }
        }
        if (step == 3) {
            verifyNameText.setText("验证码");
            verifyCodeEdit.setHint("请输入验证码");
            verifyCodeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
            verifyCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            getCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false at the first failing check, after a toast and opening the keyboard on the box
     * to fix. On step 3 the mobile box must be non-empty and pass PhoneUtil.isMobile after
     * trimming. For example, on step 2 in mode 2 with an empty box, the code check is skipped
     * because verifyMode is not 1 and step is not 3, so the ID-number check fails instead.
     */
    private boolean validateInput() {
        if (step == 3 && TextUtils.isEmpty(mobileEdit.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(context, mobileEdit);
            return false;
        }
        if (step == 3 && !PhoneUtil.isMobile(mobileEdit.getText().toString().trim())) {
            ToastUtil.show("请输入正确的手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(context, mobileEdit);
            return false;
        }
        // Step 3 always needs a code, whichever verifyMode was chosen on step one.
        if ((verifyMode == 1 || step == 3) && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtil.show("请输入验证码");
            verifyCodeEdit.requestFocus();
            KeyboardUtils.showSoftInput(context, verifyCodeEdit);
            return false;
        }
        if (verifyMode == 2 && step == 2 && TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
            ToastUtil.show("请输入证件号码");
            verifyCodeEdit.requestFocus();
            KeyboardUtils.showSoftInput(context, verifyCodeEdit);
            return false;
        }
        return true;
    }

    /**
     * On step 3 the code goes to the newly typed number, so that number is checked first; on step
     * 2 the prefilled current number is sent without these checks.
     */
    private void sendVerifyCode() {
        if (step == 3 && TextUtils.isEmpty(mobileEdit.getText().toString())) {
            ToastUtil.show("请输入手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(context, mobileEdit);
            return;
        }
        if (step == 3 && !PhoneUtil.isMobile(mobileEdit.getText().toString().trim())) {
            ToastUtil.show("请输入正确的手机号");
            mobileEdit.requestFocus();
            KeyboardUtils.showSoftInput(context, mobileEdit);
            return;
        }

        // The button stays disabled while the request is in flight; onSendCodeError re-enables it
        // and restores its label, and onSendCodeSuccess starts the countdown.
        getCodeView.setClickable(false);
        getCodeView.setText("获取中...");

        if (sendCodeRequest == null) {
            sendCodeRequest = new ApiRequest();
        }
        sendCodeRequest.setUrl("util/phonecode")
                .addParam("mobile", mobileEdit.getText().toString())
                .setSuccessListener((msg, data, extras) -> onSendCodeSuccess(msg, data, extras))
                .setFailListener((code, error) -> onSendCodeError(code, error))
                .post();
    }

    private void onSendCodeSuccess(String msg, String data, String extras) {
        codeCountdown.start();
        ToastUtil.show(getResString(R.string.base_sms_is_send));
    }

    private void onSendCodeError(int code, String error) {
        ToastUtil.show(error);
        getCodeView.setClickable(true);
        getCodeView.setText(getResString(R.string.base_get_verify_code));
    }

    /**
     * Sends the current mobile and the typed code; the loading indicator shown here is dismissed
     * by the finish listener whatever the outcome.
     */
    private void requestVerifyMobile() {
        showLoading();
        if (verifyMobileRequest == null) {
            verifyMobileRequest = new ApiRequest();
        }
        verifyMobileRequest.setUrl("auth/ainfo/verify/mobile")
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("code", verifyCodeEdit.getText().toString())
                .setSuccessListener((msg, data, extras) -> onVerifyMobileSuccess(msg, data, extras))
                .setFailListener((code, error) -> onVerifyMobileError(code, error))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * Verification passed, so the second image slides in and its end moves step from 2 to 3.
     */
    private void onVerifyMobileSuccess(String msg, String data, String extras) {
        slideInStepTwo();
    }

    private static void onVerifyMobileError(int code, String error) {
        ToastUtil.show(error);
    }

    /**
     * ID-card path of step two: the verify box text is sent as idcard together with the current
     * mobile.
     */
    private void requestCheckCard() {
        showLoading();
        if (checkCardRequest == null) {
            checkCardRequest = new ApiRequest();
        }
        checkCardRequest.setUrl("findpsw/checkcard")
                .addParam("mobile", mobileEdit.getText().toString())
                .addParam("idcard", verifyCodeEdit.getText().toString())
                .setSuccessListener((msg, data, extras) -> onCheckCardSuccess(msg, data, extras))
                .setFailListener((code, error) -> onCheckCardError(code, error))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    private void onCheckCardSuccess(String msg, String data, String extras) {
        slideInStepTwo();
    }

    private static void onCheckCardError(int code, String error) {
        ToastUtil.show(error);
    }

    /**
     * Sends the new number typed on step 3 together with the code that was sent to it.
     */
    private void requestModifyMobile() {
        showLoading();
        if (modifyMobileRequest == null) {
            modifyMobileRequest = new ApiRequest();
        }
        modifyMobileRequest.setUrl("auth/ainfo/modify/mobile")
                .addParam("mobile", mobileEdit.getText().toString()) // 新手机号码
                .addParam("code", verifyCodeEdit.getText().toString()) // 验证码
                .setSuccessListener((msg, data, extras) -> onModifyMobileSuccess(msg, data, extras))
                .setFailListener((code, error) -> onModifyMobileError(code, error))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * A successful change ends the session instead of moving to another step.
     */
    private void onModifyMobileSuccess(String msg, String data, String extras) {
        logoutAndReturnToLogin();
    }

    private static void onModifyMobileError(int code, String error) {
        ToastUtil.show(error);
    }

    /**
     * After modifying the phone number successfully, it will be forced to log out and jump to the login page for re-login
     */
    private void logoutAndReturnToLogin() {
        // Posts a FlagEvent with false, clears the stored session, posts a ClickEvent, then opens
        // the login route and closes this page.
        EventBus.getDefault().post(new FlagEvent(false));
        UserPrefs.clearSession();
        EventBus.getDefault().post(new ClickEvent());
        ToastUtil.show("手机号更改成功，请重新登录");
        ARouter.getInstance().build("/account/LoginActivity").navigation();
        finish();
    }

    /**
     * Passes each of the four request objects to cancelRequest when the page is destroyed; any
     * request that was never started is still null here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(sendCodeRequest);
        RequestUtils.cancelRequest(verifyMobileRequest);
        RequestUtils.cancelRequest(checkCardRequest);
        RequestUtils.cancelRequest(modifyMobileRequest);
    }

    /**
     * Value captured by each slide; the end handler switches on it to choose between the show
     * methods and the reset methods.
     */
    public enum StepDirection {
        ADD_TO_HERE, REDUCE_TO_HERE
    }
}
