package com.dallavan.baselib.adapter.expandable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Two-level list on a RecyclerView. The rows are flattened in order: each group's row, then, while
 * the group is expanded, one row per child. Subclasses inflate and bind the two row kinds.
 */
public abstract class ExpandableAdapter<G, C, VH extends ExpandableViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_CHILD = 1;

    protected Context context;
    private final List<ExpandableItem<G, C>> items;

    public ExpandableAdapter(Context context, List<ExpandableItem<G, C>> items) {
        this.context = context;
        this.items = items;
    }

    public abstract View createGroupView(ViewGroup parent);

    public abstract View createChildView(ViewGroup parent);

    public abstract VH createViewHolder(Context context, View view, int viewType);

    public abstract void bindGroup(VH holder, int groupPosition, int flatPosition, G group);

    public abstract void bindChild(VH holder, int groupPosition, int childPosition, int flatPosition, C child);

    @Override
    public int getItemCount() {
        int count = 0;
        for (ExpandableItem<G, C> item : items) {
            count += rowCount(item);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = viewType == TYPE_GROUP ? createGroupView(parent) : createChildView(parent);
        return createViewHolder(context, view, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int[] location = locate(position);
        ExpandableItem<G, C> item = items.get(location[0]);
        if (location[1] < 0) {
            bindGroup(holder, location[0], position, item.getData());
        } else {
            bindChild(holder, location[0], location[1], position, item.getChildren().get(location[1]));
        }
    }

    /**
     * Shows the children of the group whose row is at flatPosition.
     */
    public void expandGroup(int flatPosition) {
        ExpandableItem<G, C> item = groupAt(flatPosition);
        if (item != null && !item.isExpanded()) {
            item.setExpanded(true);
            notifyItemRangeInserted(flatPosition + 1, item.getChildren().size());
        }
    }

    /**
     * Hides the children of the group whose row is at flatPosition.
     */
    public void collapseGroup(int flatPosition) {
        ExpandableItem<G, C> item = groupAt(flatPosition);
        if (item != null && item.isExpanded()) {
            item.setExpanded(false);
            notifyItemRangeRemoved(flatPosition + 1, item.getChildren().size());
        }
    }

    /**
     * Rebinds every row, after the groups or their data changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    private ExpandableItem<G, C> groupAt(int flatPosition) {
        if (flatPosition < 0 || flatPosition >= getItemCount()) {
            return null;
        }
        int[] location = locate(flatPosition);
        return location[1] < 0 ? items.get(location[0]) : null;
    }

    private int rowCount(ExpandableItem<G, C> item) {
        return 1 + (item.isExpanded() ? item.getChildren().size() : 0);
    }

    /**
     * Maps a flat row to {group index, child index}; the child index is -1 for a group row.
     */
    private int[] locate(int flatPosition) {
        int start = 0;
        for (int group = 0; group < items.size(); group++) {
            ExpandableItem<G, C> item = items.get(group);
            int rows = rowCount(item);
            if (flatPosition < start + rows) {
                return new int[]{group, flatPosition - start - 1};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("No row at " + flatPosition);
    }
}
