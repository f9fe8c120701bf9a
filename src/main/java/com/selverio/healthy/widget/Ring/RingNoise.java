/*
 * Dashed gauge in which a 270-degree track and the progress arc share the same 10dp stroke and
 * 4dp-on, 5dp-off dash pattern, the track in a fixed colour and the progress in the theme colour.
 * Both start at 135 degrees on the same bounds, so the progress dashes land on the track's dashes.
 * The track is drawn first, with RingBase's arcPath on top.
 */
package com.selverio.healthy.widget.Ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.aijk.jkjc.R;
import com.selverio.basics.util.DensityUtils;

public class RingNoise extends RingBase {
    Path arcPath4;

    public RingNoise(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after RingBase's constructor but before the first layout, so setProgress and
        // onSizeChanged use these values. The gauge runs clockwise from 135 to 45 degrees, leaving
        // a 90-degree gap centred at the bottom. A full value sweeps 270 degrees, and 130 of 260
        // sweeps 135.
        this.startAngle = 135;
        this.sweepAngle = 270;
        this.arcPath4 = new Path();
    }

    Paint createBackgroundPaint() {
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 10.0F));
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setColor(-2368549);
        // Dash lengths are dp converted to pixels; a phase of 0 starts each pattern at the path's
        // start.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{(float) DensityUtils.dpToPx(this.getContext(), 4.0F), (float) DensityUtils.dpToPx(this.getContext(), 5.0F)}, 0.0F);
        this.backgroundPaint.setPathEffect(dashPathEffect);
        return this.backgroundPaint;
    }

    RectF createBounds(int w, int h) {
        int inset = DensityUtils.dpToPx(this.getContext(), 5.0F);
        return new RectF(inset, inset, w - inset, h - inset);
    }

    Paint createProgressPaint() {
        this.progressPaint = new Paint(1);
        this.progressPaint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 10.0F));
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(ContextCompat.getColor(getContext(), R.color.jkjc_themeColor));
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{(float) DensityUtils.dpToPx(this.getContext(), 4.0F), (float) DensityUtils.dpToPx(this.getContext(), 5.0F)}, 0.0F);
        this.progressPaint.setPathEffect(dashPathEffect);
        return this.progressPaint;
    }

    int getDirection() {
        return 1;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.arcPath4.addArc(this.arcBounds, (float) this.startAngle, (float) this.sweepAngle);
        canvas.drawPath(this.arcPath4, this.backgroundPaint);
        canvas.drawPath(this.arcPath, this.progressPaint);
    }
}
