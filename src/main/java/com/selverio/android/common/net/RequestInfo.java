/*
 * Describes one request: a request code and URL fixed at construction, form parameters added by
 * chained addParam calls, and a free tag for the caller.
 */
package com.selverio.android.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：请求码、地址与表单参数
 */
public class RequestInfo {

    private final int requestCode;
    private final String url;
    /**
     * Insertion order is kept; adding a key again replaces its value, and a null value is stored
     * as empty text.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private Object tag;

    public RequestInfo(int requestCode, String url) {
        this.requestCode = requestCode;
        this.url = url;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getUrl() {
        return url;
    }

    public RequestInfo addParam(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
