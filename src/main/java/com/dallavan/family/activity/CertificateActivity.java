/*
 * A screen that certifies a family member's account in one of two ways, chosen from the
 * reserved-type dictionary. With iid 1 (reserved phone), the number the hospital has on file is
 * fetched, an SMS code is sent to it and checked, and the medical cards returned with that number
 * are bound together. With any other way, the user picks a card type, types a card number, and
 * that one card is bound. The phone lookup fills phoneNumber, hasReservedPhone and cardList, and
 * the later send, verify and bind steps read them; the get-code row becomes visible only after a
 * successful lookup. Both ways end in finishCertification, which may update the stored login user,
 * posts a ToggleEvent and closes the screen.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.DictionaryHelper;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.event.ToggleEvent;
import com.dallavan.baselib.model.CardVo;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.VerifyCodeCountDown;
import com.dallavan.baselib.util.DialogUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.util.PhoneUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog.MessageDialogBuilder;
import com.dallavan.baselib.view.picker.OptionsPicker;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;
import com.dallavan.family.dialog.BindCardDialog;
import com.dallavan.family.model.CertificateVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *   desc   : 家庭账户认证界面
 * </pre>
 */
@Route(path = "/family/CertificateActivity")
public class CertificateActivity extends BaseActivity {
    /**
     * The member being certified. Its realname and idcard fill the header, its mobile goes to the
     * phone lookup, and its id is sent as fid unless it is the logged-in user.
     */
    @Autowired(name = "familyVo") FamilyVo family;

    private TextView nameText;
    private TextView idcardText;
    private LinearLayout certificateWayLayout;
    private TextView certificateWayText;

    private EditText mobileEdit;
    private RoundTextView getCodeButton;
    private EditText verifyCodeEdit;
    private LinearLayout mobileLayout;

    private TextView cardTypeText;
    private EditText cardNumEdit;
    private LinearLayout cardLayout;

    private TextView helpText;
    private TextView submitText;

    private OptionsPicker<String> certificateWayPicker;
    private OptionsPicker<String> cardTypePicker;
    private DictionaryVo certificateWay;
    /**
     * The wheel index last chosen in the way picker, restored when the picker reopens. The "yes"
     * path of the opening dialog sets certificateWay to entry 0 without changing this index, which
     * defaults to 0.
     */
    private int certificateWayIndex;
    private ArrayList<String> certificateWayOptions;
    private DictionaryVo cardType;
    private int cardTypeIndex;
    private ArrayList<String> cardTypeOptions;

