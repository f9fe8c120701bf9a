/*
 * Sends signed form POSTs on a shared daemon thread pool and turns each reply envelope into a
 * ResponseData that reaches the listener on the main thread. execute first offers the request to
 * the listener, then runs fetch in the background and posts deliver. fail skips the network and
 * posts deliver directly. deliver routes codes 401, 508 and 509 to requestNeedLogin and every
 * other code to dataLoadDone. Subclasses shape the data part by overriding parseData, which runs
 * on the worker thread.
 */
package com.selverio.android.common.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 数据加载器：在后台线程以表单 POST 请求，解析应答 {status, code, msg, data, extras}，
 * 在主线程把结果交给 LoaderListener。结果码 "1" 成功，"-100" 网络错误，"-3" 服务器错误，其余为服务器给出的码。
 * 子类把 data 转成各自的数据类型（parseData）。
 */
public class DataLoader {

    private static final String TAG = "DataLoader";
    /**
     * Static, so one switch turns request logging on or off for every loader.
     */
    private static boolean debugMode;

    /**
     * The cached pool starts a thread for each concurrent request and reuses idle ones; as
     * daemons, the threads do not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public interface LoaderListener {
        /**
         * Returning true takes the request over: execute then sends nothing and makes no callback.
         */
        boolean dataStartLoad(DataLoader caller, RequestInfo requestInfo);

        void dataLoadDone(DataLoader caller, RequestInfo requestInfo, String code, ResponseData data);

        void requestNeedLogin(DataLoader caller, RequestInfo requestInfo, String code);
    }

    protected final Context context;
    protected final LoaderListener listener;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever thread called execute
     * or fail.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DataLoader(Context context, LoaderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * 发出请求；结果在主线程回调
     */
    public void execute(final RequestInfo info) {
        // With a null listener the request is still sent, but deliver then drops the result.
        if (listener != null && listener.dataStartLoad(this, info)) {
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final ResponseData data = fetch(info);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(info, data);
                    }
                });
            }
        });
    }

    /**
     * 不发请求，直接在主线程回调一个失败结果（如参数不全）
     */
    protected void fail(final RequestInfo info, String code, String message) {
        final ResponseData data = new ResponseData();
        data.setCode(code);
        data.setMessage(message);
        // Posting keeps the callback asynchronous, as with execute, even when fail is called on
        // the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(info, data);
            }
        });
    }

    private void deliver(RequestInfo info, ResponseData data) {
        if (listener == null) {
            return;
        }
        String code = data.getCode();
        // These three codes count as needing login, whether they came from the server's code field
        // or from fail.
        if ("401".equals(code) || "508".equals(code) || "509".equals(code)) {
            listener.requestNeedLogin(this, info, code);
        } else {
            listener.dataLoadDone(this, info, code, data);
        }
    }

    ResponseData fetch(RequestInfo info) {
        ResponseData result = new ResponseData();
        String body;
        try {
            // Any failure to sign, connect, send or read becomes -100; this includes an HTTP error
            // status, since HttpURLConnection.getInputStream throws on it.
            body = post(info.getUrl(), info.getParams());
        } catch (Exception e) {
            Log.w(TAG, "request failed: " + info.getUrl(), e);
            result.setCode("-100");
            result.setMessage("网络连接失败");
            return result;
        }
        try {
            // A body that is not a JSON object, or a parseData that throws, becomes -3.
            JSONObject envelope = new JSONObject(body);
            // msg is copied on success and on failure; when it is absent the message is an empty
            // string.
            result.setMessage(envelope.optString("msg"));
            // Any status other than 1 takes the envelope's code, or -3 if there is none. For
            // example, {status:0, code:401} becomes "401" and is routed to login.
            if (envelope.optInt("status") == 1) {
                result.setCode("1");
                // hasMore is true only when extras is exactly the string "more".
                result.setHasMore("more".equals(envelope.optString("extras")));
                Object data = envelope.opt("data");
                // A missing or JSON null data reaches parseData as null; any other value arrives
                // as its toString text, which for objects and arrays is their JSON.
                result.setData(parseData(info, data == null || data == JSONObject.NULL ? null : data.toString()));
            } else {
                result.setCode(String.valueOf(envelope.optInt("code", -3)));
            }
        } catch (Exception e) {
            Log.w(TAG, "bad reply: " + body, e);
            result.setCode("-3");
            result.setMessage("服务器错误");
        }
        return result;
    }

    /**
     * 把应答的 data（JSON 文本，可能为 null）转成调用方要的数据；默认原样返回
     */
    protected Object parseData(RequestInfo info, String data) throws Exception {
        // The default hands the raw text through, so a plain DataLoader delivers a String or null.
        return data;
    }

    /**
     * 加上时间戳与签名（按参数名排序后各值拼接的 MD5）
     */
    private static Map<String, String> sign(Map<String, String> params) throws Exception {
        // Sorting by key fixes the order of the values, and only values are joined, never keys.
        // {b=2, a=1} with timestamp 1700 joins a, b, timestamp as "121700".
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        // A timestamp entry from the caller is replaced by the current time.
        sorted.put("timestamp", String.valueOf(System.currentTimeMillis()));
        StringBuilder joined = new StringBuilder();
        for (String value : sorted.values()) {
            joined.append(value);
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest(joined.toString().getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff turns the signed byte into 0..255, so %02x always gives two lowercase
            // digits: -1 becomes "ff", and the whole digest becomes 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        sorted.put("sign", hex.toString());
        return sorted;
    }

    /**
     * 同步发出一个带签名的表单 POST，返回应答正文
     */
    public static String post(String url, Map<String, String> unsigned) throws Exception {
        // The signed map is a TreeMap, so the form lists fields in key order, with timestamp and
        // sign among them.
        Map<String, String> params = sign(unsigned);
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        // The debug log prints the whole form, signature included.
        if (debugMode) {
            Log.d(TAG, url + "?" + form);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds each for connecting and for any single read.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
        try {
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                // The loop ends when read returns -1 at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            // The body is decoded as UTF-8 whatever charset the reply declares.
            return bytes.toString("UTF-8");
        } finally {
            // Disconnects on every path, including a failed write or read.
            connection.disconnect();
        }
    }
}
