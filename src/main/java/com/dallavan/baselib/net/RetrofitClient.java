/*
 * A singleton that builds a single Retrofit instance, with its base URL and debug flag taken from
 * the IAppService reached through ARouter. ApiRequest calls getInstance().initApi() and then
 * postForm or postFiles. Both send their parameter map through signParams, which adds timestamp,
 * utype, device, token and sn, signs all values joined in sorted-key order, and then URL-encodes
 * four of them. Responses come back as Strings, and callbacks are posted to the main thread.
 */
package com.dallavan.baselib.net;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.arouter.IAppService;
import com.dallavan.baselib.net.converter.StringConverterFactory;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.util.SharedPrefs;
import com.dallavan.baselib.util.SignUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * 网络请求
 */

class RetrofitClient {

    /**
     * Set once by the private constructor, which the Holder runs a single time.
     */
    private static Retrofit retrofit;
    private ApiService apiService;
    private boolean logEnabled;

    static RetrofitClient getInstance() {
        return Holder.instance;
    }

    /**
     * 构造函数，默认私有
     */
    private RetrofitClient() {
        // 30-second connect, write and read timeouts; OkHttp may retry a failed connection on its
        // own.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .addNetworkInterceptor(new NetworkInterceptor())
                .retryOnConnectionFailure(true)
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        // An IAppService implementation must be reachable through ARouter here; its debug flag
        // turns on body logging and the parameter dump in signParams.
        logEnabled = ARouter.getInstance().navigation(IAppService.class).isDebug();
        if(logEnabled){
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // newBuilder keeps the earlier settings and adds logging as an application
            // interceptor.
            okHttpClient  = okHttpClient.newBuilder()
                    .addInterceptor(logging)
                    .build();
        }
        // Retrofit needs a base URL ending in a slash; a relative url such as "user/login" then
        // resolves under this /api/ path.
        String url = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/api/";
        retrofit = new Retrofit.Builder()
                .addConverterFactory(StringConverterFactory.create())
                .client(okHttpClient)
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .baseUrl(url)
                .build();
    }

    /**
     * Creates the service proxy on first use; postForm and postFiles read apiService, so this must
     * be called before them.
     */
    RetrofitClient initApi(){
        if (apiService == null) {
            apiService = createService(ApiService.class);
        }
        return this;
    }

    private <T> T createService(Class<T> service) {
        if (service != null) {
            return retrofit.create(service);
        }
        throw new RuntimeException("Api service is null!");
    }

    /**
     * 表单提交
     *
     * @param url    请求地址
     * @param params 请求参数
     */
    Call<String> postForm(String url, TreeMap<String, String> params) {
        TreeMap<String, String> treeMap = signParams(params);
        return apiService.postForm(url, treeMap);
    }

    /**
     * 表单上传图片
     *
     * @param url       请求地址
     * @param filePaths 文件路径集合
     * @param keyName   后台接收的键名
     * @param params    请求参数
     */
    public Call<String> postFiles(String url, String[] filePaths, String keyName, TreeMap<String, String> params) {
        // With one or more paths it sends multipart with the signed parameters in the query
        // string; with a null or empty array it sends a form post instead.
        TreeMap<String, String> treeMap = signParams(params);
        Map<String, RequestBody> requestBodyMap = new HashMap<>();
        if (filePaths != null && filePaths.length > 0) {
            for (String filePath : filePaths) {
                // Empty paths are skipped; if every path is empty, the multipart request goes out
                // with no parts.
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
                    // Retrofit builds the part header as form-data; name="<key>", so the key
                    // files"; filename="a.jpg produces name="files"; filename="a.jpg". Two files
                    // with the same name produce the same key, and the HashMap keeps only the last
                    // one.
                    requestBodyMap.put(keyName + "\"; filename=\"" + file.getName(), requestBody);
                }
            }
            return apiService.postMultipart(url, requestBodyMap, treeMap);
        } else {
            return apiService.postForm(url, treeMap);
        }
    }

    /**
     * 请求参数签名
     *
     * @param params 请求参数
     */
    private TreeMap<String, String> signParams(TreeMap<String, String> params) {
        // Debug-only dump of the caller's parameters before the signing fields are added.
        if(logEnabled){
            StringBuilder builder1 = new StringBuilder();
            builder1.append("\n请求参数:\n");
            builder1.append("============================================================================================================");
            builder1.append("\n");
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entryMap : params.entrySet()) {
                    String key = entryMap.getKey();
                    String value = entryMap.getValue();
                    // The signing and identity keys are left out of the log.
                    if (key.equals("utype") || key.equals("device") || key.equals("token") ||
                            key.equals("sn") || key.equals("sign") || key.equals("timestamp")) {
                        continue;
                    }
                    builder1.append(key);
                    builder1.append(" : ");
                    builder1.append(value);
                    builder1.append("\n");
                }
            }
            builder1.append("============================================================================================================");
            builder1.append("\n");
            LogUtil.log("RetrofitClient", builder1.toString());
        }
        // Milliseconds since the epoch, as a decimal string.
        String timestamp = System.currentTimeMillis() + "";
        String utypeStr = "1";
        String deviceStr = SharedPrefs.getInstance().getString("device_id");
        String tokenStr = UserPrefs.getToken();
        String snStr = UserPrefs.getSn();

        // A request with no parameters still gets a new map, so it carries the signing fields too.
        if (params == null) {
            params = new TreeMap<>();
        }
        params.put("timestamp", timestamp);
        params.put("utype", utypeStr);
        params.put("device", deviceStr);
        params.put("token", tokenStr);
        params.put("sn", snStr);

        StringBuilder str = new StringBuilder();
        // A stale sign is removed so it is not joined into the string being signed.
        if (params.containsKey("sign")) {
            params.remove("sign");
        }
        // Only values are joined, in sorted key order, with no keys or separators. For example,
        // {a:"x"} plus device "d", sn "s", timestamp "t", token "k" and utype "1" gives the order
        // a, device, sn, timestamp, token, utype and the string "xdstk1".
        for (String key : params.keySet()) {
            str.append(params.get(key));
        }
        params.put("sign", SignUtil.sign(str.toString()));
        // Encoding happens after signing, so the sign covers the raw values while the map holds
        // the encoded ones; utype "1" is unchanged by encoding.
        try {
            utypeStr = URLEncoder.encode(utypeStr, "utf-8");
            deviceStr = URLEncoder.encode(deviceStr, "utf-8");
            tokenStr = URLEncoder.encode(tokenStr, "utf-8");
            snStr = URLEncoder.encode(snStr, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.put("utype", utypeStr);
        params.put("device", deviceStr);
        params.put("token", tokenStr);
        params.put("sn", snStr);
        return params;
    }

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, when getInstance first
     * touches this class.
     */
    private static class Holder {
        private static RetrofitClient instance = new RetrofitClient();
    }
}
