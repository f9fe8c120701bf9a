/*
 * Drives a RecyclerView whose rows can use several layouts by handing each step to an
 * ItemViewDelegateManager. getItemViewType asks it which delegate fits an item,
 * createItemViewHolder inflates that delegate's layout, and onBindViewHolder passes the item to
 * the delegate's convert. Delegates must be registered with addItemType before the RecyclerView
 * first asks for types. The items list is held by reference, so callers change it in place and
 * notify the adapter themselves.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;
import com.dallavan.baselib.adapter.delegate.ItemViewDelegateManager;

import java.util.List;

/**
 * 适用于有多种itemView的复杂列表
 */
public class MultiTypeAdapter<T> extends RecyclerView.Adapter {
    protected Context context;
    protected List<T> items;
    protected ItemViewDelegateManager itemTypes;

    protected OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View itemView, RecyclerView.ViewHolder viewHolder, int position);

        boolean onItemLongClick(View itemView, RecyclerView.ViewHolder viewHolder, int position);
    }

    public MultiTypeAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
        this.itemTypes = new ItemViewDelegateManager<>();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come from createItemViewHolder, so they are CommonViewHolder instances unless a
        // subclass overrides that method.
        bindItemAt((CommonViewHolder) holder, position);
    }

    public void bindItem(CommonViewHolder holder, T item) {
        // Uses the holder's current adapter position, which RecyclerView reports as NO_POSITION
        // (-1) while a layout is pending or the holder is unbound.
        itemTypes.convert(holder, item, holder.getAdapterPosition());
    }

    public void bindItemAt(CommonViewHolder holder, int position) {
        itemTypes.convert(holder, items.get(position), position);
    }

    public void bindView(CommonViewHolder holder, View view) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public MultiTypeAdapter addItemType(ItemViewDelegate<T> delegate) {
        itemTypes.addDelegate(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        // With no delegates registered, this falls back to RecyclerView's default view type.
        if (!hasItemTypes()) return super.getItemViewType(position);
        return itemTypes.getItemViewType(items.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public CommonViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {
        final int layoutId = itemTypes.getItemViewDelegate(viewType).getItemViewLayoutId();
        final CommonViewHolder holder = CommonViewHolder.create(context, parent, layoutId);
        // bindView is an empty hook that runs once per new holder, before the click listeners are
        // attached.
        bindView(holder, holder.getItemView());
        setupListeners(parent, holder, viewType);
        return holder;
    }

    protected void setupListeners(final ViewGroup parent, final CommonViewHolder holder, int viewType) {
        // Subclasses can override isClickableAt to leave a view type without click listeners.
        if (!isClickableAt(viewType)) return;

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // The position is read at click time rather than captured at creation, so it
                    // stays correct after rows move. The listener field is also read at that
                    // point, so setOnItemClickListener may be called after holders exist.
                    int position = holder.getAdapterPosition();
                    itemClickListener.onItemClick(v, holder, position);
                }
            }
        });

        holder.getItemView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemClickListener != null) {
                    int position = holder.getAdapterPosition();
                    return itemClickListener.onItemLongClick(v, holder, position);
                }
                // Without a listener the long click is not consumed.
                return false;
            }
        });
    }

    protected boolean isClickableAt(int viewType) {
        return true;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected boolean hasItemTypes() {
        return itemTypes.getItemViewDelegateCount() > 0;
    }
}
