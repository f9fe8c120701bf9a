/*
 * Plain holder with no logic: every field starts null or false until its setter runs, and getData
 * returns Object, so readers cast to whatever type the parser stored.
 */
package com.selverio.android.common.net;

/**
 * 请求结果：结果码（"1" 成功）、提示、已解析的数据、是否还有下一页
 */
public class ResponseData {

    private String code;
    private String message;
    private String loadingMsg;
    private Object data;
    /**
     * Stays false unless setHasMore is called, so an unset result reports no further page.
     */
    private boolean hasMore;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLoadingMsg() {
        return loadingMsg;
    }

    public void setLoadingMsg(String loadingMsg) {
        this.loadingMsg = loadingMsg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
