/*
 * Starts a payment in the channel named by the server's XML reply and reports outcomes to the
 * listener. parse reads PayType and hands Alipay (2) to a worker thread whose result returns
 * through AlipayResultHandler, WeChat Pay (3) to the WeChat SDK, and UnionPay (4) to the UnionPay
 * plugin; any other value reports the reply's trade status directly. setListener feeds both this
 * handler and the Alipay handler, and the context must be an Activity for the Alipay path.
 */
package com.quadedex.payment.hpaysdk.handler;

import android.app.Activity;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.quadedex.payment.hpaysdk.common.util.XmlNode;
import com.quadedex.payment.hpaysdk.common.util.XmlParser;
import com.quadedex.payment.hpaysdk.interfaces.HPayResultListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class PayHandler extends BaseHandler {

    /**
     * Created along with this handler, so it binds to the same thread's looper and delivers Alipay
     * results there.
     */
    private AlipayResultHandler alipayHandler = new AlipayResultHandler();

    /**
     *
     * 开始支付宝支付
     * @param orderInfo	订单信息
     */
    private void startAlipay(final String orderInfo) {
        // 在子线程中发起支付宝支付
        Thread payThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The cast throws ClassCastException on this worker thread if the context is not
                // an Activity.
                PayTask alipay = new PayTask((Activity)context);
                // payV2 is a blocking call, so it returns the result map only after the payment
                // flow ends.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = Message.obtain();
                msg.obj = result;
                // Sending moves the result back to the Alipay handler's looper thread, where the
                // listener is called.
                alipayHandler.sendMessage(msg);
            }
        });
        payThread.start();
    }

    private void notifyResult(String code, String message) {
        // Reporting is skipped when no listener is set.
        if(this.listener == null)return;
        this.listener.result(code, message);
    }

    @Override
    public void setListener(HPayResultListener listener) {
        // Overridden so that Alipay results reach the same listener as every other outcome of this
        // handler.
        super.setListener(listener);
        this.alipayHandler.setListener(listener);
    }

    @Override
    protected void parse(StringReader xml) throws IOException, XmlPullParserException {
        XmlNode rootNode = XmlParser.parse(xml);
        String paytype = rootNode.getValue("PayType");
        // Comparing from the literal means a null PayType raises no exception and falls through to
        // the final branch.
        if ("2".equals(paytype)) {
            String Alipay_OrderInfo = rootNode.getValue("OrderInfo");
            this.startAlipay(Alipay_OrderInfo);
        }else if ("3".equals(paytype)) {
            String WXPay_Appid = rootNode.getValue("Appid");
            String WXPay_Partnerid = rootNode.getValue("Partnerid");
            String WXPay_Prepayid = rootNode.getValue("Prepayid");
            String WXPay_Noncestr = rootNode.getValue("NonceStr");
            String WXPay_Timestemp = rootNode.getValue("Timestemp");
            String WXPay_Sign = rootNode.getValue("Sign");
            // WeChat and UnionPay launches report nothing from this class; parse returns once the
            // request is sent.
            this.payWechat(WXPay_Appid, WXPay_Partnerid, WXPay_Prepayid, WXPay_Noncestr, WXPay_Timestemp, WXPay_Sign);
        }else if ("4".equals(paytype)) {
            String CUPS_TN = rootNode.getValue("Tn");
            this.payUnion(CUPS_TN);
        }else {
            // Any other PayType is treated as a finished trade whose status and description go to
            // the listener as code and message.
            String Tradestatus = rootNode.getValue("Tradestatus");
            String TradeDesc = rootNode.getValue("Tradedes");
            this.notifyResult(Tradestatus, TradeDesc);
        }
    }

    /**
     *
     * 开始银联支付
     */
    public void payUnion(String tn) {
        UPPayAssistEx.startPay(this.context, null, null, tn, "01");
    }

    /**
     *
     * 开始微信支付
     */
    public void payWechat(String Wechat_Appid, String Wechat_Partnerid, String Wechat_Prepayid, String Wechat_Noncestr, String Wechat_Timestemp, String Wechat_Sign) {
        // The API is created without an app id and then registered with the one from the reply
        // before the request is sent.
        IWXAPI wechatAPI = WXAPIFactory.createWXAPI(this.context, null);
        wechatAPI.registerApp(Wechat_Appid);
        PayReq request = new PayReq();
        request.appId = Wechat_Appid; // appID
        request.partnerId = Wechat_Partnerid; // 商户号
        request.prepayId= Wechat_Prepayid; // 预支付交易会话ID
        // A fixed package value; every other field of the request comes from the server reply.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = Wechat_Noncestr; // 随机字符串
        request.timeStamp = Wechat_Timestemp; // 时间戳
        System.out.print(Wechat_Timestemp);
        request.sign = Wechat_Sign; // 签名
        wechatAPI.sendReq(request);
    }
}
