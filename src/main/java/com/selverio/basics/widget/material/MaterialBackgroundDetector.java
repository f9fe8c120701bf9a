/*
 * Draws press feedback for a host view: a translucent fill, plus a circle that starts at the touch
 * point and drifts toward the view centre as it grows. The host forwards onSizeChanged,
 * onTouchEvent, draw, and its performClick and performLongClick calls. ObjectAnimator drives
 * setRadius(float) and setAlpha(int) by property name, and each step invalidates the host. Clicks
 * are deferred: the host's performClick only sets a flag here, and the real click runs through
 * Callback when the release fade ends. onSizeChanged must run before touches, because the view
 * radius and the bounds check depend on it.
 */
package com.selverio.basics.widget.material;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class MaterialBackgroundDetector {
    private static final String TAG = "MaterialBackground";
    private static final boolean DBG = false;

    /**
     * Alpha, out of 255, applied to the mask colour. It is also the starting value of the release
     * fade.
     */
    private static final int DEFAULT_ALPHA = 55;

    /**
     * Time for the press ripple to grow from the edge slop to the half-diagonal.
     */
    private static final int DEFAULT_DURATION = 1200;
    /**
     * Length of the alpha fade that follows every release.
     */
    private static final int DEFAULT_FAST_DURATION = 300;
    /**
     * Upper bound of the release expansion, scaled down by how much radius is left to grow.
     */
    private static final int DEFAULT_TRANSPARENT_DURATION = 300;
    public static final int DEFAULT_COLOR = Color.parseColor("#bababa");

    /**
     * True from ACTION_DOWN until the first release. cancelShadowAnimation uses it to run only
     * once per press.
     */
    private boolean mIsPressed;
    /**
     * The touch point, or after release the frozen circle centre. setRadius moves the drawn centre
     * away from this origin.
     */
    private float mX;
    private float mY;
    private float mRadius;
    private float mCenterX;
    private float mCenterY;
    /**
     * Half the view diagonal: the radius at which a circle centred in the view covers all of it.
     */
    private float mViewRadius;
    /**
     * Edge slop, used as the starting radius of the ripple.
     */
    private int mMinPadding;
    private int mWidth;
    private int mHeight;

    private int mColor;
    /**
     * Shared by the circle and the rounded-rectangle focus fill. It is created lazily in
     * resetPaint.
     */
    private Paint mCirclePaint;
    private int mFocusColor;
    private int mCircleColor;

    private boolean mIsPerformClick;
    private boolean mIsPerformLongClick;

    private boolean showFocusColor = true;
    private boolean showRippleAnima = true;
    private boolean hasSetCorners;
    private int cornerRadius;

    /**
     * Set by draw. While true, setRadius invalidates only the circle's bounding box instead of the
     * whole view.
     */
    boolean mHasDrawMask;

    private ObjectAnimator mAnimator;

    /**
     * mIsAnimation is true while the press expansion or the fade runs, and mIsCancelAnimation
     * while the release expansion runs. draw keeps painting while either is set.
     */
    boolean mIsAnimation;
    boolean mIsCancelAnimation;
    // 水波纹已铺满视图
    private boolean hasLast;

    /**
     * When the press expansion ends, the mask state is cleared and the view is redrawn, so
     * painting stops unless another flag holds.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        public void onAnimationEnd(Animator animation) {
            mHasDrawMask = false;
            mIsAnimation = false;
            mView.invalidate();
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            mIsAnimation = true;
        }
    };

    /**
     * Listener for the release expansion, which is started only when there is radius left to grow.
     */
    private Animator.AnimatorListener mCancelAnimatorListener = new Animator.AnimatorListener() {
        public void onAnimationEnd(Animator animation) {
            mHasDrawMask = false;
            mIsCancelAnimation = false;
            mView.invalidate();
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }

        public void onAnimationStart(Animator animator) {
            mIsCancelAnimation = true;
        }
    };


    private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

    View mView;
    Callback mCallback;

    public MaterialBackgroundDetector(Context context, View view, Callback callback, int color) {
        mView = view;
        mCallback = callback;
        setColor(color);
        mMinPadding = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Returns early while the release animation runs or once the press is released, so repeated
     * UP, out-of-bounds MOVE or CANCEL events don't restart it or its fade.
     */
    private void cancelShadowAnimation() {
        if (mIsCancelAnimation || !mIsPressed) {
            return;
        }
        mIsPressed = false;
        cancelAnimator();
        // Freezes the current circle centre as the new origin. During the release expansion,
        // setRadius then keeps drifting the centre from there toward the view centre.
        mX = mCenterX;
        mY = mCenterY;
        // Guarantees a visible circle on a very quick tap: a view radius of 100 gives at least 10.
        float minRadius = mViewRadius * 0.1f;
        mRadius = Math.max(mRadius, minRadius);
        // Scales the remaining time: view radius 100 and radius 40 give 300 * 60 / 100 = 180 ms. A
        // radius that already fills the view gives 0, so the circle stays and only the fade runs.
        int duration = (int) ((DEFAULT_TRANSPARENT_DURATION * (mViewRadius - mRadius)) / mViewRadius);
        if (duration > 0) {
            mAnimator = ObjectAnimator.ofFloat(this, "radius", mRadius, mViewRadius);
            mAnimator.setDuration(duration);
            mAnimator.setInterpolator(mInterpolator);
            mAnimator.addListener(mCancelAnimatorListener);
            mAnimator.start();
        }
        // The fade runs on every release, even when no expansion is needed. Its end is what
        // delivers the deferred click.
        showAlphaAnimation();
        mView.invalidate();
    }

    /**
     * Uses the same formula as computeFocusColor, so the fill and circle colours are equal.
     */
    private int computeCircleColor(int color, int transparentAlpha) {
        int circleAlpha = transparentAlpha;
        return getColorAtAlpha(color, circleAlpha);
    }

    private int computeFocusColor(int color, int transparentAlpha) {
        int focusAlpha = transparentAlpha;
        return getColorAtAlpha(color, focusAlpha);
    }

    /**
     * Keeps the RGB channels and replaces the alpha: 0xFFBABABA with 55 gives 0x37BABABA. Values
     * outside 0..255 throw.
     */
    public static int getColorAtAlpha(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("The alpha should be 0 - 255.");
        }

        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    private void moveShadowCenter(float x, float y) {
        // Clearing the flag makes the next setRadius invalidate the whole view, since the circle
        // moved. The drawn centre is recomputed only on that next setRadius.
        mHasDrawMask = false;
        mX = x;
        mY = y;
    }

    private void resetPaint() {
        if (mCirclePaint == null) {
            mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        // The circle colour also serves the rounded focus fill in draw.
        mCirclePaint.setColor(mCircleColor);
    }

    private void showAlphaAnimation() {
        // Animates setAlpha(int) from 55 to 0 over 300 ms. When it ends, the colours are reset to
        // 55 for the next press, and any pending click and long click are delivered through the
        // callback, each flag cleared after use.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofInt(this, "alpha", DEFAULT_ALPHA, 0);
        alphaAnimation.setDuration(DEFAULT_FAST_DURATION);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.addListener(new Animator.AnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                mHasDrawMask = false;
                mIsAnimation = false;
                MaterialBackgroundDetector.this.setAlpha(DEFAULT_ALPHA);
                if (mIsPerformClick) {
                    if (mCallback != null) {
                        mCallback.performClickAfterAnimation();
                    }
                    mIsPerformClick = false;
                }

                if (mIsPerformLongClick) {
                    if (mCallback != null) {
                        mCallback.performLongClickAfterAnimation();
                    }
                    mIsPerformLongClick = false;
                }
            }

            public void onAnimationCancel(Animator animator) {
            }

            public void onAnimationRepeat(Animator animator) {
            }

            public void onAnimationStart(Animator animator) {
                mIsAnimation = true;
            }
        });
        alphaAnimation.start();
    }

    private void startShadowAnimation(MotionEvent event) {
        mX = event.getX();
        mY = event.getY();

        // Grows the radius from the edge slop to the half-diagonal over 1200 ms. ofFloat makes the
        // animator call setRadius(float), not the int overload.
        mAnimator = ObjectAnimator.ofFloat(this, "radius", mMinPadding, mViewRadius);
        mAnimator.setDuration(DEFAULT_DURATION);
        mAnimator.setInterpolator(mInterpolator);
        mAnimator.addListener(mAnimatorListener);
        mAnimator.start();
    }

    public void cancelAnimator() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    public void draw(Canvas canvas) {
        // Paints only while the view is pressed or animating, and nothing at all while the host is
        // disabled.
        if (mIsPressed || mIsAnimation || mIsCancelAnimation) {
            mHasDrawMask = true;
            if (mView.isEnabled()) {
                if (isShowFocusColor()) {   //  按下后填充背景
                    // With a corner radius set, the fill is a rounded rectangle drawn with
                    // mCirclePaint. Otherwise the whole canvas is flooded with mFocusColor.
                    if (hasSetCorners) {
                        Rect rect = new Rect(0, 0, mWidth, mHeight);
                        canvas.drawRoundRect(new RectF(rect), cornerRadius, cornerRadius, mCirclePaint);
                    } else {
                        canvas.drawColor(mFocusColor);
                    }
                }
                if (isShowRippleAnima()) {  // 水波纹动画
                    // Near the end, the circle is replaced by a rounded rectangle over the whole
                    // view so that the corners match. A cornerRadius of 0 gives a plain rectangle.
                    if (hasLast) {
                        Rect rect = new Rect(0, 0, mWidth, mHeight);
                        canvas.drawRoundRect(new RectF(rect), cornerRadius, cornerRadius, mCirclePaint);
                    } else {
                        canvas.drawCircle(mCenterX, mCenterY, mRadius, mCirclePaint);
                    }

                }

            }
        }
    }

    /**
     * Returns whether a click was already pending, then marks one as pending. The host's
     * performClick returns this value, so the first call returns false.
     */
    public boolean handlePerformClick() {
        boolean clickThisTime = mIsPerformClick;
        mIsPerformClick = true;
        return clickThisTime;
    }

    public boolean handlePerformLongClick() {
        boolean clickThisTime = mIsPerformLongClick;
        mIsPerformLongClick = true;
        return clickThisTime;
    }

    public boolean isShowFocusColor() {
        return showFocusColor;
    }

    public boolean isShowRippleAnima() {
        return showRippleAnima;
    }

    public void onSizeChanged(int w, int h) {
        mWidth = w;
        mHeight = h;
        // The squares are divided by 4 in integer arithmetic before the square root. For 100x50
        // this gives sqrt(2500 + 625) ≈ 55.9; a width of 101 contributes 10201 / 4 = 2550.
        mViewRadius = (float) Math.sqrt(((mWidth * mWidth) / 4 + (mHeight * mHeight) / 4));
    }

    public boolean onTouchEvent(MotionEvent event, boolean contentResult) {
        // A disabled host consumes every event without showing feedback.
        if (!mView.isEnabled()) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Setting the pressed flag first lets draw start at once. An expansion or fade
                // that is still running is not restarted. Forcing true ensures the following MOVE
                // and UP events reach this view.
                mIsPressed = true;
                if (!mIsAnimation) {
                    startShadowAnimation(event);
                }
                if (!contentResult) {
                    contentResult = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press already cancelled by moving out clicks nothing.
                if (mIsPressed) {
                    mView.performClick();
                }
                // Runs after performClick, so the pending-click flag is already set before the
                // fade that delivers it starts.
                cancelShadowAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // The bounds are inclusive. Leaving them releases the press just like UP, but
                // without a click.
                boolean isTouchable = x >= 0 && x <= mWidth && y >= 0 && y <= mHeight;
                if (isTouchable) {
                    moveShadowCenter(x, y);
                } else {
                    cancelShadowAnimation();
                }

                break;
            case MotionEvent.ACTION_CANCEL:
                cancelShadowAnimation();
                break;
        }

        return contentResult;
    }

    /**
     * Recomputes both colours at the given alpha and refreshes the paint. A ViewGroup host is
     * switched to drawing, because ViewGroups skip onDraw by default.
     */
    public void setAlpha(int transparentAlpha) {
        mFocusColor = computeFocusColor(mColor, transparentAlpha);
        mCircleColor = computeCircleColor(mColor, transparentAlpha);
        resetPaint();

        if (mView instanceof ViewGroup)
            mView.setWillNotDraw(false);
        mView.invalidate();
    }

    public void setColor(int color) {
        // Applying the current colour again does nothing, so a custom alpha survives.
        if (mColor != color) {
            mColor = color;
            setAlpha(DEFAULT_ALPHA);
        }
    }

    /**
     * Animator setter. The centre moves linearly from the origin toward the view centre by the
     * animated fraction: touch (20,30) in a 200x100 view at 0.5 gives (60,40). If that distance
     * plus the edge slop exceeds the radius, the centre is pulled back along the same line by
     * radius / (distance + slop), which keeps the origin inside the circle. For example, 44.7 + 8
     * against a radius of 30 scales the offset by 30 / 52.7.
     */
    public void setRadius(float r) {
        float progress = 0;
        if (mAnimator != null) {
            progress = mAnimator.getAnimatedFraction();
            hasLast = progress == 1;
        }
        mRadius = r;
        // Turns true once the remaining radius is within half the corner radius, using integer
        // halving. A corner radius of 20 allows 10 px; a corner radius of 0 needs the full
        // half-diagonal.
        hasLast = mViewRadius - mRadius <= cornerRadius / 2 ? true : false;
        mCenterX = mX + progress * (mWidth / 2 - mX);
        mCenterY = mY + progress * (mHeight / 2 - mY);
        float distance = (float) Math.sqrt((mCenterX - mX) * (mCenterX - mX) + (mCenterY - mY) * (mCenterY - mY));
        distance += mMinPadding;
        if (distance > mRadius) {
            mCenterX = mX + mRadius * (mCenterX - mX) / distance;
            mCenterY = mY + mRadius * (mCenterY - mY) / distance;
        }
        if (mView instanceof ViewGroup)
            mView.setWillNotDraw(false);
        // Once the mask has been drawn, only the circle's bounding box is repainted.
        if (mHasDrawMask) {
            mView.invalidate((int) (mCenterX - mRadius), (int) (mCenterY - mRadius), (int) (mCenterX + mRadius), (int) (mCenterY + mRadius));
        } else {
            mView.invalidate();
        }
    }

    /**
     * Corner radius in pixels. This setter is separate from the animated float radius, and it also
     * switches the focus fill to a rounded rectangle.
     */
    public void setRadius(int radius) {
        hasSetCorners = true;
        cornerRadius = radius;
    }

    public void setShowFocusColor(boolean showFocusColor) {
        this.showFocusColor = showFocusColor;
    }

    public void setShowRippleAnima(boolean showRippleAnima) {
        this.showRippleAnima = showRippleAnima;
    }

    /**
     * Implemented by the host to run its real click or long click once the release fade ends.
     */
    public interface Callback {
        void performClickAfterAnimation();

        void performLongClickAfterAnimation();
    }

}
