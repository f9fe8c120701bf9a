/*
 * Stand-in: the hospital API's pay orders and the pay gateway (it answers unpaid unless a pay SDK stand-in,
 * told so by a test, reports the trade paid).
 *
 * auth/agPay/createPayOrder (body = the pay screen's JSON body with busType, amount, payType 2/3/4) keeps an
 * unpaid order under the state's "payOrders" and answers it as the gateway SDK takes it: encryptData =
 * Base64(DES/ECB/PKCS5(gateway request XML)) with the app key (AppService.getAppKey(), kept here as APP_KEY) as DES key, sign =
 * MD5(encryptData + app key), and outTradeNo.
 * The gateway (POST XML to AppService.getPayGatewayUrl()'s path) answers the pay data of the order's PayType:
 * Alipay's order string (with this server's notify_url), WeChat's PayReq fields or UnionPay's Tn; an unknown
 * or paid order gets Tradestatus 1002. Only a notify (POST trade_status=TRADE_SUCCESS, out_trade_no) marks an
 * order paid and settles its business: busType 1 pays the appointment, 2/3/4 go to PayApi.settle.
 * auth/agPay/payProcessTrade answers a paid order and fails (code 52) for an unpaid one.
 */
package com.dallavan.host.server;

import static com.dallavan.host.server.HospitalServer.str;

import com.dallavan.host.server.HospitalServer.ApiError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Serves the pay-order endpoints and a gateway and notify endpoint from the shared JSON state.
 * createPayOrder checks the body's fields by busType and stores an unpaid order. The gateway
 * returns pay data for that order, and only the notify endpoint settles it through markPaid;
 * payProcessTrade answers the order after that. The gateway and notify handlers lock on the server
 * object while they read or change the state.
 */
public final class PayGatewayApi {

    /** The gateway's path, as AppService.getPayGatewayUrl() names it. */
    public static final String GATEWAY = "/gatewayOnline/gateway/portal/frontReq";
    /** Where the pay SDKs report a paid trade. */
    public static final String NOTIFY = "/gatewayOnline/gateway/notify";

    /** AppService.getAppKey() and getAppId(): the key that the app's gateway SDK decrypts and checks with. */
    static final String APP_KEY = "YOUR_APP_KEY";
    static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static final Map<String, String[]> REQUIRED = new HashMap<>();

    static {
        REQUIRED.put("1", new String[]{"hisOrderNumber"});
        REQUIRED.put("2", new String[]{"identificationNumbers", "invoiceNumber"});
        REQUIRED.put("3", new String[]{"patientCode"});
        REQUIRED.put("4", new String[]{"patientCode", "inHospitalRecordNumber"});
    }

    private PayGatewayApi() {
    }

