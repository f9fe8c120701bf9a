/*
 * Counterclockwise ring (direction 2) that draws a 7.5dp full background circle under a 7.5dp
 * progress arc; callers can change the arc's colour through setProgressColor.
 */
package com.selverio.healthy.widget.Ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.selverio.basics.util.DensityUtils;

public class RingColor extends RingBase {
    Path arcPath2;

    public RingColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.arcPath2 = new Path();
    }

    Paint createBackgroundPaint() {
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 7.5F));
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setColor(-2302756);
        return this.backgroundPaint;
    }

    RectF createBounds(int w, int h) {
        // The inset equals the stroke width, and a stroke is centred on its path, so half a stroke
        // of margin remains at each edge.
        int inset = DensityUtils.dpToPx(this.getContext(), 7.5F);
        return new RectF(inset, inset, w - inset, h - inset);
    }

    /**
     * Returns this so calls can be chained.
     */
    public RingColor setProgressColor(int colorProgress) {
        this.progressPaint.setColor(colorProgress);
        return this;
    }

    Paint createProgressPaint() {
        this.progressPaint = new Paint(1);
        this.progressPaint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 7.5F));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(-1090519041);
        return this.progressPaint;
    }

    int getDirection() {
        return 2;
    }

    /**
     * The full background circle is drawn first, then RingBase's progress arc on top of it.
     */
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.arcPath2.addArc(this.arcBounds, 0.0F, 360.0F);
        canvas.drawPath(this.arcPath2, this.backgroundPaint);
        canvas.drawPath(this.arcPath, this.progressPaint);
    }
}
