/*
 * Lets the user pick a payment method. It inflates a layout containing a RecyclerView and fills it
 * from PayTypeVo.getPayTypeList. Tapping a row marks that method as the only selected one, redraws
 * the list and reports the method's payType code to the listener. Nothing is selected initially.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.basepay.R;
import com.dallavan.basepay.model.PayTypeVo;

import java.util.List;

/**
 * Description：支付类型选择布局
 */
public class SelectPayTypeLayout extends LinearLayout {
    private Context context;
    private List<PayTypeVo> payTypes;

    private OnPayTypeClickListener payTypeListener;

    public SelectPayTypeLayout(Context context) {
        // Delegates to the two-argument constructor, so list creation and init always run.
        this(context, null);
    }

    public SelectPayTypeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Must be assigned before init, because the adapter is built on this list reference and
        // would otherwise get null.
        payTypes = PayTypeVo.getPayTypeList(this.context);
        init();
    }

    private void init() {
        // Inflates first, because the RecyclerView is looked up from this layout below.
        inflate(context, R.layout.basepay_layout_pay_type_select, this);

        SimpleAdapter<PayTypeVo> payTypeAdapter = new SimpleAdapter<PayTypeVo>(context,
                R.layout.basepay_item_select_pay_type, payTypes) {

            @Override
            protected void convert(CommonViewHolder holder, PayTypeVo item, int position) {
                holder.setImageResource(R.id.icon_iv, item.payIcon);
                holder.setText(R.id.pay_item_tv, item.payTypeItem);
                holder.setText(R.id.pay_tips_tv, item.payTypeTips);
                // The check icon follows isSelected on every bind, so the redraw after a tap moves
                // the mark.
                holder.setImageResource(R.id.select_iv, item.isSelected ? R.drawable.base_icon_selected
                        : R.drawable.base_icon_unselected);

                // The whole row is clickable, not a single child view, and the handler is
                // reattached on each bind for the current item.
                holder.getItemView().setOnClickListener(v -> onPayTypeSelected(item, v));
            }

            private void onPayTypeSelected(PayTypeVo item, View view) {
                // Clears all flags before setting the tapped one, keeping at most one selected.
                // Tapping the same row again still notifies the listener.
                for (PayTypeVo payTypeVo : payTypes) {
                    payTypeVo.isSelected = false;
                }
                item.isSelected = true;
                this.notifyDataSetChanged();
                if (payTypeListener != null) {
                    // Reports the numeric type code, for example 2 for the single entry
                    // getPayTypeList builds.
                    payTypeListener.onPayTypeClick(item.payType);
                }
            }
        };

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(payTypeAdapter);
        // Keeps the list out of nested scrolling, so an enclosing scrolling parent handles the
        // scroll.
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setOnPayTypeClickListener(OnPayTypeClickListener listener) {
        this.payTypeListener = listener;
    }

    public interface OnPayTypeClickListener {
        void onPayTypeClick(int payType);
    }
}
