/*
 * Turns a JSON body-fat reading into a MonitorDataBean of category 7 stamped with the current
 * time. Gson reads it as BluetoothData<HC>, the TypeToken keeping the generic type, and the fat,
 * BMI, metabolism and body type values then fill the bean and its device items. Each item is
 * attached only when AppCache finds an item type with that title, and those lookups need the
 * context set by inflate.
 */
package com.selverio.healthy.view.index.detect.state;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.model.BluetoothData;
import com.selverio.bluetoothpic.model.HC;
import com.selverio.healthy.bean.Devices;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.Items;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.index.detect.result.BaseMeasureView;

import java.util.Date;

public class BodyFatMeasureView extends BaseMeasureView {
	@Override
	public MonitorDataBean parse(String result) {
		Logger.log("DetectRBodyFat="+result);
		Gson gson = new Gson();
		BluetoothData<HC> data = gson.fromJson(result, new TypeToken<BluetoothData<HC>>(){}.getType());
		HC hc = data.getData();
		MonitorDataBean bean = new MonitorDataBean();
		// The date is the parse time, not a time carried in the reading.
		bean.date = DateUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss");
		bean.fat = hc.getFatcontnet();
		// 体脂模块
		bean.BMI=hc.getBMI();
		bean.BMR=hc.getMetabolism();
		bean.bodytype=hc.getBodytype();
		bean.category = 7;
		
		// Device serial, title and model are fixed values, whatever device sent the reading.
		Devices device = new Devices();
		device.deviceSn = "100";
		device.deviceTitle = "益体康";
		device.deviceModel = "HC-301B";
		Items item = new Items();
		
		// A null lookup skips that item, leaving it off the device.
		ItemTypeBean fatItem = AppCache.getInstance().getItemTypeByTitle(
				getContext(), "脂肪含量");
		if (fatItem != null) {
			item.itemSn = fatItem.sn;
			item.itemTitle = fatItem.title;
			item.measureValue = hc.getFatcontnet();
			item.measureUnits = "%";
			device.setItem(item);
		}
		
		Items item2 = new Items();
		
		ItemTypeBean bmiItem = AppCache.getInstance().getItemTypeByTitle(
				getContext(), "体质指数");
		if (bmiItem != null) {
			item2.itemSn = bmiItem.sn;
			item2.itemTitle = bmiItem.title;
			item2.measureValue = hc.getBMI();
			// Only the BMI item carries standard bounds and a status tip from StandardValueUtils;
			// the fat item alone gets a unit.
			item2.upper = StandardValueUtils.getStandardBMIUpper(getContext());
			item2.lower = StandardValueUtils.getStandardBMILower(getContext());
			item2.measureTip = StandardValueUtils.getBMIStatus(getContext(),hc.getBMI());
			device.setItem(item2);
		}
		
		Items item3 = new Items();
		
		ItemTypeBean metabolismItem = AppCache.getInstance().getItemTypeByTitle(
				getContext(), "基础代谢");
		if (metabolismItem != null) {
			item3.itemSn = metabolismItem.sn;
			item3.itemTitle = metabolismItem.title;
			item3.measureValue = hc.getMetabolism();
			device.setItem(item3);
		}
		bean.deivce = device;
		return bean;
	}
}
