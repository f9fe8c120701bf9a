/*
 * Builds and sends one POST request through RetrofitClient: set the url, add parameters,
 * optionally set files and listeners, then call post for a form or upload for multipart. Each send
 * first cancels this instance's previous call. It then marks the parameter map as pending, so the
 * next addParam starts a new map. Callbacks run on the main thread through RetrofitClient's
 * executor. A response body parsed with status 1 goes to the success listener. HTTP errors,
 * network errors, a parse failure or any other status go to the fail listener, and the finish
 * listener then runs once in every case.
 */
package com.dallavan.baselib.net;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dallavan.baselib.net.entity.RetrofitModel;

import java.net.SocketTimeoutException;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 数据请求
 */

public class ApiRequest {

    private String url;
    /**
     * A TreeMap keeps keys sorted, which signParams relies on when it joins values in key order
     * for the signature.
     */
    private TreeMap<String, String> params; //post参数
    private String[] files; //图片文件
    private Call<String> call;

    private SuccessListener successListener;
    private FailListener failListener;
    private FinishListener finishListener;

    /**
     * True means the next addParam replaces params with a new map. If post runs again with no new
     * addParam, the previous map is sent again and signParams overwrites its signing fields.
     */
    private boolean paramsPending = true;

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest addParam(String key, String value) {
        if (paramsPending) {
            params = new TreeMap<>();
            paramsPending = false;
        }
        if (!TextUtils.isEmpty(key)) {
            // Empty or null keys are dropped, and a null value is stored as "".
            params.put(key, value == null ? "" : value);
        }
        return this;
    }

    public ApiRequest addParam(String key, int value) {
        if (paramsPending) {
            params = new TreeMap<>();
            paramsPending = false;
        }
        if (!TextUtils.isEmpty(key)) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    public ApiRequest setFiles(String[] files) {
        // A null array is ignored and any array set earlier is kept.
        if (files != null) {
            this.files = files;
        }
        return this;
    }

    public void post() {
        // Only one call per instance is in flight; Retrofit reports the cancelled call through
        // onFailure, so the fail and finish listeners can also fire for it.
        cancel();
        call = RetrofitClient.getInstance().initApi().postForm(url, params);
        enqueue();
    }

    public void upload() {
        cancel();
        // The file parts use the fixed field name "files". With no usable file array,
        // RetrofitClient falls back to a plain form post.
        call = RetrofitClient.getInstance().initApi().postFiles(url, files, "files", params);
        enqueue();
    }

    private void enqueue() {
        paramsPending = true;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                // A non-2xx status reports code 0 with the HTTP status message and skips body
                // parsing.
                if (!response.isSuccessful()) {
                    if (failListener != null) {
                        failListener.onFail(0, response.message());
                    }
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                    return;
                }

                RetrofitModel model = ResponseParser.getInstance().parse(response.body());
                if (model != null) {
                    // Status 1 means success; otherwise the server's own code and msg go to the
                    // fail listener.
                    if (model.status == 1) { //请求成功
                        if (successListener != null) {
                            successListener.onSuccess(model.msg, model.data, model.extras);
                        }
                    } else {
                        if (failListener != null) {
                            failListener.onFail(model.code, model.msg);
                        }
                    }
                } else {
                    // A null parse result is reported as code 2, so callers can tell it from the
                    // transport errors, which use 0.
                    if (failListener != null) {
                        failListener.onFail(2, "解析失败");
                    }
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable error) {
                if (failListener != null) {
                    // Timeouts get their own message, but both branches report code 0.
                    if (error instanceof SocketTimeoutException) {
                        failListener.onFail(0, "请求超时");
                    } else {
                        failListener.onFail(0, "请求失败");
                    }
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public ApiRequest setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
        return this;
    }

    public ApiRequest setFailListener(FailListener failListener) {
        this.failListener = failListener;
        return this;
    }

    public ApiRequest setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    public interface SuccessListener {
        void onSuccess(String msg, String data, String extras);
    }

    public interface FailListener {
        void onFail(int code, String msg);
    }

    public interface FinishListener {
        void onFinish();
    }
}
