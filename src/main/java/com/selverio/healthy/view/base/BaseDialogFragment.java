/*
 * Base for the app's dialogs: a subclass supplies a layout id and an initView method, and
 * onCreateDialog inflates that layout into a styled Dialog, calls initView, then centres the
 * window with the width from getDialogWidth. The hosting context is stored as BaseActivity3 when
 * the fragment is attached, and showDialog attaches optional arguments and shows the fragment
 * under its simple class name.
 */
package com.selverio.healthy.view.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nineoldandroids.animation.ObjectAnimator;
import com.aijk.jkjc.R;
import com.selverio.basics.util.DensityUtils;

/**
 * 弹框Fragment
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public BaseActivity3 host;

    public int getDialogWidth() {
        return DensityUtils.getDialogWidth(getContext());
    }

    /**
     * 点击按钮有透明感觉
     */
    public View setPressAlphaEffect(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same press effect as the activity helper, but it returns false, so the view's
                // own click handling still runs.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ObjectAnimator.ofFloat(v, "alpha", new float[]{1.0f, 0.3f}).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        ObjectAnimator.ofFloat(v, "alpha", new float[]{0.3f, 1.0f}).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ObjectAnimator.ofFloat(v, "alpha", new float[]{0.3f, 1.0f}).start();
                        break;
                }
                return false;
            }
        });
        return view;
    }

    public abstract int getLayoutId();

    protected abstract void initView(View view);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity3, or the cast throws when the fragment is attached.
        host = (BaseActivity3) context;
    }

    public static void showDialog(BaseDialogFragment fragment, FragmentActivity activity, Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        // The tag is the simple class name, so dialogs of the same class share one tag.
        fragment.show(activity.getSupportFragmentManager(), fragment.getClass().getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.jkjc_DialogStyle);
        View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        dialog.setContentView(view);
        // initView runs before the window is sized; subclasses cannot rely on the final width
        // inside it.
        initView(view);

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            dialogWindow.setGravity(Gravity.CENTER);//设置弹框的弹出方向
            // Only the width is set; the height stays as the dialog style gives it.
            lp.width = getDialogWidth();
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }
}
