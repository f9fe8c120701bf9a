/*
 * Styled attributes configure the detector once. Drawing, resizing and touches are forwarded to
 * it. Click and long-click requests go to the detector, which runs the real TextView action
 * through the two AfterAnimation callbacks.
 */
package com.selverio.basics.widget.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aijk.jkjc.R;

/**
 * The TextView counterpart of MaterialLinearLayout: its touches drive a MaterialBackgroundDetector,
 * with clicks held back until its fade ends.
 */
public class MaterialTextView extends AppCompatTextView implements MaterialBackgroundDetector.Callback {

    private MaterialBackgroundDetector mDetector;

    public MaterialTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public MaterialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.jkjc_MaterialTextView, defStyle, 0);
        // Without the mask colour attribute the detector's DEFAULT_COLOR is used; a radius is
        // applied only when the attribute gives a positive size.
        int color = a.getColor(R.styleable.jkjc_MaterialTextView_jkjc_maskColor, MaterialBackgroundDetector.DEFAULT_COLOR);
        mDetector = new MaterialBackgroundDetector(getContext(), this, this, color);
        int r = a.getDimensionPixelOffset(R.styleable.jkjc_MaterialTextView_jkjc_radiu, 0);
        if (r > 0) {
            mDetector.setRadius(r);
        }
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In the layout editor only the text is drawn.
        if (isInEditMode()) {
            return;
        }
        // Drawn after super.onDraw so the mask lies over the text.
        mDetector.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDetector.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The TextView handles the event first so its own press and click tracking still run; the
        // detector receives that result and decides what is returned.
        boolean contentResult = super.onTouchEvent(event);
        return mDetector.onTouchEvent(event, contentResult);
    }

    @Override
    public boolean performClick() {
        // The listener is not fired here; the detector decides when performClickAfterAnimation
        // calls the TextView's own performClick.
        return mDetector.handlePerformClick();
    }

    @Override
    public void performClickAfterAnimation() {
        super.performClick();
    }

    @Override
    public boolean performLongClick() {
        return mDetector.handlePerformLongClick();
    }

    @Override
    public void performLongClickAfterAnimation() {
        super.performLongClick();
    }
}
