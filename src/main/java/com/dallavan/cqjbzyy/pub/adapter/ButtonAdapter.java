/*
 * List adapter that shows each MenuItem as an icon and a title in an inflated cell. It reuses
 * cells through a ViewHolder kept in the view's tag. getItem returns the position, not the
 * MenuItem, so callers look the item up in their own list.
 */
package com.dallavan.cqjbzyy.pub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.model.MenuItem;

import java.util.List;

public class ButtonAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater inflater;
	private List<MenuItem> items;

	public ButtonAdapter(Context context, List<MenuItem> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		// The list is kept by reference; changes to it appear after notifyDataSetChanged, and a
		// null list makes getCount throw.
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_item_newtwopagehelper_button_item, null);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.name = (TextView)convertView.findViewById(R.id.name);
			// Storing the holder in the tag lets recycled views skip the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.name.setText(items.get(position).getTitle());
		viewHolder.icon.setImageResource(items.get(position).getIcon());

		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
