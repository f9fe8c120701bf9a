/*
 * Builds a Dialog from a fixed layout through a builder that gathers the message, button texts,
 * listeners and cancelability, then applies them all in create. A button is bound only when it has
 * a listener. Its click hands the dialog and the button's DialogInterface constant to that
 * listener and does not dismiss anything, so the listener must close the dialog itself.
 */
package com.dallavan.baselib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Message dialog with up to two buttons; a button shows only when its listener is set, and the
 * listener decides whether the dialog closes.
 */
public class MessageDialog extends Dialog {

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class MessageDialogBuilder {
        private Context context;
        private String message;
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public MessageDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public MessageDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Each call inflates and returns a new dialog, so one builder can produce several dialogs
         * with the same settings.
         */
        public MessageDialog create() {
            final MessageDialog dialog = new MessageDialog(context);
            View view = View.inflate(context, R.layout.base_dialog_message, null);
            ((TextView) view.findViewById(R.id.message_tv)).setText(message);
            bindButton(dialog, (TextView) view.findViewById(R.id.positive_tv), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, (TextView) view.findViewById(R.id.negative_tv), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            // The divider shows only when both buttons have listeners; for example, a positive
            // button alone shows no divider.
            view.findViewById(R.id.button_divider).setVisibility(positiveListener != null && negativeListener != null ? View.VISIBLE : View.GONE);
            dialog.setContentView(view);
            // One flag governs both the back key and a touch outside the dialog.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        private static void bindButton(final MessageDialog dialog, TextView button, String text,
                                       final DialogInterface.OnClickListener listener, final int which) {
            // A button text set without a listener is dropped, and the button stays hidden.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both buttons
            // and tell them apart.
            button.setOnClickListener(v -> listener.onClick(dialog, which));
        }
    }
}
