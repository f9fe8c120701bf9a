/*
 * Cancels a request's in-flight call, and accepts a null request without effect.
 */
package com.dallavan.baselib.net;

public class RequestUtils {

    public static void cancelRequest(ApiRequest request) {
        if (request != null) {
            request.cancel();
        }
    }
}
