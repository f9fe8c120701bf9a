/*
 * Clockwise ring with 15dp strokes and rounded progress ends, whose progress arc is painted with a
 * sweep gradient built each time the size changes. The background is a full circle in a fixed
 * colour, and the arc comes from RingBase's arcPath.
 */
package com.selverio.healthy.widget.Ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.aijk.jkjc.R;
import com.selverio.basics.util.DensityUtils;

public class RingHeart extends RingBase {
    Path arcPath3;

    public RingHeart(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.arcPath3 = new Path();
    }

    Paint createBackgroundPaint() {
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 15.0F));
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setColor(-2302756);
        return this.backgroundPaint;
    }

    /**
     * Besides returning the bounds, this rebuilds the progress shader around the view centre,
     * since a SweepGradient's centre is fixed in pixels. With null positions the eight colours
     * spread evenly around the turn, so the end colour holds between 5/7 and 6/7 of a turn
     * clockwise from three o'clock and blends from and back to the start colour on either side.
     */
    RectF createBounds(int w, int h) {
        int[] sweepColors = new int[]{ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_start), ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_start),
                ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_start), ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_start), ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_start), ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_end),
                ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_end), ContextCompat.getColor(getContext(),R.color.jkjc_theme_bg_color_start)};
        SweepGradient sweepGradient = new SweepGradient(w / 2, h / 2, sweepColors, (float[]) null);
        // Once a shader is set, the solid colour from createProgressPaint no longer shows; only
        // its alpha still applies.
        this.progressPaint.setShader(sweepGradient);
        int inset = DensityUtils.dpToPx(this.getContext(), 15.0F);
        return new RectF(inset, inset, w - inset, h - inset);
    }

    Paint createProgressPaint() {
        this.progressPaint = new Paint(1);
        this.progressPaint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 15.0F));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(-312785);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        return this.progressPaint;
    }

    int getDirection() {
        return 1;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.arcPath3.addArc(this.arcBounds, 0.0F, 360.0F);
        canvas.drawPath(this.arcPath3, this.backgroundPaint);
        canvas.drawPath(this.arcPath, this.progressPaint);
    }
}