    static void register(HospitalServer server) {
        server.register("auth/agPay/createPayOrder", (req, state) -> {
            JsonObject body;
            try {
                body = JsonParser.parseString(req.require("body")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(2, "订单内容不正确");
            }
            String[] keys = REQUIRED.get(str(body, "busType"));
            if (keys == null) {
                throw new ApiError(50, "不支持的缴费类型");
            }
            for (String key : keys) {
                if (str(body, key).isEmpty()) {
                    throw new ApiError(2, "缺少参数" + key);
                }
            }
            int payType = Integer.parseInt(req.require("payType"));
            if (payType < 2 || payType > 4) {
                throw new ApiError(51, "请选择支付方式");
            }
            BigDecimal amount = new BigDecimal(req.require("amount")).setScale(2, RoundingMode.HALF_UP);
            if (amount.signum() <= 0) {
                throw new ApiError(53, "支付金额不正确");
            }
            JsonObject order = new JsonObject();
            order.addProperty("outTradeNo", "AG" + HospitalServer.nextId(state, "payOrder"));
            order.addProperty("uid", req.user.get("id").getAsInt());
            order.add("body", body);
            order.addProperty("amount", amount.toPlainString());
            order.addProperty("payType", payType);
            order.addProperty("paid", false);
            HospitalServer.array(state, "payOrders").add(order);
            String request = "<xml><OutTradeNo>" + str(order, "outTradeNo") + "</OutTradeNo><PayType>" + payType
                    + "</PayType><Amt>" + amount.toPlainString() + "</Amt></xml>";
            String encryptData = encrypt(request);
            JsonObject vo = new JsonObject();
            vo.addProperty("encryptData", encryptData);
            vo.addProperty("sign", md5(encryptData + appKey()));
            vo.addProperty("outTradeNo", str(order, "outTradeNo"));
            return vo;
        });
        server.register("auth/agPay/payProcessTrade", (req, state) -> {
            JsonObject order = order(state, req.require("outTradeNo"));
            if (order == null || order.get("uid").getAsInt() != req.user.get("id").getAsInt()) {
                throw new ApiError(54, "订单不存在");
            }
            if (!order.get("paid").getAsBoolean()) {
                throw new ApiError(52, "订单未支付");
            }
            JsonObject result = new JsonObject();
            result.addProperty("TradeNo", str(order, "outTradeNo"));
            result.addProperty("Amt", str(order, "amount"));
            result.addProperty("PayTime", str(order, "payTime"));
            result.addProperty("PayStatus", 1);
            return result;
        });
        server.registerPlain(GATEWAY, exchange -> {
            String reply;
            synchronized (server) {
                reply = gatewayReply(server, new String(HospitalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            }
            HospitalServer.send(exchange, "application/xml;charset=utf-8", reply);
        });
        server.registerPlain(NOTIFY, exchange -> {
            Map<String, String> form = new HashMap<>();
            HospitalServer.readForm(new String(HospitalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), form);
            String reply = "fail";
            synchronized (server) {
                JsonObject order = order(server.state(), form.getOrDefault("out_trade_no", ""));
                if (order != null && "TRADE_SUCCESS".equals(form.get("trade_status"))) {
                    try {
                        markPaid(server.state(), order);
                        reply = "success";
                    } catch (ApiError e) {
                        reply = "fail: " + e.getMessage();
                    }
                }
            }
            HospitalServer.send(exchange, "application/xml;charset=utf-8", reply);
        });
    }

    /** The pay data for the order that the gateway request names. */
    private static String gatewayReply(HospitalServer server, String request) {
        String outTradeNo = xmlValue(request, "OutTradeNo");
        JsonObject order = outTradeNo == null ? null : order(server.state(), outTradeNo);
        if (order == null || order.get("paid").getAsBoolean()) {
            return "<xml><PayType>0</PayType><Tradestatus>1002</Tradestatus><Tradedes>订单不存在或已支付</Tradedes></xml>";
        }
        String payType = String.valueOf(order.get("payType").getAsInt());
        StringBuilder xml = new StringBuilder("<xml><PayType>").append(payType).append("</PayType>");
        if ("2".equals(payType)) {
            // This order string carries no sign, charset, timestamp or biz_content, which Alipay's
            // own app-pay strings include. PayTask's parse reads out_trade_no, total_amount and
            // notify_url from it.
            String orderInfo = "app_id=" + enc(APP_ID) + "&method=alipay.trade.app.pay"
                    + "&out_trade_no=" + enc(outTradeNo) + "&total_amount=" + enc(str(order, "amount"))
                    + "&subject=" + enc("医院缴费") + "&notify_url=" + enc(server.url() + NOTIFY);
            xml.append("<OrderInfo>").append(orderInfo.replace("&", "&amp;")).append("</OrderInfo>");
        } else if ("3".equals(payType)) {
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = md5(outTradeNo + timestamp).substring(0, 16);
            // The prepay id here is built from the trade number, with a fixed Partnerid, whereas
            // WeChat issues prepay ids from its own server.
            xml.append("<Appid>").append(APP_ID).append("</Appid>")
                    .append("<Partnerid>1900000109</Partnerid><Prepayid>wx").append(outTradeNo).append("</Prepayid>")
                    .append("<NonceStr>").append(nonce).append("</NonceStr><Timestemp>").append(timestamp)
                    .append("</Timestemp><Sign>").append(md5(outTradeNo + nonce + timestamp + appKey())).append("</Sign>");
        } else {
            // The Tn is the trade number itself, whereas UnionPay issues its transaction numbers
            // from its own server.
            xml.append("<Tn>").append(outTradeNo).append("</Tn>");
        }
        return xml.append("</xml>").toString();
    }

    private static void markPaid(JsonObject state, JsonObject order) throws ApiError {
        if (order.get("paid").getAsBoolean()) {
            return;
        }
        JsonObject body = order.getAsJsonObject("body");
        int payType = order.get("payType").getAsInt();
        if ("1".equals(str(body, "busType"))) {
            JsonObject record = null;
            for (JsonElement e : HospitalServer.array(state, "appointRecords")) {
                if (str(body, "hisOrderNumber").equals(str(e.getAsJsonObject(), "hisOrderNumber"))) {
                    record = e.getAsJsonObject();
                }
            }
            if (record == null) {
                throw new ApiError(40, "预约记录不存在");
            }
            record.addProperty("payStatus", 2);
            // payMode is derived from payType; for example, payType 2 gives payMode 1.
            record.addProperty("payMode", payType - 1);
            record.addProperty("outOrderNumber", str(order, "outTradeNo"));
        } else {
            PayApi.settle(state, body, Double.parseDouble(str(order, "amount")), str(order, "outTradeNo"), payType);
        }
        order.addProperty("paid", true);
        order.addProperty("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
    }

    private static JsonObject order(JsonObject state, String outTradeNo) {
        for (JsonElement e : HospitalServer.array(state, "payOrders")) {
            if (outTradeNo.equals(str(e.getAsJsonObject(), "outTradeNo"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String appKey() {
        return APP_KEY;
    }

    /** DES/ECB/PKCS5 with the app key's first 8 bytes as key, Base64. */
    private static String encrypt(String text) {
        try {
            byte[] key = Arrays.copyOf(appKey().getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String xmlValue(String xml, String tag) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            NodeList nodes = doc.getElementsByTagName(tag);
            return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
        } catch (Exception e) {
            return null;
        }
    }


    private static String enc(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }



}
