/*
 * Swaps one content view with a single reused state view in the content view's slot in its parent.
 * Each show method fills the state view's progress bar, icon, text and retry button in showState,
 * and then switchTo moves that view in. showContent moves the content view back. currentView
 * records which of the two is attached, and the parent is taken from it, so the content view needs
 * a parent before the first swap.
 */
package com.dallavan.baselib.view.loading;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Shows the loading, empty and error states in place of a content view: the state view takes the
 * content view's slot in its parent (same index and layout params) until showContent puts the
 * content back.
 */
public class LoadingHelper {

    private final View contentView;
    private View stateView;
    /**
     * This is whichever of contentView and stateView sits in the parent; it starts as contentView.
     */
    private View currentView;
    private SwipeRefreshLayout refreshLayout;

    public LoadingHelper(View contentView) {
        this.contentView = contentView;
        this.currentView = contentView;
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    public void showLoading() {
        showLoading(contentView.getContext().getString(R.string.base_loading));
    }

    public void showLoading(String text) {
        showState(true, 0, text, null);
    }

    public void showContent() {
        switchTo(contentView);
    }

    public void showEmpty() {
        showEmpty(null);
    }

    public void showEmpty(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        showEmpty(contentView.getContext().getString(R.string.base_empty), refreshListener);
    }

    public void showEmpty(String text, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        showEmpty(text, R.drawable.base_icon_empty, refreshListener);
    }

    public void showEmpty(String text, int drawableId) {
        showEmpty(text, drawableId, null);
    }

    public void showEmpty(int drawableId, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        showEmpty(contentView.getContext().getString(R.string.base_empty), drawableId, refreshListener);
    }

    /**
     * A click on the empty view runs the refresh listener, when there is one.
     */
    private void showEmpty(String text, int drawableId, final SwipeRefreshLayout.OnRefreshListener refreshListener) {
        // The handler goes on the retry view. It switches to the loading state before calling
        // onRefresh, so the screen leaves the empty state while the request runs.
        showState(false, drawableId, text, refreshListener == null ? null : v -> {
            showLoading();
            refreshListener.onRefresh();
        });
    }

    public void showError() {
        showError(null);
    }

    /**
     * The retry button shows only with a listener.
     */
    public void showError(View.OnClickListener retryListener) {
        showState(false, R.drawable.base_icon_error, contentView.getContext().getString(R.string.base_load_failed), retryListener);
    }

    /**
     * Ends the pull-to-refresh spinner once a request is done.
     */
    public void finishRefresh() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void showState(boolean loading, int drawableId, String text, View.OnClickListener retryListener) {
        // The state view is inflated once with no parent, so it has no layout params of its own;
        // switchTo gives it the content view's params.
        if (stateView == null) {
            stateView = LayoutInflater.from(contentView.getContext()).inflate(R.layout.base_layout_state, null);
        }
        ProgressBar progressBar = stateView.findViewById(R.id.state_progress);
        ImageView imageView = stateView.findViewById(R.id.state_iv);
        TextView textView = stateView.findViewById(R.id.state_tv);
        TextView retryView = stateView.findViewById(R.id.state_retry_tv);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        imageView.setVisibility(loading ? View.GONE : View.VISIBLE);
        if (!loading) {
            // In the loading state the icon is hidden and not reset, so the previous image stays
            // in it.
            imageView.setImageResource(drawableId);
        }
        textView.setText(text);
        retryView.setVisibility(retryListener == null ? View.GONE : View.VISIBLE);
        // This is set on every call, so a null listener clears a retry action left over from an
        // earlier state.
        retryView.setOnClickListener(retryListener);
        switchTo(stateView);
    }

    private void switchTo(View view) {
        // Repeated calls for the state already shown, such as showLoading twice, only refresh the
        // state view's widgets.
        if (view == currentView) {
            return;
        }
        ViewGroup parent = (ViewGroup) currentView.getParent();
        // With no parent, only currentView changes and nothing is swapped on screen.
        if (parent != null) {
            int index = parent.indexOfChild(currentView);
            parent.removeViewAt(index);
            // Reusing the same index keeps the sibling order. contentView's params serve both
            // views, since a view keeps its layout params after it is removed.
            parent.addView(view, index, contentView.getLayoutParams());
        }
        currentView = view;
    }
}
