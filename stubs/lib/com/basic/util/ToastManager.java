// Stand-in: com.basic.util.ToastManager (a toast helper that no registry serves); the member that AijkApi2 calls.
package com.basic.util;

import android.content.Context;
import android.widget.Toast;

/** Shows one toast at a time: a new message replaces the one still on screen. */
public class ToastManager {

    private static Toast toast;

    public static void showToast(Context context, String message, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.show();
    }
}
