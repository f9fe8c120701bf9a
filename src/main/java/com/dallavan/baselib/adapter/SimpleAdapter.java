/*
 * Narrows MultiTypeAdapter to a single layout: the constructor registers one delegate that accepts
 * every item and forwards binding to the abstract convert that subclasses implement.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;

import java.util.List;

/**
 * 适用于只有一种itemView的简单列表
 */
public abstract class SimpleAdapter<T> extends MultiTypeAdapter<T> {
    protected LayoutInflater inflater;
    protected int layoutId;

    public SimpleAdapter(Context context, int layoutId, List<T> items) {
        super(context, items);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.items = items;
        addItemType(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                // This reads the constructor parameter, not the field, so a later change to the
                // layoutId field does not change the layout that gets inflated.
                return layoutId;
            }

            @Override
            public void convert(CommonViewHolder holder, T t, int position) {
                SimpleAdapter.this.convert(holder, t, position);
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Because it matches every item, this delegate is used for every row.
                return true;
            }
        });
    }

    protected abstract void convert(CommonViewHolder holder, T bean, int position);
}
