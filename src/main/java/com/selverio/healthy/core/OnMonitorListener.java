/*
 * Receives a headless measurement's start, failure code, state messages and final readings, each
 * tagged with the measurement type.
 */
package com.selverio.healthy.core;

import com.selverio.healthy.bean.MeasureDataBean;

/**
 * 无界面测量（AijkMonitorKit）的回调；状态与错误码见 AijkMonitorKit 的常量
 */
public interface OnMonitorListener {

	void onStart(int type);

	void onFail(int type, int code);

	void onStateChange(int type, int state, String msg);

	void onSuccess(int type, MeasureDataBean data);
}
