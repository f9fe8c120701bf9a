// Stand-in: Alipay's PayTask (the Alipay SDK is not served by any registry); the members that the pay code calls.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string ("key=value&..." with out_trade_no, total_amount and notify_url). It answers
 * unpaid: resultStatus "6001", the user left the cashier. Only after a test's own call to
 * answerNextPaid does the next payment go through: the stand-in then tells the order's notify_url
 * that the trade succeeded, as Alipay's server would, and answers "9000".
 */
public class PayTask {

    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** For tests: the next payV2 pays the order. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        Map<String, String> order = parse(orderInfo);
        boolean paid = nextPaid;
        nextPaid = false;
        if (!paid || !order.containsKey("out_trade_no")) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
            return result;
        }
        if (!notifyPaid(order)) {
            result.put("resultStatus", "4000");
            result.put("memo", "订单支付失败");
            result.put("result", "");
            return result;
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"out_trade_no\":\""
                + order.get("out_trade_no") + "\",\"total_amount\":\"" + order.get("total_amount") + "\"}}");
        return result;
    }

    private static boolean notifyPaid(Map<String, String> order) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String form = "out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&total_amount=" + URLEncoder.encode(String.valueOf(order.get("total_amount")), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS";
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            return connection.getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> order = new HashMap<String, String>();
        if (orderInfo == null) {
            return order;
        }
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return order;
    }
}
