/*
 * Binds cost categories as expandable group rows and their individual charges as child rows, on
 * top of the base ExpandableAdapter, which is given the same list. Group rows show a name, a
 * formatted amount and an arrow. Tapping a group expands or collapses it through the base class,
 * flips the category's own isExpanded flag, then refreshes. Divider rules leave no line under the
 * last group while it is closed, or under the last child of the last group, so the list ends
 * without a trailing divider.
 */
package com.dallavan.inventory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.expandable.ExpandableAdapter;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;

import java.util.List;

public class CostExpandableAdapter extends ExpandableAdapter<CostVo, CostDetailVo, CostViewHolder> {

    private Context context;
    /**
     * The same list instance passed to super; group positions index into it here.
     */
    private List<ExpandableItem<CostVo, CostDetailVo>> costs;

    public CostExpandableAdapter(Context context, List<ExpandableItem<CostVo, CostDetailVo>> costs) {
        super(context, costs);
        this.context = context;
        this.costs = costs;
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.inventory_item_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.inventory_item_child, parent, false);
    }

    /**
     * One holder type serves both groups and children; the viewType is passed on unchanged.
     */
    public CostViewHolder createViewHolder(Context context, View itemView, int viewType) {
        return new CostViewHolder(context, itemView, viewType);
    }

    @Override
    public void bindGroup(CostViewHolder holder, final int groupPosition, final int position, final CostVo groupData) {
        holder.itemNameTv.setText(groupData.chargeName);
        holder.itemAmountTv.setText(PriceUtil.formatPrice(groupData.amount, 12, 16));
        holder.arrowIv.setImageResource(groupData.isExpanded ?
                R.drawable.inventory_arrow_close : R.drawable.inventory_arrow_open);
        // Example: with 4 groups, group 3 hides its divider when closed and shows it when open,
        // because its children then follow it.
        holder.groupDivider.setVisibility(groupPosition == costs.size() - 1 &&
                !groupData.isExpanded ? View.GONE : View.VISIBLE);

        // Looked up at bind time so the click reads the base class's live expansion state for this
        // group.
        final ExpandableItem group = costs.get(groupPosition);
        holder.groupLayout.setOnClickListener(view -> {
            // Expansion is decided from the ExpandableItem state, but the arrow reads
            // groupData.isExpanded. Both are flipped on each click and must stay in step.
            if (group.isExpanded()) {
                // Uses the flat adapter position, not the group index, when asking the base class
                // to collapse or expand.
                collapseGroup(position);
            } else {
                expandGroup(position);
            }

            groupData.isExpanded = !groupData.isExpanded;
            refresh();
        });
    }

    @Override
    public void bindChild(CostViewHolder holder, int groupPosition, int childPosition, int position, CostDetailVo childData) {
        holder.detailNameTv.setText(childData.costName);
        holder.numberTv.setText(childData.getNumber());
        holder.detailAmountTv.setText(PriceUtil.formatPrice(childData.costSubtotal, 12, 16));

        ExpandableItem<CostVo, CostDetailVo> group = costs.get(groupPosition);
        // Example: for the last group with 2 children, child 1 hides its divider; children of
        // earlier groups always keep theirs.
        holder.childDivider.setVisibility(groupPosition == costs.size() - 1 &&
                childPosition == group.getChildren().size() - 1 ? View.GONE : View.VISIBLE);
    }
}
