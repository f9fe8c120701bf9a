package com.selverio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aijk.jkjc.R;

/**
 * A scrolling view with a header and a footer that refresh it when pulled past their height:
 * pulling down at the top asks the listener to reload, pulling up at the end to load more.
 * The listener ends either with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this != PULL_FROM_END;
        }

        boolean permitsPullFromEnd() {
            return this != PULL_FROM_START;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    protected final FrameLayout refreshableViewWrapper;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    /** The layout being pulled (header or footer), or null while no pull is going on. */
    private LoadingLayout pulled;
    private float initialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        CharSequence refreshingLabel = context.getString(R.string.common_ptr_refreshing);
        CharSequence releaseLabel = context.getString(R.string.common_ptr_release);
        header = new LoadingLayout(context, context.getString(R.string.common_ptr_pull_down),
                releaseLabel, refreshingLabel);
        footer = new LoadingLayout(context, context.getString(R.string.common_ptr_pull_up),
                releaseLabel, refreshingLabel);
        refreshableView = createRefreshableView(context, attrs);
        refreshableViewWrapper = new FrameLayout(context);
        refreshableViewWrapper.addView(refreshableView, new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableViewWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the view shows its first row at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the view shows its last row at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** This view draws no pull indicator arrows beside the header and footer, shown or not. */
    public void setShowIndicator(boolean show) {
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Starts a refresh as a completed pull would: from the start when the mode allows pulling
     * from the start, else from the end. Ignored while a refresh runs.
     */
    public void setRefreshing(boolean doScroll) {
        if (!refreshing) {
            startRefresh(mode.permitsPullFromStart() ? header : footer);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        pulled = null;
        hideLoadingLayouts();
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.setPullLabel(label);
                if (includeEnd) footer.setPullLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.setReleaseLabel(label);
                if (includeEnd) footer.setReleaseLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.setRefreshingLabel(label);
                if (includeEnd) footer.setRefreshingLabel(label);
            }

            @Override
            public void setLoadingDrawable(android.graphics.drawable.Drawable drawable) {
                if (includeStart) header.setLoadingDrawable(drawable);
                if (includeEnd) footer.setLoadingDrawable(drawable);
            }
        };
    }

    private void startRefresh(LoadingLayout layout) {
        refreshing = true;
        pulled = layout;
        layout.setVisibility(VISIBLE);
        layout.setState(LoadingLayout.REFRESHING);
        if (listener != null) {
            if (layout == header) {
                listener.onPullDownToRefresh(this);
            } else {
                listener.onPullUpToRefresh(this);
            }
        }
    }

    private void hideLoadingLayouts() {
        header.setState(LoadingLayout.PULL);
        footer.setState(LoadingLayout.PULL);
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                pulled = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    pulled = header;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    pulled = footer;
                }
                return pulled != null;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing || pulled == null) {
            return false;
        }
        // The pull counts half the finger's travel; past the layout's height it may be released.
        float distance = Math.abs(event.getY() - initialY) / 2;
        int threshold = Math.max(pulled.getHeight(), (int) (48 * getResources().getDisplayMetrics().density));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                pulled.setVisibility(VISIBLE);
                pulled.setState(distance >= threshold ? LoadingLayout.RELEASE : LoadingLayout.PULL);
                return true;
            case MotionEvent.ACTION_UP:
                if (distance >= threshold) {
                    startRefresh(pulled);
                } else {
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }
}
