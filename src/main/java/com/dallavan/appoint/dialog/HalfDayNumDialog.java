/*
 * Shows a 280dp-wide modal dialog with a department name, a formatted price and one two-column
 * grid of time slots taken from numbers. Callers set data through chained setters, then call
 * create, then show. Tapping a slot with numbers left gives the listener the list and position,
 * then dismisses. The back key and outside taps can't close the dialog.
 */
package com.dallavan.appoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallavan.appoint.R;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.List;

public class HalfDayNumDialog {
    private Context context;
    private Dialog dialog;
    private String deptName;
    private double price;
    private List<NumberVo> numbers;
    private OnNumberItemClickListener listener;

    public HalfDayNumDialog(Context context) {
        this.context = context;
    }

    public HalfDayNumDialog setDeptName(String deptName) {
        this.deptName = deptName;
        return this;
    }

    public HalfDayNumDialog setPrice(double price) {
        this.price = price;
        return this;
    }

    /**
     * The list is kept by reference, not copied. The adapter and the listener callback therefore
     * share the caller's list object, and it must be set before create builds the adapter.
     */
    public HalfDayNumDialog setNumbers(List<NumberVo> numbers) {
        this.numbers = numbers;
        return this;
    }

    public HalfDayNumDialog setListener(OnNumberItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must run before show. deptName, price and numbers are all read here.
     */
    public HalfDayNumDialog create() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View rootView = LayoutInflater.from(context).inflate(R.layout.appoint_dialog_select_half_day_num, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dp2px(280.0F), LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setContentView(rootView, layoutParams);
        bindViews(rootView);
        rootView.findViewById(R.id.close_iv).setOnClickListener(this::onCloseClick);
        // Only the close icon or a slot pick can dismiss it.
        dialog.setCancelable(false);
        return this;
    }

    private void onCloseClick(View view) {
        dialog.dismiss();
    }

    private void bindViews(View rootView) {
        TextView deptTv = rootView.findViewById(R.id.dept_tv);
        TextView priceTv = rootView.findViewById(R.id.price_tv);

        deptTv.setText(deptName);
        priceTv.setText(PriceUtil.formatPrice(price, 12, 16));

        // The adapter is built over the numbers field as it is when create runs.
        SimpleAdapter<NumberVo> adapter = new SimpleAdapter<NumberVo>(context, R.layout.appoint_item_select_num, numbers) {
            @Override
            protected void convert(CommonViewHolder holder, NumberVo numberVo, int position) {
                RoundTextView timeTv = holder.getView(R.id.time_tv);
                timeTv.setText(numberVo.getTime());
                // leftNumber 0 selects the tips and has-not-number colors. Any other value selects
                // the has-number colors.
                timeTv.setTextColor(ContextCompat.getColor(context, numberVo.leftNumber == 0 ? R.color.text_tips : R.color.text_has_number));
                timeTv.getDelegate().setBackgroundColor(ContextCompat.getColor(context, numberVo.leftNumber == 0 ? R.color.bg_color_has_not_number : R.color.bg_color_has_number));
                ClickUtil.setOnClickListener(holder.getView(R.id.time_tv), v -> onItemClick(numberVo, position, v));
            }

            private void onItemClick(NumberVo numberVo, int position, View v) {
                // Full slots, or a missing listener, leave the dialog open. Otherwise the listener
                // reads numbers.get(position).
                if (numberVo.leftNumber > 0) {
                    if (listener != null) {
                        listener.onDialogItemClick(numbers, position);
                        dialog.dismiss();
                    }
                }
            }
        };
        // This id comes from the baselib R class, so the dialog layout must contain a view with
        // it.
        RecyclerView recyclerView = rootView.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        recyclerView.setAdapter(adapter);
    }

    public void show() {
        dialog.show();
    }
}
