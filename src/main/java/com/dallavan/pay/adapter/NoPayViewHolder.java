/*
 * Holder used for both rows of the unpaid list. The constructor looks up group and child views
 * from the same itemView, and getGroupLayoutId and getChildLayoutId report the container ids for
 * each row kind.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.pay.R;

public class NoPayViewHolder extends ExpandableViewHolder {
    //Child
    public TextView drugNameView;
    public TextView drugNumView;
    public TextView drugCostView;
    //Group
    public ImageView openIcon;
    public TextView itemNameView;
    public TextView itemCostView;

    public NoPayViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        // findViewById returns null for ids missing from the inflated layout, so only the fields
        // that belong to the row's kind are usable.
        openIcon = (ImageView) itemView.findViewById(R.id.open_iv);
        //group
        itemNameView = (TextView) itemView.findViewById(R.id.item_name_tv);
        itemCostView = (TextView) itemView.findViewById(R.id.item_cost_tv);
        //child
        drugNameView = (TextView) itemView.findViewById(R.id.drug_name_tv);
        drugNumView = (TextView) itemView.findViewById(R.id.drug_num_tv);
        drugCostView = (TextView) itemView.findViewById(R.id.drug_cost_tv);
    }

    @Override
    public int getChildLayoutId() {
        return R.id.topay_child_layout;
    }

    @Override
    public int getGroupLayoutId() {
        return R.id.topay_group_layout;
    }
}
