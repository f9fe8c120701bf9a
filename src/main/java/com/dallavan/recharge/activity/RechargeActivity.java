/*
 * Runs the account recharge screen for one family member. It loads the account balance, the unpaid
 * amount and the amount to pay from the server, lets the user type or tap a recharge amount and
 * pick a pay type, and passes a valid order to requestHosPayOrder. The click and text listeners
 * write the shared family, amount and payType fields, and submitRecharge reads them. The account
 * query runs again whenever the family changes or a payment completes, and onDestroy cancels its
 * request.
 */
package com.dallavan.recharge.activity;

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
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.KeyboardUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.model.PayBodyVo;
import com.dallavan.basepay.view.BottomPayLayout;
import com.dallavan.basepay.view.SelectAmountView;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.recharge.R;
import com.dallavan.recharge.model.RechargeVo;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * The route path lets other screens open this one through ARouter, and a caller may pass the
 * family as the "familyVo" parcelable extra.
 */
@Route(path = "/recharge/RechargeHomeActivity")
public class RechargeActivity extends BasePayActivity {

    private TextView nameTv;
    private TextView balanceTv;
    private TextView unpaidAmountTv;
    private TextView toPayAmountTv;
    private RoundTextView accountListTv;
    private EditText amountEdt;
    private SelectPayTypeLayout payTypeLayout;
    private BottomPayLayout bottomPayLayout;

    /**
     * One request object is reused for every account query, so onDestroy has a single request to
     * cancel.
     */
    private ApiRequest unpaidAmountRequest;
    /**
     * Holds the last parsed account summary and is set to null when a query fails.
     */
    private RechargeVo rechargeVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        // The views must be looked up before bindListeners and before the family name is shown
        // below, because both read these fields.
        initViews();

        bindListeners();

