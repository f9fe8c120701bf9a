/*
 * Builds loaders for use outside a screen. create wraps a BaseActivity2.ResultCallback in a
 * DataLoader listener, then builds the requested BaseApiLoader subclass by reflection with that
 * listener. Every finished request, including a need-login one, therefore reaches the callback's
 * onResult.
 */
package com.selverio.healthy.api;

import android.content.Context;

import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.healthy.view.base.BaseActivity2;

/**
 * 不依附界面时建加载器（如 GetValueUtils）
 */
public class ApiManager {

    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    public <T extends BaseApiLoader> T create(Context context, final BaseActivity2.ResultCallback callback,
                                              int requestCode, Class<T> clazz) {
        DataLoader.LoaderListener listener = new DataLoader.LoaderListener() {
            @Override
            public boolean dataStartLoad(DataLoader caller, RequestInfo requestInfo) {
                return false;
            }

            @Override
            public void dataLoadDone(DataLoader caller, RequestInfo requestInfo, String code, ResponseData data) {
                if (callback != null) {
                    callback.onResult(caller, requestInfo, code, data, data.getMessage());
                }
            }

            @Override
            public void requestNeedLogin(DataLoader caller, RequestInfo requestInfo, String code) {
                // Need-login is reported as an ordinary result: a ResponseData holding only the
                // code goes through dataLoadDone, so callers tell it apart by the code alone.
                ResponseData data = new ResponseData();
                data.setCode(code);
                dataLoadDone(caller, requestInfo, code, data);
            }
        };
        try {
            // getConstructor finds only public constructors, so clazz must declare a public
            // (Context, LoaderListener) constructor, as ApiService does. Any reflective failure
            // becomes an IllegalArgumentException.
            return clazz.getConstructor(Context.class, DataLoader.LoaderListener.class).newInstance(context, listener);
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz + " cannot be built", e);
        }
    }
}
