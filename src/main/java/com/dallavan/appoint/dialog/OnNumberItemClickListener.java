/*
 * Callback from the slot dialogs: the tapped slot is numbers.get(position).
 */
package com.dallavan.appoint.dialog;

import com.dallavan.appoint.model.NumberVo;

import java.util.List;

public interface OnNumberItemClickListener {
    void onDialogItemClick(List<NumberVo> numbers, int position);
}
