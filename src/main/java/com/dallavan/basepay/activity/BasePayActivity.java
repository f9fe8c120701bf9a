package com.dallavan.basepay.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.event.DismissEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.basepay.model.PayOrderVo;
import com.quadedex.payment.hpaysdk.HPay;
import com.quadedex.payment.hpaysdk.common.ResultCode;
import com.quadedex.payment.hpaysdk.interfaces.HPayResultListener;

import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * Base of the pay screens. requestHosPayOrder creates the order on the hospital API from the
 * subclass's body (getPayBody) with the amount and pay type, then hands it to the gateway
 * SDK, which starts the pay SDK of the pay type. The outcome comes back through the SDK's
 * listener (Alipay), WXPayEntryActivity (WeChat) or onActivityResult (UnionPay): a paid one is confirmed on the server
 * by queryPayResult, which by default calls onPayComplete; the others call onPayFailed or
 * onPayCancel.
 */
public abstract class BasePayActivity extends BaseChangeFamilyActivity implements HPayResultListener {

    protected double amount;
    protected int payType = -1; // -1: no pay type chosen yet
    protected ApiRequest queryRequest;
    private ApiRequest orderRequest;
    private String outTradeNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        queryRequest = new ApiRequest();
        orderRequest = new ApiRequest();
    }

    @Override
    protected void onFamilyReady() {
    }

    @Override
    protected void onFamilyUpdated() {
    }

    /** The order's body, a JSON object of the business (busType and its keys). */
    protected abstract String getPayBody();

    protected abstract void onPayComplete();

    protected void onPayFailed() {
        ToastUtil.show("支付失败");
    }

    protected void onPayCancel() {
        ToastUtil.show("支付已取消");
    }

    /** Creates the order for the family's business and pays it. */
    protected void requestHosPayOrder(FamilyVo family) {
        showLoadingMessage("正在创建订单...");
        orderRequest.setUrl("auth/agPay/createPayOrder")
                .addParam("body", getPayBody())
                .addParam("amount", String.format(Locale.US, "%.2f", amount))
                .addParam("payType", payType)
                .setSuccessListener((msg, data, extras) -> payOrder(JSON.parseObject(data, PayOrderVo.class)))
                .setFailListener((code, msg) -> {
                    dismissLoading();
                    ToastUtil.show(msg);
                })
                .post();
    }

    private void payOrder(PayOrderVo order) {
        IAppService appService = ARouter.getInstance().navigation(IAppService.class);
        outTradeNo = order == null ? null : order.outTradeNo;
        HPay.pay(this, appService.getPayGatewayUrl(), appService.getAppKey(),
                order == null ? null : order.encryptData, order == null ? null : order.sign, this);
    }

    /** The gateway SDK's outcome: "1001" paid, anything else not paid. */
    @Override
    public void result(String code, String message) {
        dismissLoading();
        if (ResultCode.SUCCSS.getCode().equals(code)) {
            queryPayResult(outTradeNo);
        } else {
            onPayFailed();
        }
    }

    /** UnionPay's cashier answers here: "success", "fail" or "cancel". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String payResult = data == null || data.getExtras() == null ? null : data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(payResult)) {
            result(ResultCode.SUCCSS.getCode(), "");
        } else if ("fail".equalsIgnoreCase(payResult)) {
            result(ResultCode.FAILED.getCode(), "");
        } else if ("cancel".equalsIgnoreCase(payResult)) {
            dismissLoading();
            onPayCancel();
        }
    }

    /** WeChat's answer (through WXPayEntryActivity): errCode 0 paid, -2 cancelled, others failed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWechatPayResp(PayResp resp) {
        if (resp.errCode == 0) {
            result(ResultCode.SUCCSS.getCode(), "");
        } else if (resp.errCode == -2) {
            dismissLoading();
            onPayCancel();
        } else {
            result(ResultCode.FAILED.getCode(), resp.errStr);
        }
    }

    /**
     * Asks the server whether the trade is paid. When it is, the screens that show a card account
     * reload it (DismissEvent) and onPayComplete runs.
     */
    protected void queryPayResult(String outTradeNo) {
        showLoadingMessage("支付结果查询中...");
        queryRequest.setUrl("auth/agPay/payProcessTrade")
                .addParam("outTradeNo", outTradeNo)
                .setSuccessListener((msg, data, extras) -> {
                    dismissLoading();
                    ToastUtil.show("支付成功");
                    EventBus.getDefault().post(new DismissEvent());
                    onPayComplete();
                })
                .setFailListener((code, msg) -> {
                    dismissLoading();
                    ToastUtil.show(msg);
                })
                .post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(orderRequest);
        RequestUtils.cancelRequest(queryRequest);
    }
}
