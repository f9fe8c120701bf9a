/*
 * Picks a delegate for each item of a multi-type list. getItemViewType returns the key of the
 * first delegate that accepts the item. getItemViewDelegate finds a delegate by that key. convert
 * hands the item to the first accepting delegate to bind. Both matching methods throw
 * IllegalArgumentException when no delegate accepts the item, so every item must be taken by at
 * least one delegate.
 */
package com.dallavan.baselib.adapter.delegate;

import android.util.SparseArray;

import com.dallavan.baselib.adapter.CommonViewHolder;

/**
 * Keeps the delegates of a MultiTypeAdapter under view types 0, 1, 2... in the order they were
 * added; an item goes to the first delegate that takes it.
 */
public class ItemViewDelegateManager<T> {

    private final SparseArray<ItemViewDelegate<T>> delegates = new SparseArray<>();

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // Adding the same delegate twice gives it two keys, and only the lower key is ever
        // returned by getItemViewType.
        delegates.put(delegates.size(), delegate);
        return this;
    }

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            // Order matters: when two delegates accept an item, the one added first wins.
            if (delegates.valueAt(i).isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        // Returns null for a key no delegate was added under.
        return delegates.get(viewType);
    }

    public void convert(CommonViewHolder holder, T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            ItemViewDelegate<T> delegate = delegates.valueAt(i);
            if (delegate.isForViewType(item, position)) {
                delegate.convert(holder, item, position);
                return;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegateManager added that matches position=" + position + " in data source");
    }
}
