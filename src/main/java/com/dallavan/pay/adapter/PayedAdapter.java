/*
 * Flat list of paid bills in which each PayedAdapterVo is either a bill header or one of its cost
 * lines, chosen by isParent. Two delegates registered with the multi-type base render them. The
 * header shows total, patient, invoice number, date, a paid or voided status, and a QR code of the
 * invoice number. The cost line shows name, executing department, an executed mark and a divider
 * chosen by isLast. Clicks on an original-prescription view, in layouts that contain one, go to
 * the listener set through setOnYSCFClickListener.
 */
package com.dallavan.pay.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.MultiTypeAdapter;
import com.dallavan.baselib.adapter.delegate.ItemViewDelegate;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.QrCodeUtils;
import com.dallavan.pay.R;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PaymentedNewCostList;
import com.dallavan.pay.model.PaymentedNewVo;

import java.util.List;

public class PayedAdapter extends MultiTypeAdapter<PayedAdapterVo> {
    private OnViewClickListener clickListener;

    public PayedAdapter(Context context, List<PayedAdapterVo> datas) {
        super(context, datas);
        addItemType(new PayedChildProvider());
        addItemType(new PayedGroupProvider());
    }

    @Override
    protected boolean isClickableAt(int viewType) {
        return viewType == 1;
    }

    @Override
    protected void setupListeners(ViewGroup parent, CommonViewHolder holder, int viewType) {
        // Keeps the base adapter's listeners, then adds the prescription click on top.
        super.setupListeners(parent, holder, viewType);

        View originalPrescriptionView = holder.getView(R.id.original_prescription_rtv);
        // Only layouts that contain original_prescription_rtv get this listener.
        if (originalPrescriptionView != null) {
            ClickUtil.setOnClickListener(originalPrescriptionView, v -> {
                // The listener is read at click time, so one set after holders exist still
                // receives clicks; while it is null, clicks are ignored.
                if (clickListener != null) {
                    // Read at click time, so it gives the row's current position rather than the
                    // bound one. It can be RecyclerView.NO_POSITION (-1) while the list is being
                    // changed.
                    int position = holder.getAdapterPosition();
                    clickListener.onViewClick(holder, position);
                }
            });
        }
    }

    /**
     * Holds a single listener, so a later call replaces it, and null turns the clicks off.
     */
    public void setOnYSCFClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnViewClickListener {
        void onViewClick(CommonViewHolder holder, int position);
    }

    private class PayedGroupProvider implements ItemViewDelegate<PayedAdapterVo> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.pay_item_payed_group;
        }

        @Override
        public boolean isForViewType(PayedAdapterVo item, int position) {
            // This delegate and PayedChildProvider test opposite values of isParent, so exactly
            // one of them matches each item.
            return item.isParent;
        }

        @Override
        public void convert(CommonViewHolder holder, PayedAdapterVo item, int position) {
            PaymentedNewVo vo = item.parentVo;
            TextView totalCostView = (TextView) holder.getView(R.id.total_cost_tv);
            // The amount text is parsed, e.g. "25" becomes 25.0. Null or non-numeric text throws.
            totalCostView.setText(PriceUtil.formatPrice(Double.valueOf(vo.getAmount()), 12, 14));
            holder.setText(R.id.name_tv, vo.getPatientName());
            holder.setText(R.id.receipt_num_tv, vo.getInvoiceNumber());
            holder.setText(R.id.time_tv, vo.getCostdate());
            // isPay true gives the paid label and background; false gives the voided pair.
            holder.setText(R.id.status_tv, vo.isPay() ? "已支付" : "已作废");
            holder.setBackgroundResource(R.id.status_tv, vo.isPay() ? R.drawable.pay_bg_payed : R.drawable.pay_bg_refund);
            // The QR bitmap is 300dp by 60dp converted to pixels. The else branch clears the text
            // and image, so a recycled row does not keep a previous bill's code.
            if (!TextUtils.isEmpty(vo.getInvoiceNumber())) {
                holder.setText(R.id.qr_code_tv, vo.getInvoiceNumber());
                Bitmap bmp = QrCodeUtils.createCode(context, vo.getInvoiceNumber(), DensityUtil.dp2px(300.0F), DensityUtil.dp2px(60.0F), false);
                holder.setImageBitmap(R.id.qr_code_iv, bmp);
            } else {
                holder.setText(R.id.qr_code_tv, "");
                holder.setImageBitmap(R.id.qr_code_iv, null);
            }
        }
    }

    private class PayedChildProvider implements ItemViewDelegate<PayedAdapterVo> {

        @Override
        public int getItemViewLayoutId() {
            return R.layout.pay_item_payed_child;
        }

        @Override
        public boolean isForViewType(PayedAdapterVo item, int position) {
            return !item.isParent;
        }

        @Override
        public void convert(CommonViewHolder holder, PayedAdapterVo item, int position) {
            PaymentedNewCostList vo = item.childVo;
            holder.setText(R.id.item_name_tv, vo.getCostName());
            holder.setText(R.id.dept_name_tv, vo.getExecute());
            holder.setText(R.id.address_tv, "测试地址");
            holder.setVisible(R.id.executed_iv, vo.isExecuted());
            // isLast chooses which of the two dividers shows, so exactly one of them is visible.
            holder.setVisible(R.id.divider, !vo.isLast());
            holder.setVisible(R.id.last_divider, vo.isLast());
        }
    }
}
