/*
 * Binds cost groups and their item lines into the expandable list of the detail page. It overrides
 * the base ExpandableAdapter's hooks for creating group and child views and holders and for
 * binding each row. The base is given the same group list kept here, which this class uses to find
 * the last group and child for dividers. Tapping a group that has children calls expandGroup or
 * collapseGroup and flips the group's own isExpanded flag, which drives the arrow icon.
 */
package com.dallavan.mzfy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.expandable.ExpandableAdapter;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.model.MzfyChildVo;
import com.dallavan.mzfy.model.MzfyGroupVo;

import java.util.List;

public class MzfyExpandableAdapter
        extends ExpandableAdapter<MzfyGroupVo, MzfyChildVo, MzfyExpandableViewHolder> {
    private Context context;
    private List<ExpandableItem<MzfyGroupVo, MzfyChildVo>> groups;

    public MzfyExpandableAdapter(Context context, List<ExpandableItem<MzfyGroupVo, MzfyChildVo>> groups) {
        super(context, groups);
        this.context = context;
        this.groups = groups;
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mzfy_item_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.mzfy_item_child, parent, false);
    }

    @Override
    public MzfyExpandableViewHolder createViewHolder(Context context, View view, int viewType) {
        return new MzfyExpandableViewHolder(context, view, viewType);
    }

    @Override
    public void bindGroup(MzfyExpandableViewHolder holder,
                          final int groupPosition, final int flatPosition, final MzfyGroupVo group) {
        holder.itemNameView.setText(group.itemName);
        holder.itemAmountView.setText(PriceUtil.formatPrice(Double.parseDouble(group.itmeAmount), 12, 16));
        holder.arrowView.setImageResource(group.isExpanded ? R.drawable.mzfy_arrow_close : R.drawable.mzfy_arrow_open);
        // The group divider is hidden only under the last group while it is collapsed. When that
        // group is open its children follow it, and bindChild hides the final divider instead.
        holder.groupDividerView.setVisibility(groupPosition == groups.size() - 1 && !group.isExpanded ? View.GONE : View.VISIBLE);

        if (group.hasChildren()) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }

        final ExpandableItem<MzfyGroupVo, MzfyChildVo> group1 = groups.get(groupPosition);
        // Rows are recycled, so a childless group must clear any click listener left from an
        // earlier binding.
        if (!group.hasChildren()) {
            holder.groupLayout.setOnClickListener(null);
            holder.groupLayout.setClickable(false);
            return;
        }

        holder.groupLayout.setOnClickListener(v -> {
            // Which call runs depends on the ExpandableItem's state, while the arrow and divider
            // read group.isExpanded. The two flags start in sync from initList and are flipped
            // together here.
            if (group1.isExpanded()) collapseGroup(flatPosition);
            else expandGroup(flatPosition);
            group.isExpanded = !group.isExpanded;
            refresh();
        });
    }

    @Override
    public void bindChild(MzfyExpandableViewHolder holder, final int groupPosition,
                          final int childPosition, final int flatPosition, final MzfyChildVo child) {
        holder.detailNameView.setText(child.detailName);
        holder.numberView.setText(child.getNumber());
        holder.detailAmountView.setText(PriceUtil.formatPrice(Double.parseDouble(child.detailAmount), 12, 16));
        final ExpandableItem<MzfyGroupVo, MzfyChildVo> group = groups.get(groupPosition);
        boolean isGroupLast = groupPosition == groups.size() - 1;
        boolean isChildLast = childPosition == group.getChildren().size() - 1;
        // Example with 2 groups where the last has 3 children: only child 2 of group 1 hides its
        // divider.
        holder.childDividerView.setVisibility(isGroupLast && isChildLast ? View.GONE : View.VISIBLE);
    }
}
