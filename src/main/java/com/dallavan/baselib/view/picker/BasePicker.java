/*
 * Builds a new bottom-anchored, full-width dialog on every show and lets the subclass put its
 * wheels in the row through addWheels, usually by calling addWheel. Confirm dismisses the dialog
 * and then calls onConfirm, which reads the wheels made for that dialog; cancel only dismisses.
 * Title, wrapping and cancelability are read at show time, so setting them changes the next show.
 */
package com.dallavan.baselib.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Bottom dialog with a title, cancel and confirm, over a row of wheels; the subclasses fill the
 * wheels and read them back on confirm.
 */
abstract class BasePicker {

    protected final Context context;
    private String title;
    /**
     * This applies to every wheel created by the next show.
     */
    private boolean cyclic = true;
    private boolean cancelable = true;

    BasePicker(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        View view = View.inflate(context, R.layout.base_dialog_picker, null);
        ((TextView) view.findViewById(R.id.title_tv)).setText(title);
        LinearLayout wheelLayout = view.findViewById(R.id.picker_layout);
        addWheels(wheelLayout);
        view.findViewById(R.id.cancel_tv).setOnClickListener(v -> dialog.dismiss());
        view.findViewById(R.id.confirm_tv).setOnClickListener(v -> {
            dialog.dismiss();
            onConfirm();
        });
        dialog.setContentView(view);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    protected NumberPicker addWheel(LinearLayout wheelLayout, int min, int max, int value) {
        NumberPicker wheel = new NumberPicker(context);
        // Blocks the wheel's inner text field from taking focus, so a tap does not bring up the
        // keyboard.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
        // This is set after the range, because setting the min or max recomputes whether the wheel
        // wraps.
        wheel.setWrapSelectorWheel(cyclic);
        // A width of 0 with weight 1 splits the row equally among the wheels.
        wheelLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    protected abstract void addWheels(LinearLayout wheelLayout);

    protected abstract void onConfirm();
}
