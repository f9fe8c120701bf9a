/*
 * Keeps rows as string arrays and puts column i of a row into the TextView with ids[i]. addData
 * builds two-column rows from DeviceData, while add appends any row directly.
 */
package com.selverio.bluetoothpic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.aijk.jkjc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙设备列表：每行几段文字，按 ids 依次填进行布局（搜到的设备为名称与地址）
 */
public class DevicesRowAdapter extends BaseAdapter {

	private final Context context;
	private final int layout;
	private final int[] ids;
	private final List<String[]> rows = new ArrayList<String[]>();

	public DevicesRowAdapter(Context context, PicAppData picAppData) {
		// Uses the device row layout, filling name first and address second.
		this(context, R.layout.jkjc_bluetooth_device_row, R.id.device_name, R.id.device_address);
	}

	public DevicesRowAdapter(Context context, int layout, int... ids) {
		this.context = context;
		this.layout = layout;
		this.ids = ids;
	}

	/**
	 * 换成这批设备
	 */
	public void addData(List<DeviceData> data) {
		// Rows are cleared first, so a null list leaves the adapter empty.
		rows.clear();
		if (data != null) {
			for (DeviceData device : data) {
				rows.add(new String[]{device.getName(), device.getAddress()});
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 加一行
	 */
	public DevicesRowAdapter add(String... texts) {
		// Appends without notifyDataSetChanged, so callers refresh the list after adding.
		rows.add(texts);
		return this;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public String[] getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row view is reused and only its texts are rewritten.
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		for (int i = 0; i < ids.length; i++) {
			((TextView) convertView.findViewById(ids[i])).setText(getItem(position)[i]);
		}
		return convertView;
	}
}