    /**
     * Cleared each time the phone way is chosen and set only after the lookup returns a valid
     * mobile number; submitting with the phone way is refused while it is false.
     */
    private boolean hasReservedPhone;//是否获取到预留手机号
    private boolean isSpecialCardType;//首张就诊卡类型是否为 5，认证成功后需弹框提示
    /**
     * The raw number returned by the lookup. The edit box shows a formatted copy, so sending and
     * checking the code use this field rather than the box text.
     */
    private String phoneNumber;
    /**
     * Filled by the lookup only when it returns at least one card, and read by bindCards after the
     * code is verified.
     */
    private List<CardVo> cardList = new ArrayList<>();
    /**
     * Each request object is created on first use and reused afterwards, so onDestroy can cancel
     * whichever ones exist.
     */
    private ApiRequest phoneQueryRequest;
    private ApiRequest sendCodeRequest;
    private ApiRequest verifyCodeRequest;
    private ApiRequest addCardRequest;
    private ApiRequest addCardsRequest;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_activity_certificate);

        initView();
        setListeners();

        //进入时询问，选“是”则使用第一种认证方式
        new MessageDialogBuilder(context).setMessage(getResString(R.string.family_certificate_tips_is_first)).setCancelable(false)
                .setPositiveButton("是", (dialog, which) -> {
                    dialog.dismiss();
                    // Sets the same state a picker choice sets (apart from the index) and switches
                    // the panels, so the phone lookup starts when this entry's iid is 1. Choosing
                    // "no" leaves certificateWay null, and submit then asks the user to pick a
                    // way.
                    certificateWay = DictionaryHelper.getReservedTypes().get(0);
                    certificateWayText.setText(certificateWay.title);
                    onCertificateWayChanged(certificateWay.iid);
                })
                .setNegativeButton("否", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
    }

    private void initView() {
        setupToolbar(getResString(R.string.family_certificate));
        bindViews();

        // family must already be set here, because its name and ID number are read at once.
        nameText.setText(family.realname);
        idcardText.setText(family.idcard);
    }

    private void bindViews() {
        nameText = findViewById(R.id.name_tv);
        idcardText = findViewById(R.id.idcard_tv);
        certificateWayLayout = findViewById(R.id.certificate_way_layout);
        certificateWayText = findViewById(R.id.certificate_way_tv);

        mobileEdit = findViewById(R.id.mobile_edt);
        getCodeButton = findViewById(R.id.get_code_tv);
        verifyCodeEdit = findViewById(R.id.verify_code_edt);
        mobileLayout = findViewById(R.id.mobile_layout);

        cardTypeText = findViewById(R.id.card_type_tv);
        cardNumEdit = findViewById(R.id.card_num_edt);
        cardLayout = findViewById(R.id.card_layout);

        helpText = findViewById(R.id.help_tv);
        submitText = findViewById(R.id.submit_tv);
    }

    @SuppressLint("CheckResult") private void setListeners() {
        ClickUtil.setOnClickListener(certificateWayLayout, this::showCertificateWayPicker);
        findViewById(R.id.card_type_layout).setOnClickListener(this::showCardTypePicker);
        ClickUtil.setOnClickListener(getCodeButton, this::onGetCodeClick);
        ClickUtil.setOnClickListener(submitText, this::onSubmitClick);
        ClickUtil.setOnClickListener(helpText, this::openLicense);
    }

    /**
     * 选择认证方式
     *
     * @param v view
     */
    private void showCertificateWayPicker(View v) {
        KeyboardUtils.hideKeyboard(this);
        // The option titles are built from the dictionary and cached; they are rebuilt only while
        // the cache is null or empty.
        if (certificateWayOptions == null || certificateWayOptions.size() == 0) {
            certificateWayOptions = getTitles(DictionaryHelper.getReservedTypes());
        }
        // The picker is created on the first open; later opens reuse it and preselect the last
        // chosen index.
        if (certificateWayPicker == null) {
            initCertificateWayPicker();
        }
        certificateWayPicker.setOptions(certificateWayOptions);
        certificateWayPicker.setLinkage(false);
        certificateWayPicker.setSelectedIndex(certificateWayIndex);
        certificateWayPicker.show();
    }

    /**
     * 选择卡类型
     *
     * @param v view
     */
    private void showCardTypePicker(View v) {
        KeyboardUtils.hideKeyboard(this);
        if (cardTypeOptions == null || cardTypeOptions.size() == 0) {
            cardTypeOptions = getTitles(DictionaryHelper.getCardTypes());
        }
        if (cardTypePicker == null) {
            initCardTypePicker();
        }
        cardTypePicker.setOptions(cardTypeOptions);
        cardTypePicker.setLinkage(false);
        cardTypePicker.setSelectedIndex(cardTypeIndex);
        cardTypePicker.show();
    }

    /**
     * 获取验证码
     *
     * @param v view
     */
    private void onGetCodeClick(View v) {
        showSendCodeConfirm();
    }

    /**
     * 请求认证
     *
     * @param view view
     */
    private void onSubmitClick(View view) {
        if (certificateWay == null) {
            ToastUtil.show("请选择认证方式");
            return;
        }
        // The phone way needs a reserved number and a typed code, and a successful check leads on
        // to binding. Every other way needs a chosen card type and a card number.
        if (certificateWay.iid == 1) {//使用预留手机号认证方式
            if (!hasReservedPhone) {
                ToastUtil.show("未获取到预留手机号，无法认证");
                return;
            }
            if (TextUtils.isEmpty(verifyCodeEdit.getText().toString())) {
                ToastUtil.show(getResString(R.string.base_input_verify_code_please));
                KeyboardUtils.showSoftInput(context, verifyCodeEdit);
                return;
            }
            verifyCode();//其中请求成功后执行的代码会去绑定所有查到的就诊卡
        } else {
            // An empty label means no card type was picked, because the picker sets cardType and
            // this label together; addCard depends on this when it reads cardType.iid.
            if (TextUtils.isEmpty(cardTypeText.getText().toString())) {
                ToastUtil.show(getResString(R.string.family_select_card_type_please));
                return;
            }
            if (TextUtils.isEmpty(cardNumEdit.getText().toString())) {
                ToastUtil.show(getResString(R.string.family_input_card_number_please));
                KeyboardUtils.showSoftInput(context, cardNumEdit);
                return;
            }
            addCard();
        }
    }

    /**
     * 打开使用协议
     *
     * @param v view
     */
    private void openLicense(View v) {
        // The base URL comes from the app service found through ARouter, and the path "lisence" is
        // appended to it directly with no separator.
        String host = ARouter.getInstance().navigation(IAppService.class).getWechatClientUrl();
        ARouter.getInstance().build("/baselib/WebActivity")
                .withString("title", getResString(R.string.family_certificate))
                .withString("url", host + "lisence")
                .navigation();
    }

    private void showSendCodeConfirm() {
        // The code is requested only after the user confirms this dialog, which cannot be
        // cancelled and whose text names the number shown in the mobile box.
        new MessageDialogBuilder(context).setMessage(buildSendCodeTip()).setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    requestVerifyCode();//获取验证码
                }).create().show();
    }

    /**
     * 获取验证码提示
     */
    private String buildSendCodeTip() {
        // Built as the left tip, then the formatted number from the mobile box, then the right
        // tip.
        return getResString(R.string.family_certificate_tips_left)
                + mobileEdit.getText().toString()
                + getResString(R.string.family_certificate_tips_right);
    }

    /**
     * 认证方式改变时处理
     *
     * @param iid 类型，1-预留手机号认证，其他-卡片认证
     */
    private void onCertificateWayChanged(int iid) {
        // For the phone way both panels are hidden at first; the mobile panel appears only when
        // the lookup returns a valid number. The flag is cleared so that an earlier lookup cannot
        // let submit through.
        if (iid == 1) {
            cardLayout.setVisibility(View.GONE);
            mobileLayout.setVisibility(View.GONE);
            hasReservedPhone = false;
            //请求预留手机号
            requestReservedPhone();
        } else {
            // These values stay as they were on this path: hasReservedPhone, cardList and
            // isSpecialCardType keep their earlier values, but neither submit nor
            // finishCertification reads them unless the way's iid is 1.
            cardLayout.setVisibility(View.VISIBLE);
            mobileLayout.setVisibility(View.GONE);
        }
    }

    private void initCertificateWayPicker() {
        certificateWayPicker = new OptionsPicker<>(context);
        certificateWayPicker.setCyclic(true);
        certificateWayPicker.setTitle("请选择认证方式");
        certificateWayPicker.setOnOptionsSelectListener((options1, option2, option3) -> {
            certificateWayIndex = options1;
            // The options were built from this same dictionary call in order, so the wheel index
            // points straight at the matching entry.
            certificateWay = DictionaryHelper.getReservedTypes().get(options1);
            certificateWayText.setText(certificateWay.title);
            onCertificateWayChanged(certificateWay.iid);
        });
    }

    private void initCardTypePicker() {
        cardTypePicker = new OptionsPicker<>(context);
        cardTypePicker.setCyclic(true);
        cardTypePicker.setTitle("请选择卡类型");
        cardTypePicker.setOnOptionsSelectListener((options1, option2, option3) -> {
            cardTypeIndex = options1;
            // cardType is set together with its label; onSubmitClick checks that label before
            // addCard reads cardType.
            cardType = DictionaryHelper.getCardTypes().get(options1);
            cardTypeText.setText(cardType.title);
        });
    }

    /**
     * 将字典列表转换成标题字符串列表
     *
     * @param list 字典列表
     * @return 列表
     */
    private ArrayList<String> getTitles(ArrayList<DictionaryVo> list) {
        // Keeps the dictionary order so that a picker index equals an index into the source list;
        // an empty input gives an empty list.
        ArrayList<String> cardTypeOptions = new ArrayList<>();
        for (DictionaryVo vo : list) cardTypeOptions.add(vo.title);
        return cardTypeOptions;
    }

    /**
     * 绑定查询到的就诊卡，只有一张时直接绑定，多张时弹框确认
     */
    private void bindCards() {
        // With no cards, a notice is shown and nothing is bound. With one card, it is bound
        // directly with no dialog. With more, the list that BindCardDialog passes back is sent
        // together with that dialog, and addCards closes the dialog once the call succeeds.
        if (cardList.size() == 0) {
            ToastUtil.show(getResString(R.string.family_not_query_card_info));
            return;
        }
        if (cardList.size() == 1) {
            addCards(cardList, null);
        }
        if (cardList.size() > 1) {
            new BindCardDialog(this.context).setCards(cardList).setOnConfirmListener((cardList, dialog) -> {
                LogUtil.log("TAG", "cardList.size()=" + cardList.size());
                addCards(cardList, dialog);
            }).build().show();
        }
    }

    /**
     * 请求预留电话
     */
    private void requestReservedPhone() {
        showLoading();
        if (phoneQueryRequest == null) {
            phoneQueryRequest = new ApiRequest();
        }
        // fid is sent as an empty string for the logged-in user and as the member id otherwise;
        // addCards and addCard follow the same rule.
        phoneQueryRequest.setUrl("auth/register/getHisPhone")
                .addParam("fid", family.isLoginUser() ? "" : "" + family.id)
                .addParam("patientMobile", family.mobile)
                .setSuccessListener((msg, data, extras) -> {

                    // If parsing yields null, the screen stays unchanged and no message is shown.
                    CertificateVo vo = JSON.parseObject(data, CertificateVo.class);
                    if (vo != null) {

                        // An empty or badly formed number shows a message naming the member and ID
                        // number and returns early. hasReservedPhone stays false, so the phone way
                        // cannot be submitted.
                        if (TextUtils.isEmpty(vo.phone)) {
                            DialogUtil.showMessage(context, family.realname + "  " + family.idcard + "  您在本院建档时未预留手机号，请到医院窗口完善信息" + getResString(R.string.family_certificate_tips_card));
                            return;
                        }
                        if (!PhoneUtil.isMobile(vo.phone)) {
                            DialogUtil.showMessage(context, family.realname + "  " + family.idcard + "  您在本院建档时预留手机号" + vo.phone + "格式错误，请到医院窗口修改信息" + getResString(R.string.family_certificate_tips_card));
                            return;
                        }
                        hasReservedPhone = true;
                        phoneNumber = vo.phone;
                        mobileEdit.setText(PhoneUtil.format(phoneNumber));
                        mobileLayout.setVisibility(View.VISIBLE);

                        // The cards are replaced only when some are returned. An empty or missing
                        // list leaves cardList and isSpecialCardType as they were, and if cardList
                        // is still empty, bindCards later reports that no cards were found.
                        if (vo.listMedicalCard != null && vo.listMedicalCard.size() > 0) {
                            isSpecialCardType = vo.listMedicalCard.get(0).patientMedicalCardType.equals("5");//标识为是特殊就诊卡
                            cardList.clear();
                            cardList.addAll(vo.listMedicalCard);
                        }

                    }
                })
                .setFailListener((code, msg) -> ToastUtil.show(msg))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        // The button is disabled before the request. On failure it is re-enabled with its label,
        // and on success VerifyCodeCountDown takes the button over.
        getCodeButton.setClickable(false);
        getCodeButton.setText("获取中...");
        if (sendCodeRequest == null) {
            sendCodeRequest = new ApiRequest();
        }
        // No loading dialog is shown for this call; the disabled button with its in-progress label
        // is the only sign of progress.
        sendCodeRequest.setUrl("util/phonecode")
                .addParam("mobile", phoneNumber)
                .setSuccessListener((msg, data, extras) -> {

                    new VerifyCodeCountDown(this, getCodeButton).start();
                    ToastUtil.show("已成功发送短信");

                })
                .setFailListener((code, msg) -> {
                    ToastUtil.show(msg);
                    getCodeButton.setClickable(true);
                    getCodeButton.setText("获取验证码");
                })
                .post();
    }

    /**
     * 校验验证码
     */
    private void verifyCode() {
        showLoading();
        if (verifyCodeRequest == null) {
            verifyCodeRequest = new ApiRequest();
        }
        // The typed code is checked against phoneNumber. If the check fails, only the server
        // message is shown, so the user can retype the code and submit again.
        verifyCodeRequest.setUrl("util/phonecode/verify")
                .addParam("mobile", phoneNumber)
                .addParam("code", verifyCodeEdit.getText().toString())
                .setSuccessListener((msg, data, extras) -> {
                    bindCards();
                })
                .setFailListener((code, msg) -> {
                    ToastUtil.show(msg);
                })
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * 绑定卡列表
     *
     * @param cardList 卡
     * @param dialog   弹框
     */
    private void addCards(List<CardVo> cardList, Dialog dialog) {
        showLoading();
        if (addCardsRequest == null) {
            addCardsRequest = new ApiRequest();
        }
        // All cards go as one JSON array string in the "cards" parameter. The dialog is closed
        // only on success, so after a failure it stays open for another try.
        addCardsRequest.setUrl("auth/ainfo/card/adds")
                .addParam("fid", family.isLoginUser() ? "" : "" + family.id)
                .addParam("cards", JSON.toJSONString(cardList))
                .setSuccessListener((msg, data, extras) -> {
                    // dialog is null on the single-card path, where no selection dialog was
                    // opened.
                    if (dialog != null) dialog.dismiss();
                    finishCertification();
                })
                .setFailListener((code, msg) -> ToastUtil.show(msg))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * 绑定卡
     */
    private void addCard() {
        showLoading();
        if (addCardRequest == null) {
            addCardRequest = new ApiRequest();
        }
        // cardtype sends the iid of the dictionary entry, not the label text shown to the user.
        addCardRequest.setUrl("auth/ainfo/card/add")
                .addParam("fid", family.isLoginUser() ? "" : "" + family.id)
                .addParam("cardtype", cardType.iid)
                .addParam("cardnum", cardNumEdit.getText().toString())
                .setSuccessListener((msg, data, extras) -> {
                    finishCertification();
                })
                .setFailListener((code, msg) -> ToastUtil.show(msg))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * 绑定成功
     */
    private void finishCertification() {
        // The blocking dialog appears only for the phone way when the first looked-up card had
        // type "5"; every other success shows a toast instead. Both branches end in
        // finishWithResult, and because the dialog cannot be cancelled, its button is the only way
        // on.
        if (certificateWay.iid == 1 && isSpecialCardType)//预留手机号认证且是特殊就诊卡时，弹框提示后再结束
            new MessageDialogBuilder(context).setMessage(getResString(R.string.family_certificate_success)).setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        finishWithResult();
                    }).create().show();
        else {
            ToastUtil.show("认证成功");
            finishWithResult();
        }
    }

    /**
     * 完成认证
     */
    private void finishWithResult() {
        // For the logged-in user, the stored profile is marked certified by setting
        // certificationValidityPeriod to "1" and saving it, so later reads from UserPrefs see the
        // change.
        if (family.isLoginUser()) {
            LoginUserVo user = UserPrefs.getLoginUser();
            user.certificationValidityPeriod = "1";
            UserPrefs.saveLoginUser(user);
        }

        //通知认证完成
        EventBus.getDefault().post(new ToggleEvent(family.isLoginUser()));

        // The ToggleEvent, which carries whether the member is the logged-in user, is posted
        // before the screen closes; CertificateManageActivity reloads its contacts when it
        // receives one.
        finish();
    }

    /**
     * Every request field is passed to RequestUtils.cancelRequest when the screen is destroyed,
     * including fields for requests that were never created.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(phoneQueryRequest);
        RequestUtils.cancelRequest(sendCodeRequest);
        RequestUtils.cancelRequest(verifyCodeRequest);
        RequestUtils.cancelRequest(addCardRequest);
        RequestUtils.cancelRequest(addCardsRequest);
    }
}
