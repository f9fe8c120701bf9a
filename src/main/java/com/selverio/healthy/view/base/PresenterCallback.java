/*
 * Any number of result values travel in data; the receiver casts them according to action.
 */
package com.selverio.healthy.view.base;

/**
 * 界面助手（ViewHelper）把结果交回界面：action 为结果类别，data 为结果
 */
public interface PresenterCallback {

	void onCallback(int action, Object... data);
}
