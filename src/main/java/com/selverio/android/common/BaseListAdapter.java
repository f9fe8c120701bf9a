/*
 * Holds the data list behind an Android list view, reports its size and entries, and tells
 * observers after each change. The constructor goes through setItems, so items starts as a list
 * and not null. clear, setItems and addItems each notify while notifyOnChange is true.
 * setClickListener wires a view's click to the shared listener field and passes along the row data
 * and position captured when the row was bound.
 */
package com.selverio.android.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selverio.android.common.util.Logger;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.android.common.view.OnViewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表处理
 */

public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Read at click time, not at bind time, so a listener set after rows were bound still receives
     * their clicks.
     */
    protected OnViewClickListener listener;
    /**
     * 是否强制刷新界面
     */
    private boolean notifyOnChange = true;

    /**
     * 数据源
     */
    protected List<T> items;

    protected Context context;

    protected LayoutInflater inflater;


    public BaseListAdapter(Context context, List<T> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.notifyOnChange = true;
        setItems(items);

    }

    /**
     * Finds the view through ViewUtils.findCachedView and casts it, so id must name a TextView
     * inside v.
     */
    public TextView bindText(View v, int id, String text) {


        TextView tv = (TextView) ViewUtils.findCachedView(v, id);
        tv.setText(text);
        return tv;
    }

    public void clear() {
        if (items != null) {

            items.clear();
        }
        if (notifyOnChange) this.notifyDataSetChanged();
    }

    /**
     * 为ClickListener设置listener,并设置position
     * 仅用于单个view的点击事件
     * 如：Holder holder = new Holder();
     * <p>　　holder.text = (TextView) convertView.findViewById(R.id.text);
     * <p>　　setClickListener(holder.text, item, position);
     *
     */
    protected void setClickListener(View view, final Object data,
                                    final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onItemClick(v, data, position);
            }
        });
    }

    public void setOnItemClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * 新增数据后才初始化
     * items=new ArrayList<T>提供直接使用
     */
    public void setItems(List<T> items) {
        this.items = items;
        {
            // A null argument is replaced by a new empty ArrayList, so addItems and clear work
            // right after construction with null.
            if (this.items == null) {
                this.items = new ArrayList<T>();
            }
        }
        if (notifyOnChange) this.notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }


    /**
     * list是否为空
     */
    public boolean isEmpty(List<T> list) {
        return list == null || list.size() < 1;
    }

    /**
     * 新增数据
     *
     * @param itemList 新增列表,为空不更新界面
     */
    public void addItems(List<T> itemList) {

        // A null or empty batch returns early and logs a warning, with no notify and so no redraw.
        if (isEmpty(itemList) || items == null) {

            Logger.logWarning("ajk_list is null "  );
            return;
        }

        items.addAll(itemList);

        if (notifyOnChange) this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return isEmpty(items) ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {

        // Returns null only when the list is empty; a position outside 0..size-1 on a non-empty
        // list goes on to List.get.
        if (isEmpty(items)) {
            Logger.log("BaseAdapter", " getItem null ");
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the stable id.
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Sets notifyOnChange back to true after each notification.
        this.notifyOnChange = true;
    }
}
