/*
 * Holds the views of one row of the expandable cost list, which is either a group row or a child
 * row. The constructor looks up both sets of ids on every view, so the fields for the other row
 * kind may be null. bindGroup touches only group fields and bindChild only child fields.
 */
package com.dallavan.mzfy.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.mzfy.R;

public class MzfyExpandableViewHolder extends ExpandableViewHolder {
    // group
    public LinearLayout groupLayout;
    public TextView itemNameView;
    public TextView itemAmountView;
    public ImageView arrowView;
    public View groupDividerView;
    // child
    public TextView detailNameView;
    public TextView numberView;
    public TextView detailAmountView;
    public View childDividerView;

    public MzfyExpandableViewHolder(final Context context, View view, int viewType) {
        super(context, view, viewType);
        groupLayout = view.findViewById(R.id.group_layout);
        itemNameView = view.findViewById(R.id.item_name_tv);
        itemAmountView = view.findViewById(R.id.item_amount_tv);
        arrowView = view.findViewById(R.id.arrow_iv);
        groupDividerView = view.findViewById(R.id.group_divider);

        detailNameView = view.findViewById(R.id.detail_name_tv);
        numberView = view.findViewById(R.id.number_tv);
        detailAmountView = view.findViewById(R.id.detail_amount_tv);
        childDividerView = view.findViewById(R.id.child_divider);
    }

    /**
     * Returns the view ids of the group and child row containers to the base ExpandableViewHolder.
     * groupLayout is found by the same group id.
     */
    @Override
    public int getGroupLayoutId() {
        return R.id.group_layout;
    }

    @Override
    public int getChildLayoutId() {
        return R.id.child_layout;
    }
}
