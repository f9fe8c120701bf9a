/*
 * Wraps an inner adapter and appends one footer row whenever the inner list has rows. Binding the
 * footer is what triggers paging. It shows a loading or no-more label. If more may follow and a
 * listener is set, it calls onLoadMore and records the inner row count, so the same count never
 * asks twice. setNoMore stops requests, and resetLoadMore clears both flags; each redraws the
 * whole list.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.R;

/**
 * Adds a footer row under a non-empty list. When the footer comes into view it asks for the next
 * page, once per list size, until setNoMore; then it says there is no more.
 */
public class LoadMoreWrapper<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * An inner row whose view type equals this value would get a footer holder from
     * onCreateViewHolder.
     */
    private static final int TYPE_LOAD_MORE = Integer.MAX_VALUE - 1;

    private final RecyclerView.Adapter innerAdapter;
    private OnLoadMoreListener loadMoreListener;
    private boolean noMore;
    /**
     * Inner row count when onLoadMore last fired; -1 means not since the last reset.
     */
    private int requestedAtCount = -1;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public LoadMoreWrapper(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Starts over after a refresh: the next time the footer shows it asks for a page again.
     */
    public void resetLoadMore() {
        noMore = false;
        requestedAtCount = -1;
        notifyDataSetChanged();
    }

    public void setNoMore() {
        noMore = true;
        // Redraws so the visible footer switches to the no-more label.
        notifyDataSetChanged();
    }

    private boolean hasFooter() {
        // An empty list shows no footer, so an empty first page never asks for more.
        return innerAdapter.getItemCount() > 0;
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at the index equal to the inner count, right after the last inner row.
        if (position == innerAdapter.getItemCount()) {
            return TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.base_item_load_more, parent, false)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) != TYPE_LOAD_MORE) {
            innerAdapter.onBindViewHolder(holder, position);
            return;
        }
        TextView footerText = holder.itemView.findViewById(R.id.load_more_tv);
        // The label is reset on every bind because the footer holder may be reused.
        footerText.setText(noMore ? R.string.base_no_more : R.string.base_loading_more);
        int count = innerAdapter.getItemCount();
        // Example: with 20 rows the footer asks once and stores 20. If the page adds 20 rows, the
        // footer at 40 asks again. If the load brings nothing, the count stays 20 and no request
        // repeats.
        if (!noMore && loadMoreListener != null && requestedAtCount != count) {
            requestedAtCount = count;
            loadMoreListener.onLoadMore();
        }
    }
}
