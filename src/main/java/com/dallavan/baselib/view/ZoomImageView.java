/*
 * Shows an image through its own Matrix. fitCenter scales the image to fit and records that scale
 * as baseScale, and zoom is measured against it, so a zoom of 1 means fitted. Pinches and double
 * taps go through zoomBy, which clamps the zoom between 1 and MAX_ZOOM; drags translate the
 * matrix. After each of these changes, keepInBounds corrects the position and pushes the matrix to
 * the view.
 */
package com.dallavan.baselib.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre, zooms it between 1x and 4x with two fingers or a
 * double tap, and pans it while it is larger than the view.
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /**
     * This is the matrix scale right after fitting; currentZoom divides by it.
     */
    private float baseScale = 1f;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                matrix.postTranslate(-distanceX, -distanceY);
                keepInBounds();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Above 1.01, where the margin absorbs float error, the factor 1/zoom brings the
                // zoom back to 1; otherwise the zoom doubles, for example from 1 to 2.
                zoomBy(currentZoom() > 1.01f ? 1f / currentZoom() : 2f, e.getX(), e.getY());
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCenter();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCenter();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The gesture detector is skipped during a pinch so that a two-finger move does not also
        // pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true keeps the rest of each touch sequence coming to this view.
        return true;
    }

    private void fitCenter() {
        Drawable drawable = getDrawable();
        // Nothing happens until the view is measured and the drawable has an intrinsic size;
        // onSizeChanged calls this again once the size is known.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        baseScale = matrixScale();
        setImageMatrix(matrix);
    }

    private float matrixScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the x scale is read, because the fit keeps the aspect ratio and every later scale
        // is uniform, so the x and y scales match.
        return values[Matrix.MSCALE_X];
    }

    private float currentZoom() {
        return matrixScale() / baseScale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Example: at zoom 3, a factor of 2 asks for 6, which is clamped to 4, so the matrix is
        // scaled by 4/3 around the focus.
        float target = Math.max(1f, Math.min(MAX_ZOOM, currentZoom() * factor));
        float applied = target / currentZoom();
        matrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
    }

    /**
     * Centres the image on an axis where it is smaller than the view, and otherwise keeps its
     * edges from leaving the view's edges.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        setImageMatrix(matrix);
    }

    private static float offset(float start, float end, int size) {
        // Example: an image 300 wide in a 500 view with its left edge at 50 gets a shift of
        // (500-300)/2-50 = 50, which centres it at 100.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        // An image wider than the view with its left edge at 20 moves by -20 so that its edge
        // meets the view's; the next case does the same for the far edge.
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
