package com.selverio.healthy.view.index.detect.result;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selverio.healthy.bean.MonitorDataBean;

/**
 * inflate must run before showText or any parse that needs a context.
 */
public interface MeasureView {
	/**
	 * 给各项目加载特殊的视图元素
	 * @param context
	 * @param parent rootView
	 * @param layoutId
	 */
	MeasureView inflate(Context context ,ViewGroup parent, int layoutId);

	MonitorDataBean parse(String result);

    TextView showText(int id, String text);
}
