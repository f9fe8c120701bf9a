/*
 * Pays an appointment's registration fee through the base pay activity. onCreate finds the views,
 * shows the amount from payBodyVo, and wires the pay-type picker and the confirm button. Confirm
 * is refused until a pay type is chosen, then requestHosPayOrder runs with checkedFamily.
 * buildPayBody supplies the order body and queryPayResult checks the trade by outTradeNo. A
 * successful check opens AppointPaySuccessActivity, whose AppointRefreshEvent finishes this
 * screen.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.appoint.event.AppointRefreshEvent;
import com.dallavan.appoint.model.PayAppointBodyVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.activity.BasePayActivity;
import com.dallavan.basepay.view.SelectPayTypeLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointToPayActivity")
public class AppointToPayActivity extends BasePayActivity {


    /**
     * Read in initAmount and buildPayBody without a null check, so the route must carry it.
     */
    @Autowired(name = "PayAppointBodyVo")
    PayAppointBodyVo payBodyVo;

    @Autowired(name = "Checkedfamily")
    FamilyVo checkedFamily;
    private SelectPayTypeLayout payTypeLayout;
    private TextView totalAmountTv;
    private TextView selfAmountTv;
    private TextView confirmTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_layout_topay);
        initViews();
        // initAmount writes to the amount views, so it must run after initViews has found them.
        initAmount();
        initListeners();
    }

    private void initAmount() {
        String amountStr = payBodyVo.amount;
        // A null amount string leaves the inherited amount unchanged. For "25.5", amount becomes
        // 25.5 and is shown in both the total and self-pay views.
        if (amountStr != null) {
            amount = Double.parseDouble(amountStr);
        }
        totalAmountTv.setText(PriceUtil.formatPrice(amount, 14, 20));
        selfAmountTv.setText(PriceUtil.formatPrice(amount, 14, 20));
    }

    @Override
    protected void onPayCancel() {

    }

    @SuppressLint("CheckResult")
    private void initListeners() {
        payTypeLayout.setOnPayTypeClickListener(new SelectPayTypeLayout.OnPayTypeClickListener() {
            @Override
            public void onPayTypeClick(int type) {
                payType = type;
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the picker callback above changes payType, so while it is still -1 a toast
                // asks the user to choose a payment method and no order is requested.
                if (payType == -1) {
                    ToastUtil.show("请选择支付方式");
                    return;
                }
                requestHosPayOrder(checkedFamily);
            }
        });

    }

    @Override
    protected void onPayFailed() {
        ARouter.getInstance().build("/appoint/AppointPayFailActivity").navigation();
    }

    private void initViews() {
        setupToolbar("诊间支付");
        payTypeLayout = (SelectPayTypeLayout) findViewById(R.id.pay_type_layout);
        totalAmountTv = (TextView) findViewById(R.id.tv_total_amount_tv);
        selfAmountTv = (TextView) findViewById(R.id.tv_self_amount_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);

    }

    @Override
    protected void onPayComplete() {

    }

    @Override
    protected String getPayBody() {
        return buildPayBody();
    }

    /**
     * The body names business type "1" and the logged-in user's hospital code, and copies the
     * order number and outpatient type from payBodyVo. The amount is not part of it.
     */
    protected String buildPayBody() {
        PayAppointBodyVo body = new PayAppointBodyVo();
        body.busType = "1";
        body.hospitalCode = String.valueOf(UserPrefs.getLoginUser().orgid);
        body.hisOrderNumber = payBodyVo.hisOrderNumber;
        body.outpatientTpye = payBodyVo.outpatientTpye;
        return body.toJson().toString();
    }

    @Override
    protected void queryPayResult(String outTradeNo) {
        showLoadingMessage("支付结果查询中...");
        // onQueryFinished, set as the finish listener, dismisses the loading message shown just
        // above.
        queryRequest.setUrl("auth/agPay/payProcessTrade")
                .addParam("outTradeNo", outTradeNo)
                .setSuccessListener((msg, data, extras) -> onPayResultSuccess(msg, data, extras))
                .setFailListener((code, errorMsg) -> onPayResultError(code, errorMsg))
                .setFinishListener(() -> onQueryFinished())
                .post();
    }

    private static void onPayResultSuccess(final String msg, final String data, String extras) {
        // Opens AppointPaySuccessActivity, which posts the AppointRefreshEvent that
        // onAppointPaySuccessEvent below uses to finish this screen.
        ToastUtil.show("支付成功");
        ARouter.getInstance()
                .build("/appoint/AppointPaySuccessActivity")
                .navigation();
    }

    private static void onPayResultError(int errorNo, String strMsg) {
        // A failed check only shows the server's message, and this screen stays open.
        ToastUtil.show(strMsg);
    }

    private void onQueryFinished() {
        dismissLoading();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finishes on the refresh event posted by the success screen, which removes this payment page
     * from the back stack.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointPaySuccessEvent(AppointRefreshEvent event) {
        finish();
    }
}
