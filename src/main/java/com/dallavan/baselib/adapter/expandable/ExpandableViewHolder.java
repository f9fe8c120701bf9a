package com.dallavan.baselib.adapter.expandable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of an ExpandableAdapter row; viewType tells a group row (TYPE_GROUP) from a child row
 * (TYPE_CHILD). Subclasses name the root view ids of their two row layouts.
 */
public abstract class ExpandableViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    protected int viewType;

    public ExpandableViewHolder(Context context, View itemView, int viewType) {
        super(itemView);
        this.context = context;
        this.viewType = viewType;
    }

    public abstract int getGroupLayoutId();

    public abstract int getChildLayoutId();
}
