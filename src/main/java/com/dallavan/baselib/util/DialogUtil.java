/*
 * Builds and shows a cancelable MessageDialog with the given message and a single confirm button
 * labelled from base_confirm. Pressing the button only dismisses the dialog; the caller gets no
 * callback.
 */
package com.dallavan.baselib.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dallavan.baselib.R;
import com.dallavan.baselib.view.MessageDialog;

/**
 * 只有一个"确定"按钮的提示框
 */
public class DialogUtil {

    public static void showMessage(Context context, String message) {
        new MessageDialog.MessageDialogBuilder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.base_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
}
