/*
 * Holds the widgets of both the group row and the child row so one holder type serves both row
 * kinds of the cost adapter. Every id is looked up on the inflated view whatever its kind, so the
 * fields for the other kind are null when the layout lacks those ids. The two overrides give the
 * base holder the container ids of the group and child layouts.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.inventory.R;

public class CostViewHolder extends ExpandableViewHolder {

    public LinearLayout groupLayout;
    public TextView itemNameTv;
    public TextView itemAmountTv;
    public ImageView arrowIv;
    public View groupDivider;

    public TextView detailNameTv;
    public TextView numberTv;
    public TextView detailAmountTv;
    public View childDivider;

    public CostViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        // Group-row widgets; on a child row these lookups find nothing unless the child layout
        // reuses the ids.
        groupLayout = (LinearLayout) itemView.findViewById(R.id.group_layout);
        itemNameTv = (TextView) itemView.findViewById(R.id.item_name_tv);
        itemAmountTv = (TextView) itemView.findViewById(R.id.item_amount_tv);
        arrowIv = (ImageView) itemView.findViewById(R.id.arrow_iv);
        groupDivider = itemView.findViewById(R.id.group_divider);

        // Child-row widgets, read only by bindChild.
        detailNameTv = (TextView) itemView.findViewById(R.id.detail_name_tv);
        numberTv = (TextView) itemView.findViewById(R.id.number_tv);
        detailAmountTv = (TextView) itemView.findViewById(R.id.detail_amount_tv);
        childDivider = itemView.findViewById(R.id.child_divider);
    }

    @Override
    public int getGroupLayoutId() {
        return R.id.group_layout;
    }

    @Override
    public int getChildLayoutId() {
        return R.id.child_layout;
    }
}
