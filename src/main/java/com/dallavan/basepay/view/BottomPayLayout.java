/*
 * Shows a payment amount and a confirm button at the bottom of a screen. Construction inflates the
 * layout into this view, looks up the two text views, shows the initial amount of 0 and wires the
 * button. The owner then calls setAmount to update the text and registers a listener to react to
 * confirm taps.
 */
package com.dallavan.basepay.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.basepay.R;

/**
 * Description：底部支付布局，包含支付金额及支付按钮
 */
public class BottomPayLayout extends LinearLayout {

    private Context context;
    private double amount = 0d;

    private TextView amountTv;
    private TextView confirmTv;

    private OnConfirmClickListener confirmListener;

    public BottomPayLayout(Context context) {
        // Delegates to the two-argument constructor, so both paths run init.
        this(context, null);
    }

    public BottomPayLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        initViews();
        initListeners();
    }

    private void initViews() {
        // Must run before the findViewById calls, since both text views come from this inflated
        // layout. setAmount relies on amountTv being set here.
        inflate(context, R.layout.basepay_layout_pay_bottom, this);

        amountTv = (TextView) findViewById(R.id.amount_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);

        // Uses the same formatting call as setAmount, so the initial zero looks like later
        // updates.
        amountTv.setText(PriceUtil.formatPrice(amount, 12, 16));
    }

    private void initListeners() {
        // Taps are routed through ClickUtil to onConfirmClicked.
        ClickUtil.setOnClickListener(confirmTv, this::onConfirmClicked);
    }

    private void onConfirmClicked(View view) {
        // If no listener has been set yet, the tap is ignored.
        if (confirmListener != null) {
            confirmListener.onConfirmClick();
        }
    }

    public void setAmount(double amount) {
        this.amount = amount;
        amountTv.setText(PriceUtil.formatPrice(this.amount, 12, 16));
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.confirmListener = listener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick();
    }
}
