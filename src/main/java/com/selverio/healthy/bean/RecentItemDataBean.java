/*
 * Holds one recent reading and offers getters that turn raw fields into display text: device type,
 * short time, tip label, and the value or an image placeholder.
 */
package com.selverio.healthy.bean;

import android.text.TextUtils;

import com.selverio.android.common.util.DateUtils;
import com.selverio.healthy.utils.StandardValueUtils;

public class RecentItemDataBean {
	//RecentItemData
	public String deviceSn;			//string	设备代码
	public String itemSn;			//string	类目项目编号
	public String itemTitle;		//string	类目项目名称
	public String measureDate;		//string	测量时间
	public String measureTip;		//string	测量提示
	public String measureUnits;		//string	测量值单位
	public String measureValue;		//string	测量值
	public String lower;		// 参考值
	public String upper;		// 参考值
	public String getDeviceSn() {
		return StandardValueUtils.getMeasureType(deviceSn);
	}
	public String getMeasureDate() {
		// Keeps only hours and minutes of a yyyy-MM-dd HH:mm:ss timestamp.
		return DateUtils.convertDateFormat(measureDate, "yyyy-MM-dd HH:mm:ss", "HH:mm");
	}
	public String getMeasureTip() {
		// Maps high, low and normal to labels; any other tip, including null, is returned
		// unchanged.
		if("high".equals(measureTip)){
			return "偏高";
		}else if("low".equals(measureTip)){
			return "偏低";
		}else if("normal".equals(measureTip)){
			return "正常";
		}
		return measureTip;
	}
	public String getMeasureValue() {
		// A value starting with http is treated as an image link and shown as a placeholder;
		// isImgs applies the same test.
		if(!TextUtils.isEmpty(measureValue) && measureValue.startsWith("http")){
			return "[图片]";
		}else{
			return measureValue;
		}
	}
	public boolean isImgs(){
		if(!TextUtils.isEmpty(measureValue) && measureValue.startsWith("http")){
			return true;
		}else{
			return false;
		}
	}
}
