/*
 * Lets the user top up a hospital prepayment for a chosen patient. It looks up the patient's
 * inpatient balance, takes an amount that is typed or picked plus a payment type, and hands the
 * payment to the parent BasePayActivity. The inherited family, amount and payType fields are the
 * shared state, and onFamilyUpdated and onPayComplete both rerun queryBalance. Its reply sets
 * family.inHosNumber, which gates paying in onConfirmPay, goes into the pay body and decides
 * whether the record button shows.
 */
package com.dallavan.prepay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectAmountView;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.PrepayVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

/**
 * 住院预缴
 */
@Route(path = "/prepay/PrepayHomeActivity")
public class PrepayHomeActivity extends BasePayActivity {

    private TextView nameTv;
    private TextView inHosNumberTv;
    private TextView consumptionAmountTv;
    private TextView prepayAmountTv;
    private RoundTextView viewRecordTv;
    private EditText amountInput;

    private SelectPayTypeLayout payTypeLayout;
    private BottomPayLayout bottomPayLayout;

    private ApiRequest requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prepay_activity_home);

        initViews();

        setListeners();

        // Opens the patient picker at once; the name and balance are filled in by onFamilyUpdated,
        // not here.
        openChangeFamily();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.prepay_prepay));

        nameTv = findViewById(R.id.name_tv);
        inHosNumberTv = findViewById(R.id.zyh_02_tv);
        consumptionAmountTv = findViewById(R.id.consumption_amount_tv);
        prepayAmountTv = findViewById(R.id.prepay_amount_tv);
        viewRecordTv = findViewById(R.id.view_record_tv);
        amountInput = findViewById(R.id.amount_edt);

        bottomPayLayout = findViewById(R.id.bottom_pay_layout);
        payTypeLayout = findViewById(R.id.pay_type_layout);
    }

    @SuppressLint("CheckResult")
    private void setListeners() {

        // 切换就诊人
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), v -> {
            onChangeFamilyClick(v);
        });

        // 查看明细
        ClickUtil.setOnClickListener(viewRecordTv, v -> {
            onViewRecordClick(v);
        });

        // 输入充值金额
        RxTextView.textChanges(amountInput).map(CharSequence::toString).subscribe(string -> {
            // Every text change recomputes amount, including the current text that RxTextView
            // emits when the subscription starts.
            onAmountTextChanged(string);
        });

        // 点选充值金额
        SelectAmountView selectAmountView = findViewById(R.id.select_amount_view);
        selectAmountView.setOnAmountClickListener(tabId -> {
            // A preset tab overwrites the amount that was typed, and the later of the two actions
            // wins.
            onAmountSelected(tabId);
        });

        // 点选支付方式
        payTypeLayout.setOnPayTypeClickListener(payType -> {
            onPayTypeSelected(payType);
        });

        // 确认缴费
        bottomPayLayout.setOnConfirmClickListener(() -> {
            onConfirmPay();
        });
    }

    private void onChangeFamilyClick(View v) {
        openChangeFamily();
    }

    private void onViewRecordClick(View v) {
        // Passes the current family under "familyVo", the key PrePayRecordActivity reads; the
        // button is visible only once an inpatient number is known.
        ARouter.getInstance()
                .build("/prepay/PrePayRecordActivity")
                .withParcelable("familyVo", family)
                .navigation();
    }

    private void onAmountTextChanged(String amountStr) throws Exception {
        try {
            // Empty text counts as 0 and "12.5" gives 12.5; text that Double.parseDouble rejects
            // falls through to the catch.
            amount = !TextUtils.isEmpty(amountStr) ? Double.parseDouble(amountStr) : 0;
            bottomPayLayout.setAmount(amount);
        } catch (Exception e) {
            ToastUtil.show("请输入正确的金额");
            // Clearing the field fires another text change with an empty string, which again sets
            // amount to 0.
            amountInput.setText("");
            amount = 0;
            bottomPayLayout.setAmount(amount);
        }
    }

    private void onAmountSelected(int tabId) {
        // The tab id itself is used as the amount.
        amount = tabId;
        bottomPayLayout.setAmount(amount);
    }

    private void onPayTypeSelected(int payType) {
        this.payType = payType;
    }

    private void onConfirmPay() {
        KeyboardUtils.hideKeyboard(this);

        // The checks run in the order patient, amount, payment type, inpatient number; the first
        // one that fails shows its toast and stops.
        if (family == null) {
            ToastUtil.show("请选择就诊人");
            return;
        }
        // Anything under one cent is rejected, including 0, negative values and, for example,
        // 0.005; the keyboard is then reopened on the amount field.
        if (amount == 0 || amount < 0.01) {
            ToastUtil.show("请输入充值金额");
            KeyboardUtils.showSoftInput(context, amountInput);
            return;
        }
        // -1 表示尚未选择支付方式
        if (payType == -1) {
            ToastUtil.show("请选择支付方式");
            return;
        }
        // onBalanceLoaded sets inHosNumber to an empty string when the lookup returns no stay.
        if (TextUtils.isEmpty(family.inHosNumber)) {
            ToastUtil.show("未查询到住院信息");
            return;
        }

        requestHosPayOrder(family);
    }

    private void queryBalance() {
        showLoadingMessage("住院信息查询中...");
        // Created lazily and reused for every lookup, so onDestroy cancels this same object.
        if (requester == null) {
            requester = new ApiRequest();
        }
        requester.setUrl("auth/hospitalization/getBalance")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .setSuccessListener((msg, data, extras) -> {
                    onBalanceLoaded(msg, data, extras);
                })
                .setFailListener((code, message) -> {
                    onBalanceError(code, message);
                })
                .setFinishListener(() -> {
                    onBalanceFinished();
                })
                .post();
    }

    private void onBalanceLoaded(String msg, String json, String extras) {
        PrepayVo vo = JSON.parseObject(json, PrepayVo.class);
        if (vo != null) {
            // The record number is stored on family for paying and for the record page, while the
            // separate record code is the value shown to the user.
            family.inHosNumber = vo.inHospitalRecordNumber;
            inHosNumberTv.setText(vo.inHospitalRecordCode);
            consumptionAmountTv.setText(PriceUtil.formatPrice(vo.payedAmount, 12, 14));
            prepayAmountTv.setText(PriceUtil.formatPrice(vo.surplusAmount, 12, 14));
        } else {
            ToastUtil.show("未查询到住院信息");
            // 没有住院信息
            family.inHosNumber = "";
            inHosNumberTv.setText("");
            consumptionAmountTv.setText("");
            prepayAmountTv.setText("");
        }
    }

    private static void onBalanceError(int code, String message) {
        ToastUtil.show(message);
    }

    private void onBalanceFinished() {
        dismissLoading();
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        viewRecordTv.setVisibility(TextUtils.isEmpty(family.inHosNumber) ? View.INVISIBLE : View.VISIBLE);
    }

    /************************** pay ****************************/

    @Override
    protected void onFamilyReady() {
    }

    @Override
    protected void onFamilyUpdated() {
        nameTv.setText(family.realname);
        queryBalance();
    }

    @Override
    protected String getPayBody() {
        PayBodyVo bodyVo = new PayBodyVo();
        bodyVo.busType = "4";
        // The patient code and the inpatient number set by onBalanceLoaded are written into the
        // JSON string returned here.
        bodyVo.patientCode = family.patientcode;
        bodyVo.inHospitalRecordNumber = family.inHosNumber;
        return bodyVo.toJson().toString();
    }

    @Override
    protected void onPayComplete() {
        // Reloads the balance so the displayed amounts reflect the payment just made.
        queryBalance();
    }

    /**************************** 其他 ******************************/

    @Override
    protected void openChangeFamily() {
        // Opens the picker without requiring a card to be chosen.
        ARouter.getInstance()
                .build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", false)
                .navigation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The requester is still null here if no balance lookup ever started.
        RequestUtils.cancelRequest(requester);
    }

}
