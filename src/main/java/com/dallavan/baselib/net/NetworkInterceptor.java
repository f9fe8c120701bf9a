/*
 * OkHttp interceptor that lets each request proceed and inspects only successful HTTP replies.
 * When the parsed reply reports failure with the session-invalid code, it posts an EventBus
 * MessageEvent carrying the server message. The response is returned unchanged either way.
 */
package com.dallavan.baselib.net;

import com.dallavan.baselib.event.MessageEvent;
import com.dallavan.baselib.net.entity.RetrofitModel;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络拦截：登录失效（账号在其他设备登录）时发出 MessageEvent，由 BaseEventActivity 弹出退出登录对话框
 */
class NetworkInterceptor implements Interceptor {

    /**
     * The server's code for a token that is no longer valid.
     */
    static final int CODE_SESSION_INVALID = 401;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.isSuccessful()) {
            // peekBody reads at most 1 MB without consuming the body, so later readers still get
            // it. A longer body is cut off, fails to parse and gives null.
            RetrofitModel model = ResponseParser.getInstance().parse(response.peekBody(1024 * 1024).string());
            if (model != null && model.status != 1 && model.code == CODE_SESSION_INVALID) {
                EventBus.getDefault().post(new MessageEvent(model.msg));
            }
        }
        return response;
    }
}
