/*
 * Callback for a click on a view, with its bound data and position.
 */
package com.selverio.android.common.view;

import android.view.View;

public interface OnViewClickListener {
    void onItemClick(View view, Object data, int position);
}
