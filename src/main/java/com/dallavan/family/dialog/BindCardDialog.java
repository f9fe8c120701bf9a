/*
 * Shows a fixed-size, non-cancelable dialog that lists cards with multi-select check icons and, on
 * confirm, passes the chosen cards and the dialog itself to a listener. Callers chain setCards and
 * setOnConfirmListener, then call build, then show: the adapter captures the card list inside
 * build, and show uses the Dialog that build creates. Selection is kept in each CardVo's
 * isSelected flag, not inside the dialog, so flags stay set on those objects after the dialog
 * closes. Confirming never dismisses the dialog; the listener decides that.
 */
package com.dallavan.family.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.CardVo;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;

import java.util.ArrayList;
import java.util.List;

/**
 * desc: 绑卡
 */
public class BindCardDialog {
    private Context    context;
    private List<CardVo>          cards;
    /**
     * One list reused across confirms: it is cleared and refilled each time, so a listener that
     * keeps this reference sees its contents replaced on the next confirm.
     */
    private List<CardVo> selectedCards = new ArrayList<>();
    private Dialog dialog;
    private OnConfirmListener listener;

    public BindCardDialog(Context context) {
        this.context =  context;
    }

    public BindCardDialog setCards(List<CardVo> cards) {
        this.cards = cards;
        return this;
    }

    public BindCardDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public BindCardDialog build() {
        dialog = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.family_dialog_bind_card, null);
        // 280 by 270 dp, converted to pixels for the content view's layout params.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DensityUtil.dp2px(280), DensityUtil.dp2px(270));
        dialog.setContentView(view, params);
        initViews(view);
        // The back key cannot close the dialog, so only the cancel button or the listener
        // dismisses it.
        dialog.setCancelable(false);
        return this;
    }

    private void initViews(View view) {
        SimpleAdapter<CardVo> adapter = new SimpleAdapter<CardVo>(context, R.layout.base_item_dialog_bind_card, cards) {
            @Override
            protected void convert(CommonViewHolder holder, CardVo cardVo, int pos) {
                holder.setText(R.id.card_name_tv, cardVo.getCardName());
                holder.setText(R.id.card_type_tv, cardVo.patientNature);
                holder.setText(R.id.card_num_tv, cardVo.patientMedicalCardNumber);

                // The icon is chosen from the flag at bind time, so a changed flag shows only
                // after the row is bound again.
                holder.setImageResource(R.id.select_iv, cardVo.isSelected ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
                // The whole row, not only the icon, toggles the selection.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> toggleSelected(cardVo, v));

            }

            private void toggleSelected(CardVo cardVo, View v) {
                // Flips only this card's flag and leaves the other cards as they are, so any
                // number of cards can be selected.
                cardVo.isSelected = !cardVo.isSelected; // 多选
                // Rebinds every row so the flipped flag reaches the icon; without it the flag
                // changes but the row keeps its old image.
                notifyDataSetChanged();
            }
        };
        RecyclerView recyclerView = view.findViewById(com.dallavan.baselib.R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        RoundTextView cancelTv = view.findViewById(R.id.cancel_tv);
        RoundTextView confirmTv = view.findViewById(R.id.confirm_tv);
        cancelTv.setOnClickListener(v -> onCancelClick(v));
        confirmTv.setOnClickListener(v -> onConfirmClick(v));
    }

    private void onCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * 收集选中的卡
     */
    private void onConfirmClick(View v) {
        // The selection is rebuilt from the flags on every confirm, not tracked click by click.
        collectSelected();

        // With nothing selected the user gets a toast, the listener is not called, and the dialog
        // stays open.
        if (selectedCards.size() == 0) {
            ToastUtil.show(context.getResources().getString(R.string.family_select_card_please));
        } else {
            // With no listener set, a confirm with cards selected does nothing.
            if(listener != null)
                listener.onConfirmClick(selectedCards, dialog);
        }
    }

    /**
     * Keeps list order: for cards [A selected, B not, C selected] the result is [A, C]. The cards
     * list must be set, or the for-each throws NullPointerException.
     */
    private void collectSelected() {
        selectedCards.clear();
        for (CardVo cardVo : cards) {
            if(cardVo.isSelected) {
                selectedCards.add(cardVo);
            }
        }
    }

    /**
     * build must run first; before it the dialog field is null and this throws
     * NullPointerException.
     */
    public void show() {
        dialog.show();
    }

    public interface OnConfirmListener {
        /**
         * Receives the dialog so the caller can dismiss it once it has handled the selection.
         */
        void onConfirmClick(List<CardVo> selectedCards, Dialog dialog);
    }
}
