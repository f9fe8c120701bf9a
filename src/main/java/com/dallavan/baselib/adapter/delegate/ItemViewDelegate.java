package com.dallavan.baselib.adapter.delegate;

import com.dallavan.baselib.adapter.CommonViewHolder;

/**
 * One item type of a MultiTypeAdapter: its row layout, which items it takes, and how it binds one.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(CommonViewHolder holder, T t, int position);
}
