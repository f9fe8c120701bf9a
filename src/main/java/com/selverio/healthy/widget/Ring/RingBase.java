/*
 * Base for ring-shaped progress views: subclasses supply the background and progress paints, the
 * arc bounds for a size and a direction, and they draw arcPath themselves. setProgress maps a
 * value against maxValue onto an angle within sweepAngle, then either sets that angle at once or
 * animates to it from zero or from the last target. setValue rebuilds arcPath for each angle and
 * records it in shownSweep. onSizeChanged rebuilds the path when the bounds change. A direction of
 * 2 mirrors the sweep so it runs counterclockwise.
 */
package com.selverio.healthy.widget.Ring;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public abstract class RingBase extends View {
    Paint backgroundPaint;
    Paint progressPaint;
    /**
     * Canvas angles start at three o'clock and grow clockwise, so -90 starts the ring at the top.
     */
    int startAngle = -90;
    int sweepAngle = 360;
    RectF arcBounds;
    Path arcPath;
    int viewWidth;
    int viewHeight;
    int centerY;
    int radius;
    /**
     * The value that fills the whole sweepAngle; setMax changes it only for later setProgress
     * calls.
     */
    int maxValue = 260;
    /**
     * Set while a setProgress animation runs; any setProgress call during that time is ignored.
     */
    boolean animating;
    boolean animRestart;
    /**
     * Target of the last animated setProgress, used as the start point when animRestart is set.
     */
    int lastValue;
    /** The sweep that setValue last set, drawn again on new bounds; null after clearArc. */
    Float shownSweep;
    /**
     * This field initialiser runs inside RingBase's constructor, before subclass fields are set,
     * so getDirection can only return a constant.
     */
    int direction = this.getDirection();

    abstract Paint createBackgroundPaint();

    abstract Paint createProgressPaint();

    abstract RectF createBounds(int width, int height);

    abstract int getDirection();

    public RingBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Return values are ignored because each implementation stores its paint in the field
        // itself. These calls run before the subclass constructor body, so they can rely only on
        // the context and on RingBase's fields.
        this.createBackgroundPaint();
        this.createProgressPaint();
        this.arcPath = new Path();
    }

    private void setValue(int value) {
        this.arcPath.reset();
        if (this.direction == 2) {
            // Direction 2 negates the sweep, so the arc runs counterclockwise from startAngle.
            value = -value;
        }

        this.shownSweep = (float) value;
        // Uses the arcBounds from onSizeChanged, which is only set after the first layout; that
        // layout draws the sweep.
        if (this.arcBounds == null) {
            return;
        }
        this.arcPath.addArc(this.arcBounds, (float) this.startAngle, (float) value);
    }

    public void setProgress(int target, final RingBase.AnimCallback callback, boolean animation) {
        if (this.animating)
            return;

        // Example: target 130 with maxValue 260 and sweepAngle 360 gives present 0.5 and a sweep
        // of 180; a target of zero still sweeps 1 degree.
        float present = 1.0F * (float) target / (float) this.maxValue;
        int sweep = Math.max(1, (int) ((float) this.sweepAngle * present));
        if (!animation) {
            this.setValue(sweep);
            this.invalidate();
            if (callback != null) {
                // Without animation the callback's end still fires, with a null animator.
                callback.onAnimEnd((Animator) null);
            }
        } else {
            int start = 0;
            if (this.animRestart) {
                // Restarts from the previous target's angle: a last value of 130 of 260 starts at
                // 180 degrees.
                start = (int) (this.sweepAngle * this.lastValue * 1.0F / this.maxValue);
            }

            ValueAnimator animator = ValueAnimator.ofInt(new int[]{start, sweep});
            // Duration scales with the target: half of maxValue takes 1200 ms, a full ring 2400
            // ms.
            animator.setDuration((long) (2400.0F * present));
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    RingBase.this.setValue(value);
                    RingBase.this.postInvalidate();
                    if (callback != null) {
                        callback.onAnimUpdate(animation);
                    }

                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    RingBase.this.animating = false;
                    if (callback != null) {
                        callback.onAnimEnd(animation);
                    }

                }
            });
            // Recorded before the animation runs, so the next restart begins from this target.
            this.lastValue = target;
            this.animating = true;
            animator.start();
        }

    }

    public void setProgress(int target, boolean animation) {
        this.setProgress(target, (RingBase.AnimCallback) null, animation);
    }

    /**
     * Also clears shownSweep, so the next size change draws the default arc from onSizeChanged
     * instead of the last progress.
     */
    public void clearArc() {
        this.arcPath.reset();
        this.shownSweep = null;
        this.invalidate();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
        this.centerY = this.viewHeight / 2;
        // Half the width less the background stroke: a width of 200 with a 5px stroke gives 95.
        this.radius = (int) ((float) (w / 2) - this.backgroundPaint.getStrokeWidth());
        this.arcBounds = this.createBounds(w, h);
        this.arcPath.reset();
        // A sweep set before the first layout, or before a resize, is redrawn on the new bounds.
        if (this.shownSweep != null) {
            this.arcPath.addArc(this.arcBounds, (float) this.startAngle, this.shownSweep);
        } else if (this.direction == 1) {
            // Without progress, inside an Activity the ring starts empty. In any other context a
            // 350° arc is shown until setProgress runs.
            if (this.getContext() instanceof Activity) {
                this.arcPath.addArc(this.arcBounds, (float) this.startAngle, 0.0F);
            } else {
                this.arcPath.addArc(this.arcBounds, (float) this.startAngle, 350.0F);
            }
        } else if (this.getContext() instanceof Activity) {
            this.arcPath.addArc(this.arcBounds, (float) this.startAngle, 0.0F);
        } else {
            this.arcPath.addArc(this.arcBounds, (float) this.startAngle, -350.0F);
        }

    }

    public void setAnimIsReStart(boolean b) {
        this.animRestart = b;
    }

    public void setMax(int max) {
        maxValue = max;
    }

    /**
     * onAnimUpdate fires on each frame after the arc is updated; onAnimEnd fires when the
     * animation ends, or at once with null when no animation runs.
     */
    public interface AnimCallback {
        void onAnimEnd(Animator animator);

        void onAnimUpdate(ValueAnimator animator);
    }
}
