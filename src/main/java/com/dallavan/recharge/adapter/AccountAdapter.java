/*
 * Renders the flattened account rows built by AccountQueryActivity, choosing a layout for each row
 * by its isParent flag. Parent rows show a group date header. Child rows show one consumption item
 * with its time, signed amount, divider and detail arrow.
 */
package com.dallavan.recharge.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.MultiTypeAdapter;
import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.model.ConsumptionDetailVo;
import com.dallavan.baselib.model.ConsumptionItemVo;
import com.dallavan.recharge.R;
import com.dallavan.recharge.model.AdapterVo;

import java.util.List;

public class AccountAdapter extends MultiTypeAdapter<AdapterVo> {

    public AccountAdapter(Context context, List<AdapterVo> items) {
        super(context, items);
        // Each row matches exactly one of the two delegates, since one checks isParent and the
        // other its negation.
        addItemType(new ChildItemDelegate());
        addItemType(new ParentItemDelegate());
    }

    @Override
    protected boolean isClickableAt(int position) {
        // Reports only position 0 as clickable; every other position returns false.
        if (position == 0) {
            return true;
        }
        return false;
    }

    private class ChildItemDelegate implements ItemViewDelegate<AdapterVo> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.recharge_item_account_child;
        }

        @Override
        public boolean isForViewType(AdapterVo item, int position) {
            return !item.isParent;
        }

        @Override
        public void convert(CommonViewHolder holder, AdapterVo albumItemBean, int position) {
            ConsumptionItemVo bean = albumItemBean.childVo;
            holder.setText(R.id.item_name_tv, bean.itemName);
            // Shows itemTime without its first five characters, so the text must be at least five
            // characters long.
            holder.setText(R.id.time_tv, bean.itemTime.substring(5));
            TextView accountTv = (TextView) holder.getView(R.id.account_tv);
            // itemAmount is parsed as a double, so it must be numeric text. An amount such as
            // "-20.50" is shown in red, while zero or positive amounts use the primary text
            // colour.
            double num = Double.parseDouble(bean.itemAmount);
            accountTv.setText(PriceUtil.formatPrice(num, 12, 16));
            accountTv.setTextColor(ContextCompat.getColor(context, num >= 0 ? R.color.text_primary : R.color.red));
            // isLastOne, set while the rows are built, hides the divider under the last item of
            // each group. The arrow appears only for items with a trade number, which are the same
            // rows the activity opens on click.
            holder.setVisible(R.id.divider_view, !bean.isLastOne);
            holder.setVisible(R.id.arrow_iv, !TextUtils.isEmpty(bean.tradeNo));
        }
    }

    private class ParentItemDelegate implements ItemViewDelegate<AdapterVo> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.recharge_item_account_group;
        }

        @Override
        public boolean isForViewType(AdapterVo item, int position) {
            return item.isParent;
        }

        @Override
        public void convert(CommonViewHolder holder, AdapterVo albumItemBean, int position) {
            ConsumptionDetailVo groupItem = albumItemBean.parentVo;
            // getDate on the record supplies the group header text.
            holder.setText(R.id.month_tv, groupItem.getDate());
        }
    }
}
