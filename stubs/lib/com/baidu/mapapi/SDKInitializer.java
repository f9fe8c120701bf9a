/* Stand-in: Baidu map SDK's SDKInitializer, a plain stand-in with the member the app calls. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
