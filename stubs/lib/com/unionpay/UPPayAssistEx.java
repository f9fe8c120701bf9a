// Stand-in: UnionPay's UPPayAssistEx (the UnionPay SDK is not served by any registry); the member that the pay code calls.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Opens the UnionPay cashier for a trade number (tn); the cashier hands its outcome to the calling
 * activity's onActivityResult, extra "pay_result".
 */
public class UPPayAssistEx {

    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) {
            return PLUGIN_NOT_FOUND;
        }
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, 10);
        return PLUGIN_VALID;
    }
}
