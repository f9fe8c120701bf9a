/*
 * Shows a titled list dialog built from the caller's adapter and item-click listener, sized to 85%
 * of the screen width. The dialog is kept in a static field, so dismiss can close it without the
 * caller holding a reference.
 */
package com.dallavan.healthtool.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.healthtool.R;
import com.dallavan.healthtool.adapter.ListAdapter;

public class ListDialogHelper
{
	/**
	 * Holds the dialog most recently shown; dismiss resets it to null.
	 */
	public static Dialog dialog;
	
    public static void show(Context context, String title, ListAdapter adapter, AdapterView.OnItemClickListener listener)
	{
    	dialog = new Dialog(context, R.style.health_tool_alertDialogTheme);
    	View view = LayoutInflater.from(context).inflate(R.layout.healthtool_dialog_list, null);
    	ListView lv_content = (ListView)view.findViewById(R.id.lv_content);
    	TextView tv_title = (TextView)view.findViewById(R.id.tv_title);
    	tv_title.setText(title);
    	lv_content.setAdapter(adapter);
    	lv_content.setOnItemClickListener(listener);

    	// dialog width is 85% of the screen width
    	final LinearLayout.LayoutParams contentLayParams = new LinearLayout.LayoutParams(ScreenUtils.getScreenWidth() * 85 / 100, LinearLayout.LayoutParams.WRAP_CONTENT);
    	dialog.setContentView(view, contentLayParams);
    	dialog.show();
	}
    
    public static void dismiss()
    {
    	// A second call finds null and does nothing.
    	if(dialog != null)
    	{
    		dialog.dismiss();
    		dialog = null;
    	}
    }
}
