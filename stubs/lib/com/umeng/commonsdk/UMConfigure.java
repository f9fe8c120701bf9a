/* Stand-in: Umeng's UMConfigure (analytics SDK set-up), a plain stand-in with the members the app calls; it sends nothing. */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
