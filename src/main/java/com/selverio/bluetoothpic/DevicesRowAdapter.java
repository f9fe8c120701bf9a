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
 * 搜到的蓝牙设备列表：名称与地址
 */
public class DevicesRowAdapter extends BaseAdapter {

	private final Context context;
	private final List<DeviceData> devices = new ArrayList<DeviceData>();

	public DevicesRowAdapter(Context context, PicAppData picAppData) {
		this.context = context;
	}

	/**
	 * 换成这批设备
	 */
	public void addData(List<DeviceData> data) {
		devices.clear();
		if (data != null) {
			devices.addAll(data);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public DeviceData getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jkjc_bluetooth_device_row, parent, false);
		}
		DeviceData device = getItem(position);
		((TextView) convertView.findViewById(R.id.device_name)).setText(device.getName());
		((TextView) convertView.findViewById(R.id.device_address)).setText(device.getAddress());
		return convertView;
	}
}