        family = getIntent().getParcelableExtra("familyVo");
        // When the intent carries a family, its name is shown and the account query runs at once.
        // Without one, the family change flow opens instead, so no query is posted with a null
        // family.
        if (family != null) {
            nameTv.setText(family.getNameAndCardNumber());
            queryUnpaidAmount();
        } else {
            openChangeFamily();
        }
    }

    private void initViews() {
        // 初始化头部
        setupToolbar(getResString(R.string.recharge_account_recharge));

        // 初始化界面控件
        nameTv = (TextView) findViewById(R.id.name_tv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        unpaidAmountTv = (TextView) findViewById(R.id.unpaid_amount_tv);
        toPayAmountTv = (TextView) findViewById(R.id.to_pay_amount_tv);
        accountListTv = (RoundTextView) findViewById(R.id.account_list_tv);
        amountEdt = (EditText) findViewById(R.id.amount_edt);
        bottomPayLayout = (BottomPayLayout) findViewById(R.id.bottom_pay_layout);
        payTypeLayout = (SelectPayTypeLayout) findViewById(R.id.pay_type_layout);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        // 切换就诊人
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFamilySelectClick(v);
            }
        });
        // 账户明细
        ClickUtil.setOnClickListener(accountListTv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecordList(v);
            }
        });

        // 编辑框输入充值金额
        RxTextView.textChanges(amountEdt)
                .map(new Function<CharSequence, String>() {
                    @Override
                    public String apply(CharSequence charSequence) throws Exception {
                        return charSequence.toString();
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // RxTextView emits the current text as soon as it is subscribed and again
                        // on every edit. So amount starts from the field's content, where empty
                        // text gives 0, and then follows each keystroke.
                        onAmountChanged(s);
                    }
                });
        // 快速选择金额
        SelectAmountView selectAmountView = (SelectAmountView) findViewById(R.id.select_amount_view);
        // A quick-pick amount sets amount and the bottom bar directly, and the text in the edit
        // box is left as it is.
        selectAmountView.setOnAmountClickListener(new SelectAmountView.OnAmountClickListener() {
            @Override
            public void onAmountClick(int amount) {
                onAmountSelected(amount);
            }
        });

        // 支付方式
        payTypeLayout.setOnPayTypeClickListener(new SelectPayTypeLayout.OnPayTypeClickListener() {
            @Override
            public void onPayTypeClick(int type) {
                setPayType(type);
            }
        });

        // 提交
        bottomPayLayout.setOnConfirmClickListener(new BottomPayLayout.OnConfirmClickListener() {
            @Override
            public void onConfirmClick() {
                submitRecharge();
            }
        });
    }

    private void onFamilySelectClick(View v) {
        openChangeFamily();
    }

    private void openRecordList(View v) {
        ARouter.getInstance()
                .build("/recharge/RechargeRecordActivity")
                .withParcelable("familyVo", family)
                .navigation();
    }

    private void onAmountChanged(String s) throws Exception {
        try {
            // Empty text counts as 0, and any other text must parse as a double. For example,
            // "12.5" gives 12.5, and the bottom bar shows that amount.
            amount = TextUtils.isEmpty(s) ? 0 : Double.parseDouble(s);
            bottomPayLayout.setAmount(amount);
        } catch (Exception e) {
            ToastUtil.show("请输入正确的金额");
            amountEdt.setText("");
            amount = 0;
            bottomPayLayout.setAmount(amount);
        }

    }

    private void onAmountSelected(int amount) {
        this.amount = amount;
        bottomPayLayout.setAmount(this.amount);
    }

    private void setPayType(int type) {
        this.payType = type;
    }

    private void submitRecharge() {
        // The keyboard is hidden before any check, and only a failed amount check reopens it on
        // the amount field.
        KeyboardUtils.hideKeyboard(this);
        if (family == null) {
            ToastUtil.show("请选择就诊人");
            return;
        }
        // Any amount below 0.01 stops the order, including 0 and negative values; 0.005 is
        // rejected and 0.01 passes.
        if (amount == 0 || amount < 0.01) {
            ToastUtil.show("请输入充值金额");
            KeyboardUtils.showSoftInput(context, amountEdt);
            return;
        }
        // A payType of -1 is treated as not chosen.
        if (payType == -1) {
            ToastUtil.show("请选择支付方式");
            return;
        }
        // This line is reached only when the family, the amount and the pay type are all set.
        requestHosPayOrder(family);
    }

    /**
     * 查询未支付金额
     */
    private void queryUnpaidAmount() {
        showLoadingMessage("账户查询中...");
        if (unpaidAmountRequest == null) {
            unpaidAmountRequest = new ApiRequest();
        }
        // hospitalCode comes from the logged-in user and patientCode from the current family, so
        // family must be non-null whenever this runs.
        unpaidAmountRequest.setUrl("auth/hisaccount/unpaidAmount")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientCode", family.patientcode)
                .setSuccessListener(new ApiRequest.SuccessListener() {
                    @Override
                    public void onSuccess(String msg, String data, String extras) {
                        onUnpaidAmountLoaded(msg, data, extras);
                    }
                })
                .setFailListener(new ApiRequest.FailListener() {
                    @Override
                    public void onFail(int code, String msg) {
                        onUnpaidAmountError(code, msg);
                    }
                })
                .setFinishListener(new ApiRequest.FinishListener() {
                    @Override
                    public void onFinish() {
                        dismissLoading();
                    }
                })
                .post();
    }

    private void onUnpaidAmountLoaded(String msg, String data, String extras) {
        // The data string is parsed into a RechargeVo. A null result is handled like a failed
        // query: the labels are cleared and the account list entry is hidden.
        rechargeVo = JSON.parseObject(data, RechargeVo.class);
        if (rechargeVo != null) {
            balanceTv.setText(rechargeVo.getAccountBalance());
            unpaidAmountTv.setText(rechargeVo.geUnpaidAmount());
            toPayAmountTv.setText(rechargeVo.getPaymentAmount());
            accountListTv.setVisibility(View.VISIBLE);
        } else {
            ToastUtil.show(getResString(R.string.base_account_query_failed));
            balanceTv.setText("");
            unpaidAmountTv.setText("");
            toPayAmountTv.setText("");
            accountListTv.setVisibility(View.GONE);
        }
    }

    private void onUnpaidAmountError(int code, String msg) {
        dismissLoading();
        rechargeVo = null;
        ToastUtil.show(getResString(R.string.base_account_query_failed));
        balanceTv.setText("");
        unpaidAmountTv.setText("");
        toPayAmountTv.setText("");
        accountListTv.setVisibility(View.GONE);
    }

    @Override
    protected void onFamilyReady() {
    }

    @Override
    protected void onFamilyUpdated() {
        nameTv.setText(family.getNameAndCardNumber());
        // A new family means new account data, so the labels are refreshed by querying again.
        queryUnpaidAmount();
    }

    @Override
    protected String getPayBody() {
        PayBodyVo vo = new PayBodyVo();
        // busType "3" and the family's patient code form the pay body, which is returned as a JSON
        // string.
        vo.busType = "3";
        vo.patientCode = family.patientcode;
        return vo.toJson().toString();
    }

    @Override
    protected void onPayComplete() {
        // Querying again after a payment refreshes the balance and the unpaid amounts shown.
        queryUnpaidAmount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unpaidAmountRequest is still null here if no query ever ran, because only
        // queryUnpaidAmount creates it.
        RequestUtils.cancelRequest(unpaidAmountRequest);
    }

}
