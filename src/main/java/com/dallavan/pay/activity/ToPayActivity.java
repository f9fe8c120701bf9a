/*
 * Checkout screen for one pending bill, using the bill and chosen family member injected from
 * intent extras. It shows the bill amount as both the total and the self-paid figure and records
 * the pay type chosen in SelectPayTypeLayout. On confirm it calls requestHosPayOrder for the
 * family member. getPayBody supplies the JSON order body, and queryPayResult checks an outTradeNo.
 * A successful result opens PaySuccessActivity, whose PayEventMarker closes this screen.
 */
package com.dallavan.pay.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.event.PayEventMarker;
import com.dallavan.basepay.model.PayBody1Vo;
import com.dallavan.basepay.view.SelectPayTypeLayout;
import com.dallavan.pay.R;
import com.dallavan.pay.model.ToPayVo;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/pay/ToPayActivity")
public class ToPayActivity extends BasePayActivity {
    @Autowired(name = "ToPayVo")
    ToPayVo payVo;
    @Autowired(name = "Checkedfamily")
    FamilyVo checkedFamily;
    private SelectPayTypeLayout payTypeLayout;
    private TextView confirmView;
    private TextView totalAmountView;
    private TextView selfAmountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_layout_topay);
        initViews();
        // Needs the views found in initViews first, since it writes to both amount views.
        updateAmounts();
        bindListeners();
    }

    @Override
    protected void onFamilyReady() {
    }

    @Override
    protected void onFamilyUpdated() {
    }

    @Override
    protected void onPayComplete() {
    }

    private void updateAmounts() {
        String amountStr = payVo.amount;
        // A null amount keeps the inherited amount value. Otherwise the text is parsed, e.g.
        // "12.50" gives 12.5, and non-numeric text throws NumberFormatException.
        if (amountStr != null) {
            amount = Double.parseDouble(amountStr);
        }
        totalAmountView.setText(PriceUtil.formatPrice(amount, 14, 20));
        selfAmountView.setText(PriceUtil.formatPrice(amount, 14, 20));
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        payTypeLayout.setOnPayTypeClickListener(new SelectPayTypeLayout.OnPayTypeClickListener() {
            @Override
            public void onPayTypeClick(int payType) {
                // The qualified name reaches the inherited field, which the listener parameter of
                // the same name shadows.
                ToPayActivity.this.payType = payType;
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is treated as no pay type chosen, so confirming is blocked with a toast until
                // the layout reports a choice.
                if (payType == -1) {
                    ToastUtil.show("请选择支付方式");
                    return;
                }
                requestHosPayOrder(checkedFamily);
            }
        });
    }

    private void initViews() {
        setupToolbar("诊间支付");
        payTypeLayout = (SelectPayTypeLayout) findViewById(R.id.pay_type_layout);
        totalAmountView = (TextView) findViewById(R.id.tv_total_amount_tv);
        selfAmountView = (TextView) findViewById(R.id.tv_self_amount_tv);
        confirmView = (TextView) findViewById(R.id.confirm_tv);
    }

    @Override
    protected String getPayBody() {
        // Returns the same JSON body that buildPayBody builds.
        return buildPayBody();
    }

    /**
     * Fills the order body with busType "2", the bill's identification and invoice numbers, the
     * family member id as fid, and the logged-in user's id and orgid. It therefore needs a
     * logged-in user and a non-null checkedFamily; numeric ids become decimal text, e.g. 15
     * becomes "15".
     */
    protected String buildPayBody() {
        PayBody1Vo vo = new PayBody1Vo();
        vo.busType = "2";
        vo.identificationNumbers = payVo.identificationNumbers;
        vo.invoiceNumber = payVo.invoiceNumber;
        vo.fid = String.valueOf(checkedFamily.id);
        vo.uid = String.valueOf(UserPrefs.getLoginUser().id);
        vo.hospitalCode = String.valueOf(UserPrefs.getLoginUser().orgid);
        return vo.toJson().toString();
    }

    @Override
    protected void queryPayResult(String outTradeNo) {
        // The loading message is shown before posting and dismissed by the finish listener, which
        // the request chain sets for both outcomes.
        showLoadingMessage("支付结果查询中...");
        // Posts the outTradeNo to the trade-processing endpoint through the inherited
        // queryRequest, with separate success, failure and finish handlers.
        queryRequest.setUrl("auth/agPay/payProcessTrade")
                .addParam("outTradeNo", outTradeNo)
                .setSuccessListener((msg, data, extras) -> onPayResultSuccess(msg, data, extras))
                .setFailListener((errorCode, errorMsg) -> onPayResultError(errorCode, errorMsg))
                .setFinishListener(() -> onPayRequestComplete())
                .post();
    }

    /**
     * Static and independent of this activity. This screen closes through the PayEventMarker that
     * the success screen posts.
     */
    private static void onPayResultSuccess(String msg, String data, String extras) {
        ToastUtil.show("支付成功");
        ARouter.getInstance().build("/pay/PaySuccessActivity").navigation();
    }

    /**
     * Shows the server's message text unchanged; the error code is not used.
     */
    private static void onPayResultError(int ErrorCode, String msg) {
        ToastUtil.show(msg);
    }

    private void onPayRequestComplete() {
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread, so finish is called from the UI thread whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMZPaySuccessEvent(PayEventMarker payEventMarker) {
        finish();
    }

}
