/*
 * Wraps an inner adapter, placing header views before its rows and footer views after them.
 * Positions split into three ranges by the header count and the inner count. Header and footer
 * rows get view types offset from two fixed bases. onCreateViewHolder turns those types back into
 * the stored View, wrapped in a bare holder. Every other type and position goes to the inner
 * adapter, with the header count subtracted from the position.
 */
package com.dallavan.baselib.adapter.wrapper;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fixed header views above and footer views below the rows of another adapter.
 */
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Inner view types must stay below 100000, or one that matches a header or footer index is
     * created as that header or footer.
     */
    private static final int TYPE_HEADER = 100000;
    private static final int TYPE_FOOTER = 200000;

    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void addHeader(View view) {
        headers.add(view);
        // The whole list is redrawn because every inner position shifts by one.
        notifyDataSetChanged();
    }

    public void addFooter(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + innerAdapter.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return TYPE_HEADER + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < innerAdapter.getItemCount()) {
            return innerAdapter.getItemViewType(innerPosition);
        }
        // Example: 2 headers and 5 inner rows put position 8 at innerPosition 6, the second
        // footer, type 200001.
        return TYPE_FOOTER + innerPosition - innerAdapter.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer base is checked first because footer types are also above the header base.
        if (viewType >= TYPE_FOOTER && viewType - TYPE_FOOTER < footers.size()) {
            return new RecyclerView.ViewHolder(footers.get(viewType - TYPE_FOOTER)) {
            };
        }
        if (viewType >= TYPE_HEADER && viewType - TYPE_HEADER < headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - TYPE_HEADER)) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows are never rebound; they show their views as added.
        int innerPosition = position - headers.size();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, innerPosition);
        }
    }
}
