/*
 * Builds and shows two kinds of themed dialogs. The first is a message dialog with a title,
 * scrollable text and buttons, which the back key cannot close. The second is a bottom-anchored
 * list dialog whose rows are built from a string array. Every public show method goes through
 * createMessageDialog or createRadioDialog. These inflate a layout, wire click handlers that
 * dismiss the dialog before notifying the caller, size the window from the display metrics, and
 * call show before returning the Dialog. The message variants differ only in the title, the button
 * labels and the mode value that decides whether the view with id ok is hidden.
 */
package com.selverio.android.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.ListUtils;

public class DialogUtils {
    /**
     * Uses mode 2, which leaves the view with id ok as the layout defines it. Both labels are
     * empty, so the layout's own button texts are kept.
     */
    public static Dialog showMessageDialog(Context ctx, String msg,
                                           ConfirmListener l) {

        return createMessageDialog(ctx, ctx.getResources().getString(
                R.string.jkjc_pointMessage), msg, "", "", l, 2);
    }

    /**
     * Uses mode 1, which hides the ok view and reveals the divider. The confirm label is replaced
     * only when okText is non-empty.
     */
    public static Dialog showMessageDialogWithText(Context ctx, String msg,
                                                   String okText, ConfirmListener l) {

        return createMessageDialog(ctx, ctx.getResources().getString(
                R.string.jkjc_pointMessage), msg, "", okText, l, 1);
    }

    /**
     * Same as showMessageDialogWithText, but the cancel label can be overridden too. Each label is
     * applied only when it is non-empty.
     */
    public static Dialog showMessageDialogWithButtons(Context ctx, String msg,
                                                      String cancelText, String okText, ConfirmListener l) {

        return createMessageDialog(ctx, ctx.getResources().getString(
                R.string.jkjc_pointMessage), msg, cancelText, okText, l, 1);
    }

    /**
     * Callbacks of the message dialog. They run after dismiss has been called, from a delayed
     * Runnable. onConfirm is reached from both the confirm button and the ok view.
     */
    public static interface ConfirmListener {
        public void onConfirm();

        public void onCancel();
    }

    /**
     * Passing 0 as color selects the colour resource. Any other value is used directly as the item
     * text colour.
     */
    public static Dialog showRadioDialog(Context ctx, String title,
                                         String[] items, int color, ItemSelectListener l) {

        return createRadioDialog(ctx, title, items, color, l);
    }

