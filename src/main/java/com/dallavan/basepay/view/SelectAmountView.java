/*
 * Shows a horizontal list of preset recharge amounts, of which at most one is selected. The list
 * comes from RechargeAmountVo.getAmountList, and a SimpleAdapter binds it. Each tap clears every
 * flag, marks the tapped item, redraws the list and reports the amount to the listener. Nothing is
 * selected until the first tap.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.baselib.view.round.RoundViewDelegate;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.RechargeAmountVo;

import java.util.List;

/**
 * Description：充值金额选择列表
 */
public class SelectAmountView extends RecyclerView {
    private Context context;
    /**
     * The field initializer runs before the constructor body, so the list already exists when init
     * builds the adapter. Each view instance owns its own list.
     */
    private List<RechargeAmountVo> amounts = RechargeAmountVo.getAmountList();

    private OnAmountClickListener amountListener;

    public SelectAmountView(Context context) {
        // This constructor calls super directly instead of chaining to the two-argument one, then
        // repeats the same setup. Keep both in sync.
        super(context, null);
        this.context = context;
        init();
    }

    public SelectAmountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        SimpleAdapter<RechargeAmountVo> amountAdapter = new SimpleAdapter<RechargeAmountVo>(context,
                R.layout.basepay_item_select_amount, amounts) {
            @Override
            protected void convert(CommonViewHolder holder, final RechargeAmountVo item, int position) {
                RoundTextView amountTv = (RoundTextView) holder.getView(R.id.amount_tv);
                amountTv.setText(item.getAmount());

                // 选中项填充主题色，未选中项显示描边
                RoundViewDelegate delegate = amountTv.getDelegate();
                delegate.setBackgroundColor(ContextCompat.getColor(context, item.isSelected ? R.color.main : R.color.white));
                delegate.setStrokeColor(ContextCompat.getColor(context, item.isSelected ? R.color.main : R.color.stroke));
                // A selected chip gets no stroke, so only its fill shows, while an unselected chip
                // gets a 1-wide stroke on white.
                delegate.setStrokeWidth(item.isSelected ? 0 : 1);
                amountTv.setTextColor(ContextCompat.getColor(context, item.isSelected ? R.color.white : R.color.text_secondary));
                // The lambda captures this binding's item, and rebinding replaces it, so a
                // recycled view reports its current item.
                holder.setOnClickListener(R.id.amount_tv, v -> onAmountSelected(item, v));
            }

            private void onAmountSelected(RechargeAmountVo item, View view) {
                // Clearing every flag before setting the tapped one keeps selection single.
                // Tapping the already selected amount keeps it selected and still notifies the
                // listener.
                for (RechargeAmountVo amountVo : amounts) {
                    amountVo.isSelected = false;
                }
                item.isSelected = true;
                // A full refresh redraws every row, so the previously selected chip loses its
                // fill.
                this.notifyDataSetChanged();

                if (amountListener != null) {
                    // Reports the raw integer, for example 3000, not the formatted label.
                    amountListener.onAmountClick(item.amount);
                }
            }
        };

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(manager);
        setAdapter(amountAdapter);
    }

    public void setOnAmountClickListener(OnAmountClickListener listener) {
        this.amountListener = listener;
    }

    public interface OnAmountClickListener {
        void onAmountClick(int amount);
    }

}
