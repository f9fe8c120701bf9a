/*
 * A LinearLayout that paints press feedback through a MaterialBackgroundDetector. It builds the
 * detector from XML attributes and forwards size changes, drawing and touches to it. performClick
 * and performLongClick are routed through the detector, so the real action runs only after the
 * release fade. requestDisableTouchEvent switches touch handling back to plain LinearLayout
 * behaviour.
 */
package com.selverio.basics.widget.material;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.aijk.jkjc.R;

public class MaterialLinearLayout extends LinearLayout implements MaterialBackgroundDetector.Callback {

    private MaterialBackgroundDetector mDetector;
    boolean canTouched;

    public MaterialLinearLayout(Context context) {
        super(context);
        init(null, 0);
    }

    public MaterialLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // With null attrs, as from the code-only constructor, the defaults apply: DEFAULT_COLOR
        // and no corner radius.
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.jkjc_MaterialTextView, defStyle, 0);

        int color = a.getColor(R.styleable.jkjc_MaterialTextView_jkjc_maskColor, MaterialBackgroundDetector.DEFAULT_COLOR);
        mDetector = new MaterialBackgroundDetector(getContext(), this, this, color);

        int r = a.getDimensionPixelOffset(R.styleable.jkjc_MaterialTextView_jkjc_radiu, 0);
        // Only a positive radius switches the detector to rounded corners.
        if (r > 0) {
            mDetector.setRadius(r);
        }
        a.recycle();
    }


    public void cancelAnimator() {
        mDetector.cancelAnimator();
    }

    public MaterialBackgroundDetector getDetector() {
        return mDetector;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips the detector in layout previews. Because it draws in onDraw, the feedback appears
        // beneath the children.
        if (isInEditMode()) {
            return;
        }
        mDetector.draw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mDetector.onSizeChanged(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once set, the detector no longer sees touches, and nothing in this class sets it back.
        if (canTouched) {
            return super.onTouchEvent(event);
        } else {
            // super runs first so its result can be passed to the detector, which turns it into
            // true on DOWN.
            boolean contentResult = super.onTouchEvent(event);
            return mDetector.onTouchEvent(event, contentResult);
        }
    }

    @Override
    public boolean performClick() {
        // Defers the click: the detector records it, and performClickAfterAnimation runs the real
        // one when the fade ends.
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

    /**
     * 请求屏蔽水波纹对Touch事件的处理
     */
    public void requestDisableTouchEvent() {
        canTouched = true;
    }

    public void setHideBackGroud() {
        mDetector.setShowFocusColor(false);
        // Hides the focus fill and resets the alpha to the default 55.
        mDetector.setAlpha(55);
    }

    public void setMaterialBackgroundDetector(int color) {
        // Updates the colour of the existing detector, or creates a detector with that colour.
        if (mDetector != null) {
            mDetector.setColor(color);
        } else {
            mDetector = new MaterialBackgroundDetector(getContext(), this, this, color);
        }

    }
}
