/*
 * Lets a ListView row slide left under a horizontal drag to expose children laid out past the
 * row's right edge. onInterceptTouchEvent records the down point and the row under it, closing
 * other open rows, and claims the gesture once a move passes the touch slop and is more horizontal
 * than vertical. onTouchEvent then scrolls that row by the finger's travel, clamped to the hidden
 * width, and on release snaps it fully open or shut. The fields carry this state from the
 * intercept step to the touch handler.
 */
package com.selverio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under the finger to show what their layout holds beyond the
 * row's width (a delete or unbind button laid out after a full-width part). A row is left open
 * when slid more than half way; hiddenAll closes every open row.
 */
public class SwipeListView extends ListView {

    /**
     * Scaled by screen density; a move must go further than this before it can become a swipe.
     */
    private final int touchSlop;
    /**
     * Row under the last ACTION_DOWN, or null when it fell outside every row; kept between
     * gestures so that touching the open row again does not close it first.
     */
    private View swipedRow;
    private boolean swiping;
    private float downX;
    private float downY;
    /**
     * The row's offset at ACTION_DOWN, so dragging an already open row continues from where it
     * sits instead of from zero.
     */
    private int startScrollX;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Slides every open row back. */
    public void hiddenAll() {
        // Only the attached child views, the rows on screen, are reset here.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            if (row.getScrollX() != 0) {
                row.scrollTo(0, 0);
            }
        }
    }

    /**
     * How far a row may slide: the rightmost child edge minus the row's width, never below zero. A
     * 1080-wide row whose children end at 1280 gives 200; a plain View, or a group whose children
     * fit, gives 0, which stops any swipe.
     */
    private static int hiddenWidth(View row) {
        if (!(row instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup group = (ViewGroup) row;
        int right = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            right = Math.max(right, group.getChildAt(i).getRight());
        }
        return Math.max(0, right - group.getWidth());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                int position = pointToPosition((int) downX, (int) downY);
                // pointToPosition gives an adapter position, so the first visible position is
                // subtracted to get the child index.
                View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
                // Touching another row, or empty space, closes the open row; touching the open row
                // leaves it so it can be dragged back.
                if (row != swipedRow) {
                    hiddenAll();
                }
                swipedRow = row;
                startScrollX = row == null ? 0 : row.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                // Returning true hands the rest of the gesture to onTouchEvent; rows with nothing
                // hidden, short moves and mostly vertical moves stay with the list's own
                // scrolling.
                if (swipedRow != null && hiddenWidth(swipedRow) > 0 && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swiping || swipedRow == null) {
            return super.onTouchEvent(event);
        }
        int max = hiddenWidth(swipedRow);
        // Moving the finger left raises the offset, clamped to 0..max. With startScrollX 0, downX
        // 500 and max 200, x 380 gives 120 and x 200 gives 300, cut to 200.
        int scrollX = (int) Math.max(0, Math.min(max, startScrollX + downX - event.getX()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                swipedRow.scrollTo(scrollX, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens fully only past half: with max 200 an offset of 120 snaps to 200, while 90
                // snaps back to 0.
                swipedRow.scrollTo(scrollX > max / 2 ? max : 0, 0);
                swiping = false;
                break;
            default:
                break;
        }
        return true;
    }
}
