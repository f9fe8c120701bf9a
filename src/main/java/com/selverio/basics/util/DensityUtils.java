package com.selverio.basics.util;

import android.content.Context;

/**
 * dp to pixels and screen sizes.
 */
public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Dialogs take 85% of the screen width. */
    public static int getDialogWidth(Context context) {
        return (int) (getScreenWidth(context) * 0.85f);
    }
}
