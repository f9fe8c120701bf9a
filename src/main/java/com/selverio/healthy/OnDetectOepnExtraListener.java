/*
 * Callback the host implements to handle an extra-entry click itself; it receives the click type,
 * the host context, the clicked view and the item.
 */
package com.selverio.healthy;

import android.content.Context;
import android.view.View;

import com.selverio.healthy.bean.ExtraItemBean;

/**
 * 宿主接管的扩展点击：type 为 AijkApi2.EXTRA_CLICK_*
 */
public interface OnDetectOepnExtraListener {

	void OnExtraClick(int type, Context host, View view, ExtraItemBean item);
}
