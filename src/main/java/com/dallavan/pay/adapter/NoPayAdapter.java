/*
 * Expandable list of unpaid bills. Group rows show a merged item name and subtotal with an
 * open/close icon, and child rows show a cost line's name, quantity with unit, and price. The
 * ExpandableAdapter base calls the create and bind hooks, and this class casts its untyped holder
 * and item to the concrete types before binding. Tapping the icon expands or collapses the group
 * in the base adapter, flips the item's own isExpanded flag that picks the icon, and refreshes.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.baselib.adapter.expandable.ExpandableAdapter;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.adapter.expandable.ExpandableViewHolder;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.pay.R;
import com.dallavan.pay.model.NoPayItemChildVo;
import com.dallavan.pay.model.NoPayItemVo;

import java.util.List;

public class NoPayAdapter extends ExpandableAdapter {

    private Context context;

    private int viewType;
    private List<ExpandableItem<NoPayItemVo, NoPayItemChildVo>> items;

    public NoPayAdapter(Context context, List<ExpandableItem<NoPayItemVo, NoPayItemChildVo>> items, int viewType) {
        super(context, items);
        this.context = context;
        // This must be the same list given to super, because bindGroupView looks up the
        // ExpandableItem by group position here.
        this.items = items;
        this.viewType = viewType;
    }

    @Override
    public View createGroupView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.pay_item_nopay_group, parent, false);
    }

    @Override
    public View createChildView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.pay_item_nopay_child, parent, false);
    }

    @Override
    public ExpandableViewHolder createViewHolder(Context context, View view, int viewType) {
        // One holder class serves both row kinds, since NoPayViewHolder looks up both group and
        // child views.
        return createNoPayHolder(context, view, viewType);
    }

    public NoPayViewHolder createNoPayHolder(Context context, View view, int viewType) {
        return new NoPayViewHolder(context, view, viewType);
    }

    @Override
    public void bindGroup(ExpandableViewHolder holder, final int groupPosition, final int flatPosition, Object item) {
        // The casts assume groups arrive with a NoPayViewHolder and a NoPayItemVo; any other type
        // throws ClassCastException.
        bindGroupView((NoPayViewHolder) holder, groupPosition, flatPosition, (NoPayItemVo) item);
    }

    @Override
    public void bindChild(ExpandableViewHolder holder, int groupPosition, int childPosition, int flatPosition, Object item) {
        bindChildView((NoPayViewHolder) holder, groupPosition, childPosition, flatPosition, (NoPayItemChildVo) item);
    }

    public void bindGroupView(NoPayViewHolder holder, final int groupPosition, final int flatPosition, final NoPayItemVo item) {
        holder.itemNameView.setText(item.mergingName);
        // The subtotal is stored as text and parsed here, e.g. "30.5" becomes 30.5. Null throws
        // NullPointerException, and non-numeric text throws NumberFormatException.
        holder.itemCostView.setText(PriceUtil.formatPrice(Double.parseDouble(item.mergingSubtota), 12, 14));
        holder.openIcon.setImageResource(item.isExpanded ? R.drawable.pay_icon_close : R.drawable.pay_icon_open);
        final ExpandableItem group = items.get(groupPosition);
        // The group and flat position are captured at bind time. Each rebind attaches a new
        // listener with current values.
        holder.openIcon.setOnClickListener(v -> toggleGroup(group, flatPosition, item, v));
    }

    /**
     * The rows follow group.isExpanded() and the icon follows item.isExpanded. Since each tap
     * flips both, they match only if they start equal.
     */
    private void toggleGroup(ExpandableItem group, int flatPosition, NoPayItemVo item, View clickedView) {
        if (group.isExpanded()) {
            collapseGroup(flatPosition);
        } else {
            expandGroup(flatPosition);
        }
        item.isExpanded = !item.isExpanded;
        refresh();
    }


    public void bindChildView(NoPayViewHolder holder, final int groupPosition, final int childPosition, final int flatPosition, final NoPayItemChildVo item) {
        holder.drugNameView.setText(item.costName);
        // amount is the quantity and price the unit price (itemNumber is only the line's serial).
        holder.drugNumView.setText(item.amount + item.unit);
        // The price is passed to formatPrice directly, unlike the group subtotal, which is parsed
        // from text.
        holder.drugCostView.setText(PriceUtil.formatPrice(item.price, 12, 14));
    }
}
