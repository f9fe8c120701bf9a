package com.selverio.healthy.view.index.detect.result;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selverio.android.common.util.Logger;
import com.selverio.healthy.bean.MonitorDataBean;

/**
 * Base for the measurement views. The context and root view stay null until inflate has been
 * called.
 */
public class BaseMeasureView implements MeasureView{
	private Context context;
	private View rootView;
	
	public Context getContext(){
		return context;
	}

    @Override
    public TextView showText(int id, String text) {
        // Needs inflate to have run first, or rootView is null.
        TextView textView = (TextView)rootView.findViewById(id);
        textView.setText(text);
        return textView;
    }

    /**
     * Subclasses override this; the base only logs the payload and returns null.
     */
    public MonitorDataBean parse(String result){
        Logger.log("监测结果====>"+result);
    	return null;
    }
	
	public MeasureView inflate(Context context, ViewGroup parent, int layoutId){
		this.context = context;
		// The layout is inflated without attaching, then added to the parent, so parent must be
		// non-null.
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		parent.addView(rootView);
		return this;
	}
}
