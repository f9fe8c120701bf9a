package com.dallavan.healthtool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dallavan.healthtool.R;

import java.util.List;

/**
 * 列表对话框的文字选项
 */
public class ListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> items;

    public ListAdapter(Context context, List<String> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.healthtool_item_list, parent, false);
        }
        ((TextView) convertView).setText(items.get(position));
        return convertView;
    }
}