    /**
     * A what value of 2 leaves the ok view untouched; any other value hides it and shows the
     * divider. setCancelable(false) stops the back key and outside taps from closing the dialog,
     * so the buttons are the only way out. l may be null, in which case the buttons only dismiss.
     */
    private static Dialog createMessageDialog(Context ctx, String point,
                                              String msg, String cancel, String ok, final ConfirmListener l,
                                              int what) {

        final Dialog dialog = new Dialog(ctx, R.style.jkjc_DialogStyle);
        dialog.setCancelable(false);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(R.layout.jkjc_dialog, null);
        dialog.setContentView(view);
        TextView title = (TextView) view.findViewById(R.id.point);
        title.setText(point);
        TextView message = ((TextView) view.findViewById(R.id.toast));
        message.setText(msg);
        // Lets a long message scroll inside its TextView instead of stretching the dialog.
        message.setMovementMethod(ScrollingMovementMethod.getInstance());
        if (what != 2) {
            view.findViewById(R.id.ok).setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        TextView cancelBtn = (TextView) view.findViewById(R.id.cancel);
        // The layout's default text stays whenever the label is empty as ListUtils.isEmpty judges
        // it.
        if (!ListUtils.isEmpty(cancel)) {
            cancelBtn.setText(cancel);
        }
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts onCancel 300 ms later on the content view's queue, then dismisses at once.
                // The listener therefore runs after dismiss, not from inside the click.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (l != null) {
                            l.onCancel();
                        }
                    }
                }, 300);
                dialog.dismiss();
            }
        });

        TextView confirmBtn = (TextView) view.findViewById(R.id.confirm);
        if (!ListUtils.isEmpty(ok)) {
            confirmBtn.setText(ok);
        }
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the cancel button, with a 200 ms delay before onConfirm.
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (l != null) {
                            l.onConfirm();
                        }
                    }
                }, 200);

                dialog.dismiss();
            }
        });
        // The ok view reports onConfirm exactly like the confirm button. It is only visible in
        // mode 2.
        view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                view.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (l != null) {
                            l.onConfirm();
                        }
                    }
                }, 200);

                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        boolean isLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape sizes the dialog from the screen height, portrait from the screen width.
        int width = isLandscape ? getScreenHeight(ctx) : getScreenWidth(ctx);
        // Divides before multiplying, so 80% is truncated to a multiple of 8. For example, 1080
        // gives 108 * 8 = 864, and 1085 also gives 864.
        lp.width = width / 10 * 8; // 宽度

        dialogWindow.setAttributes(lp);
        dialog.show();
        return dialog;
    }

    @SuppressWarnings("deprecation")
    private static Dialog createRadioDialog(Context ctx, String title,
                                            String[] items, int color, ItemSelectListener l) {

        // Builds a bottom list dialog: one centred, single-line row per item, with 1-pixel grey
        // separators between rows, plus an ok view that only dismisses. Unlike the message dialog
        // it keeps the default cancelable behaviour. An empty array produces no rows.
        final Dialog dialog = new Dialog(ctx, R.style.jkjc_DialogStyle);

        LayoutInflater inflater = LayoutInflater.from(ctx);
        final View view = inflater.inflate(R.layout.jkjc_dialog_radio, null);
        dialog.setContentView(view);
        TextView titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText(title);

        LinearLayout dialogView = (LinearLayout) view
                .findViewById(R.id.dialogLayout);
        // Clears whatever the layout placed in the container, so only the generated rows remain.
        dialogView.removeAllViews();

        LayoutParams dialogItemP;
        int itemMargin = 1;
        int itemNum = items.length;
        for (int i = 0; i < items.length; i++) {
            dialogItemP = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            dialogItemP.rightMargin = itemMargin;

            final TextView itemView = new TextView(ctx);
            itemView.setLayoutParams(dialogItemP);
            itemView.setTextSize(18);
            itemView.setText(items[i]);
            if (color != 0) {
                itemView.setTextColor(color);
            } else {
                itemView.setTextColor(ctx.getResources().getColor(
                        R.color.jkjc_dialogTxtColor));
            }
            // The same pixel padding, from a dimension resource, goes on all four sides.
            int px = ctx.getResources().getDimensionPixelSize(
                    R.dimen.jkjc_padding10);
            itemView.setPadding(px, px, px, px);
            itemView.setSingleLine(true);
            itemView.setGravity(Gravity.CENTER);

            // The last row gets its own background selector. With a single item, that one row
            // counts as the last.
            if (i != (itemNum - 1)) {
                itemView.setBackgroundResource(R.drawable.jkjc_menudialog_center_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.jkjc_menudialog_bottom2_selector);
            }

            // Dismisses first, then reports the row's text synchronously, without the delay the
            // message dialog uses. With a null listener, a selection only closes the dialog.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (l != null) {
                        l.onItemSelected(itemView.getText().toString());
                    }
                }
            });
            dialogView.addView(itemView);

            // Separators go only between rows: three items give item, line, item, line, item.
            if (i != (itemNum - 1)) {
                TextView textView = new TextView(ctx);
                final LayoutParams dialogItemPText = new LayoutParams(
                        LayoutParams.MATCH_PARENT, 1);
                textView.setLayoutParams(dialogItemPText);
                textView.setBackgroundResource(android.R.color.darker_gray);
                dialogView.addView(textView);
            }
        }

        // The ok view closes the list without calling the listener.
        view.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        boolean isLandscape = ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape uses 80% of the screen height, with the same truncating arithmetic as the
        // message dialog. Portrait spans the full screen width.
        if (isLandscape) {
            lp.width = getScreenHeight(ctx) / 10 * 8;
        } else {
            lp.width = getScreenWidth(ctx);
        }

        // Anchors the window at the bottom and applies the style's window animation before showing
        // it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.jkjc_dialogAnim);
        dialogWindow.setAttributes(lp);
        dialog.show();

        return dialog;
    }

    public static interface ItemSelectListener {
        public void onItemSelected(String selectedText);
    }

    @SuppressWarnings("deprecation")
    private static int getScreenWidth(final Context ctx) {
        // Both screen helpers read the default display's metrics through the window service and
        // return pixels.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @SuppressWarnings("deprecation")
    private static int getScreenHeight(final Context ctx) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) ctx
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Equivalent to showMessageDialogWithButtons with both labels empty, so the layout's default
     * texts show.
     */
    public static Dialog showDismissableDialog(Context ctx, String msg,
                                               final ConfirmListener l) {

        return createMessageDialog(ctx, ctx.getResources().getString(
                R.string.jkjc_pointMessage), msg, "", "", l, 1);
    }

    /**
     * The only message variant that takes a caller-supplied title instead of the string resource.
     */
    public static Dialog showTwoLineDialog(Context ctx, String point,
                                           String msg, final ConfirmListener l) {
        return createMessageDialog(ctx, point, msg, "", "", l, 1);
    }
}
