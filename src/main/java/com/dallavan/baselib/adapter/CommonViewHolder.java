/*
 * Wraps a RecyclerView item view and caches child view lookups by id, so repeated binds of a
 * recycled row do not search the view tree again. Each set method fetches a child through getView,
 * applies one property and returns this, so calls can be chained in one bind.
 */
package com.dallavan.baselib.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 通用的 ViewHolder
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps a view id to the child found for it; it is filled lazily by getView and kept for the
     * holder's life.
     */
    private SparseArray<View> views;
    private View itemView;
    private Context context;

    public CommonViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.views = new SparseArray<View>();
    }

    public static CommonViewHolder fromView(Context context, View itemView) {
        return new CommonViewHolder(context, itemView);
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
        // Inflating with attachToRoot false uses the parent only for layout parameters and leaves
        // attaching the view to RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, itemView);
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so if T does not match the real view class the ClassCastException
        // appears at the caller's assignment. An id not found caches null, and the set methods
        // would then throw NullPointerException.
        return (T) view;
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * render布局操作
     */
    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public CommonViewHolder setBackgroundResource(int viewId, int resId) {
        View view = getView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int textColor) {
        TextView view = getView(viewId);
        view.setTextColor(textColor);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hiding uses GONE, so the view also gives up its layout space; INVISIBLE is never used
        // here.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
