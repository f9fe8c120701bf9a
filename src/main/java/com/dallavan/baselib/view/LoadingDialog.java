/*
 * Wraps one Dialog that shows a progress layout with an optional line of text. create builds that
 * dialog and must run before any other method, since each of them uses it. The back key cancels
 * the dialog only while a cancel listener is set, and that listener hears of the cancel.
 */
package com.dallavan.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Modal loading dialog with an optional message. It can be cancelled (back key) only while a
 * cancel listener is set.
 */
public class LoadingDialog {

    private Dialog dialog;
    private TextView messageView;
    private OnDialogCancelListener cancelListener;

    public interface OnDialogCancelListener {
        void onCancel();
    }

    /**
     * If no listener is set yet, the dialog starts non-cancelable; a listener set afterwards turns
     * cancelling on.
     */
    public LoadingDialog create(Context context) {
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = View.inflate(context, R.layout.base_dialog_loading, null);
        messageView = view.findViewById(R.id.loading_tv);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelListener != null);
        // The field is read at cancel time, so a listener swapped in later still gets called.
        dialog.setOnCancelListener(d -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
        });
        return this;
    }

    public void setOnDialogCancelListener(OnDialogCancelListener cancelListener) {
        this.cancelListener = cancelListener;
        dialog.setCancelable(cancelListener != null);
    }

    public void show(String msg) {
        messageView.setText(msg);
        messageView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void close() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
