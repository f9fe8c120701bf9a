/*
 * Builds a non-cancelable list dialog of visit cards. setCards supplies the list, and create turns
 * each card's getCardInfo into a row label. A tap dismisses the dialog and passes the card at that
 * position to the listener. setCards must come before create, and the list should stay unchanged
 * while the dialog shows, because the tap indexes into it.
 */
package com.dallavan.baselib.view;

import android.app.AlertDialog;
import android.content.Context;

import com.dallavan.baselib.R;
import com.dallavan.baselib.model.HisCardVo;

import java.util.List;

/**
 * Lists a member's visit cards; tapping one closes the list and hands that card on.
 */
public class CardChooserDialog {

    private Context context;
    private List<HisCardVo> cards;
    private OnCardSelectedListener listener;

    public interface OnCardSelectedListener {
        void onCardSelected(HisCardVo card);
    }

    public CardChooserDialog(Context context) {
        this.context = context;
    }

    public CardChooserDialog setCards(List<HisCardVo> cards) {
        this.cards = cards;
        return this;
    }

    public CardChooserDialog setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public AlertDialog create() {
        String[] items = new String[cards.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = cards.get(i).getCardInfo();
        }
        return new AlertDialog.Builder(context)
                .setTitle(R.string.base_choose_card)
                .setCancelable(false)
                .setItems(items, (dialog, which) -> {
                    dialog.dismiss();
                    // Without a listener, a tap only closes the dialog.
                    if (listener != null) {
                        listener.onCardSelected(cards.get(which));
                    }
                })
                .create();
    }
}
