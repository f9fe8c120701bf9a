/*
 * Shows each string of a list dialog as one row of the module's healthtool_item_list layout. This
 * ArrayAdapter constructor expects that layout to be a TextView.
 */
package com.dallavan.healthtool.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dallavan.healthtool.R;

import java.util.List;

/**
 * 列表对话框的文字选项
 */
public class ListAdapter extends ArrayAdapter<String> {

    public ListAdapter(Context context, List<String> items) {
        super(context, R.layout.healthtool_item_list, items);
    }
}
