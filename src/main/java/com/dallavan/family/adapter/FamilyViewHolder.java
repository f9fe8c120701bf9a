/*
 * Holds the views for both row types of the member list, the group row and the child card row,
 * which the adapter binds. One holder class serves both inflated layouts, so every id is looked up
 * each time. Any field whose id is absent from the layout actually inflated stays null. The
 * adapter then uses only the fields that belong to the row type it is binding.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;

public class FamilyViewHolder extends ExpandableViewHolder {
    public LinearLayout groupLayout;
    public LinearLayout childLayout;
    public ImageView headerImage;
    public TextView nameText;
    public TextView cardNumText;
    public TextView cardInfoText;
    public ImageView tagImage;
    public RoundTextView statusText;
    public View groupDivider;
    public View lastDivider;
    public View dividerView;
    public LinearLayout bottomLayout;
    public RoundTextView selectText;

    /**
     * Lookups run once per created row, so binding reuses these references instead of searching
     * the view tree again.
     */
    public FamilyViewHolder(Context context, View itemView, int viewType) {
        super(context, itemView, viewType);
        groupLayout = (LinearLayout) itemView.findViewById(R.id.family_group_layout);
        childLayout = (LinearLayout) itemView.findViewById(R.id.family_child_layout);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottom_layout);
        headerImage = (ImageView) itemView.findViewById(R.id.header_iv);
        nameText = (TextView) itemView.findViewById(R.id.name_tv);
        statusText = (RoundTextView) itemView.findViewById(R.id.status_tv);
        cardNumText = (TextView) itemView.findViewById(R.id.card_num_tv);
        tagImage = (ImageView) itemView.findViewById(R.id.tag_iv);
        groupDivider = itemView.findViewById(R.id.group_divider_view);
        cardInfoText = (TextView) itemView.findViewById(R.id.card_info_tv);
        cardInfoText = (TextView) itemView.findViewById(R.id.card_info_tv);
        lastDivider = itemView.findViewById(R.id.last_divider);
        dividerView = itemView.findViewById(R.id.divider_view);
        selectText = (RoundTextView) itemView.findViewById(R.id.select_tv);
    }

    /**
     * Returns the same container id that is looked up for groupLayout, tying the group row to its
     * clickable area.
     */
    @Override
    public int getGroupLayoutId() {
        return R.id.family_group_layout;
    }

    /**
     * Returns the same container id that is looked up for childLayout, which the adapter uses as
     * each card row's click target.
     */
    @Override
    public int getChildLayoutId() {
        return R.id.family_child_layout;
    }

}
