/*
 * Turns a JSON blood-oxygen reading, read by Gson as BluetoothData<Spo2>, into a MonitorDataBean
 * of category 1 with a saturation item on a device with serial "100". The item is attached only
 * when AppCache finds its item type by title, which needs the context set by inflate.
 */
package com.selverio.healthy.view.index.detect.state;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.Spo2;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.index.detect.result.BaseMeasureView;

public class OxygenMeasureView extends BaseMeasureView {
	@Override
	public MonitorDataBean parse(String result) {
		Logger.log("DetectRBodyFat="+result);
		Gson gson = new Gson();
		BluetoothData<Spo2> data = gson.fromJson(result, new TypeToken<BluetoothData<Spo2>>(){}.getType());
		Spo2 spo2 = data.getData();
		MonitorDataBean bean = new MonitorDataBean();
		// When the payload has no Spo2 object, value keeps its default and the bean is still
		// returned.
		if (spo2 != null) {
			bean.value = spo2.getSpo2();
		}
		bean.category = 1;
		
		Devices device = new Devices();
		device.deviceSn = "100";
		device.deviceTitle = "";
		device.deviceModel = "";
		
		Items item = new Items();
		ItemTypeBean oxygenItem = AppCache.getInstance().getItemTypeByTitle(
				getContext(), "血氧饱和度");
		
		if (oxygenItem != null) {
			item.itemSn = oxygenItem.sn;
			// The title is the literal, not the cached item type's title.
			item.itemTitle = "血氧饱和度";
			
			item.measureValue = bean.value;
			
			// Only a lower bound is set, and the status tip is judged from the same value stored
			// on the item.
			item.lower = StandardValueUtils.getStandardOxygenLower(getContext());
			item.measureTip = StandardValueUtils.getOxygenStatus(getContext(),item.measureValue);
			item.measureUnits = "%";
			device.setItem(item);
		}
		
		bean.deivce = device;
		return bean;
	}
}
