/*
 * Clockwise ring sized in raw pixels: a thin full background circle plus a thicker, round-capped
 * progress arc inset 25px from each edge.
 */
package com.selverio.healthy.widget.Ring;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RingLight extends RingBase {
    public RingLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    Paint createBackgroundPaint() {
        this.backgroundPaint = new Paint(1);
        this.backgroundPaint.setStrokeWidth(5.0F);
        this.backgroundPaint.setStyle(Paint.Style.STROKE);
        this.backgroundPaint.setColor(1442840575);
        return this.backgroundPaint;
    }

    RectF createBounds(int w, int h) {
        return new RectF(25.0F, 25.0F, w - 25, h - 25);
    }

    Paint createProgressPaint() {
        this.progressPaint = new Paint(1);
        this.progressPaint.setStrokeWidth(10.0F);
        this.progressPaint.setStyle(Paint.Style.STROKE);
        this.progressPaint.setColor(-1090519041);
        this.progressPaint.setStrokeCap(Paint.Cap.ROUND);
        return this.progressPaint;
    }

    int getDirection() {
        return 1;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre uses half the height for both x and y. The radius is half the width less the
        // 5px stroke, about 20px larger than the radius of the progress arc.
        canvas.drawCircle((float) this.centerY, (float) this.centerY, (float) this.radius, this.backgroundPaint);
        canvas.drawPath(this.arcPath, this.progressPaint);
    }
}
