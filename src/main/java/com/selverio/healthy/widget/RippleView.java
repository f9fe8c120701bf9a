/*
 * Draws concentric circles that grow outward from the centre and fade as they widen, driven by a
 * Runnable loop on the view's animation frames. start posts run, which reposts itself, grows each
 * circle by 1px, drops one that has reached half the width and adds a new circle once the newest
 * is maxRadius wide. onDraw paints the list with an alpha that falls as the radius grows. stop, or
 * setting the view to GONE, ends the loop.
 */
package com.selverio.healthy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.aijk.jkjc.R;
import com.selverio.basics.util.DensityUtils;

import java.util.LinkedList;

public class RippleView extends View implements Runnable {
    int width;
    int height;
    int centerX;
    int centerY;
    int maxRadius;
    boolean running;
    /**
     * Radii in pixels, oldest first; new circles are appended at 0.
     */
    LinkedList<Integer> ripples;
    Paint paint;
    int red;
    int green;
    int blue;
    int spacing;

    public RippleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.ripples = new LinkedList();
        this.paint = new Paint(1);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth((float) DensityUtils.dpToPx(this.getContext(), 1.0F));
        int parseColor = ContextCompat.getColor(context, R.color.jkjc_themeColor);
        // Splits the theme colour into its red, green and blue bytes, so that onDraw can recombine
        // them with its own alpha.
        this.red = (parseColor & 16711680) >> 16;
        this.green = (parseColor & '\uff00') >> 8;
        this.blue = parseColor & 255;
        this.spacing = 42;
        // One circle to start from.
        this.ripples.add(Integer.valueOf(0));
    }

    public void start() {
        // A start posted before the ripple was hidden must not run it unseen (a hidden view has no size).
        if (this.getVisibility() != VISIBLE) {
            return;
        }
        this.running = true;
        // Removing any pending run before posting keeps repeated start calls from running two
        // loops at once.
        this.removeCallbacks(this);
        this.post(this);
    }

    public void stop() {
        this.running = false;
        this.removeCallbacks(this);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = this.ripples.size();

        for (int i = 0; i < size; ++i) {
            int ripple = this.ripples.get(i);
            // Alpha falls linearly from 255 at radius 0 to 0 at half the width: with width 400, a
            // 100px circle gets 255 - 127.5, truncated to 127.
            this.paint.setColor(Color.argb((int) (255.0D - 1.0D * (double) ripple * 255.0D / (double) (this.width / 2)), this.red, this.green, this.blue));
            canvas.drawCircle((float) this.centerX, (float) this.centerY, (float) ripple, this.paint);
        }

    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.width = w;
        this.height = h;
        this.centerX = w / 2;
        this.centerY = h / 2;
        // A new circle starts once the newest has grown to a twelfth of the width: width 720 gives
        // 60px between rings.
        this.maxRadius = this.width / 2 / 6;
    }

    public void run() {
        if (this.running) {
            // Reposted for the next frame before the work is done, so the loop continues every
            // frame until stop() clears running.
            this.postOnAnimation(this);
            int size = this.ripples.size();
            int removeIndex = -1;

            int ripple;
            for (int i = 0; i < size; ++i) {
                ripple = this.ripples.get(i);
                // Circles at half the width stop growing, and only the last such index found is
                // removed in a frame.
                if (ripple >= this.width / 2) {
                    removeIndex = i;
                } else {
                    this.ripples.set(i, ripple + 1);
                }
            }

            if (removeIndex != -1) {
                this.ripples.remove(removeIndex);
            }

            // An empty list counts as fully grown, so a new circle is added at once.
            ripple = this.ripples.isEmpty() ? this.maxRadius : this.ripples.getLast();
            if (ripple >= this.maxRadius) {
                this.ripples.add(0);
            }

            this.invalidate();
        }
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // 8 is View.GONE; INVISIBLE leaves the loop running.
        if (visibility == 8) {
            this.stop();
        }
    }
}
