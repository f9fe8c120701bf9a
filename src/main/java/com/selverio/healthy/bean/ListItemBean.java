/*
 * Holds one measurement row whose readings sit in dataMap as JSON strings; convert folds them into
 * a single MonitorDataBean for a given measurement type. Each map value is parsed for title, value
 * and limits. Zero or unreadable readings are dropped, and the rest are routed to bean fields by
 * type and title. The row's device, date and inputer fields are then copied onto the bean.
 */
package com.selverio.healthy.bean;

import com.selverio.healthy.utils.StandardValueUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ListItemBean implements Serializable{
	public Map<String, String> dataMap = new HashMap<>();

	public MonitorDataBean convert(int type){
		MonitorDataBean bean = new MonitorDataBean();
		String title ="";
		String value;
		String lower;
		String upper;
		// HashMap order is not fixed, so when several readings match the same field the last one
		// visited wins, and bean.title ends up as the title of the last kept reading.
		for (String s : dataMap.keySet()) {
			try {
				JSONObject obj = new JSONObject(dataMap.get(s));
				title = obj.getString("title");
				value = obj.getString("value");
				
				// 没有下限时上限也按0处理
				try {
					// A missing lower forces upper to 0 even when upper is present; a present
					// lower with a missing upper gives upper 0.
					lower = obj.getString("lower");
					
					try{
						upper = obj.getString("upper");
					}catch (JSONException e) {
						upper = "0";
					}
				} catch (JSONException e) {
					lower = "0";
					upper = "0";
				}
			} catch (JSONException e) {
				// A bad JSON string or a missing title or value yields value 0, so the entry is
				// then skipped by the zero filter below.
				title ="";
				value = "0";
				lower ="0";
				upper ="0";
			}
			
			//过滤所有的0值数据
			if ("0".equals(value)) {
				continue;
			}
			
			
			// Type 1 copies only value and lower; upper stays null.
			if(type==1){//xueyang
				if("血氧饱和度".equals(title)){
					bean.value = value;
					bean.lower = lower;
				}
			} else if (type == 2) {//体温
				if("体温".equals(title)){
					bean.value = value;
					bean.lower = lower;
					bean.upper = upper;
				}
			} else if (type == 5) {//血糖
				// Every kept reading goes to one of the two glucose slots whatever its title: only
				// a true result picks fasting, while false or null goes to postprandial.
				Boolean before = StandardValueUtils.isBeforeEat(title);
				if(before!=null && before){
					bean.fastingXT = value;
					bean.lower = lower;
					bean.upper = upper;
				}else{
					bean.postprandialXT = value;
					bean.lower2 = lower;
					bean.upper2 = upper;
				}
			} else if (type == 4) {//体重
				if("体重".equals(title)){
					bean.value = value;
					bean.lower = lower;
					bean.upper = upper;
				}
			} else if (type == 8) {//心率
				if("心率".equals(title)){
					bean.value = value;
					bean.lower = lower;
					bean.upper = upper;
				}
			} else if (type == 7) {//定量体脂秤
				if("脂肪含量".equals(title)){
					bean.fat = value;
				} else if ("体质指数".equals(title)) {
					bean.BMI = value;
				} else if ("基础代谢".equals(title)) {
					bean.BMR = value;
				}
			} else if (type == 0) {//血压
				if("收缩压".equals(title)){
					bean.systolic = value;
					bean.lower = lower;
					bean.upper = upper;
				} else if("舒张压".equals(title)){
					bean.diastolic = value;
					bean.lower2 = lower;
					bean.upper2 = upper;
				}
			}
			// Source is set only inside the loop: 00 gives 1, mobile gives 3, and anything else,
			// including null, gives 2. With an empty map or all readings skipped, source, title,
			// id, date and operator stay at their defaults.
			if("00".equals(device_sn)){
				bean.source=1;
			}else if("mobile".equals(device_sn)){
				bean.source=3;
			}else{
				bean.source=2;
			}
			
			bean.title = title;
			bean.id=device_id;
			bean.date = measure_date;
			bean.operator = inputer;
		}
		
		return bean;
	}
	
	public String id;			//测量Id
	public String value;
	
	public String mobile;
	public String card_no;
	public String card_type;
	
	public String device_title;
	public String title;			//string	标题
	
	public String measure_date;	//string	测量时间
	
	public String device_id;
	public String merchant_id;
	public String device_sn;
	public String classify_sn;
	public String inputer;
	
	public String device_model;
	public String item_id;
	
	public String measure_sn;
	public String name;
	public String oo_value;
	
	
	public Map<String, String> getDataMap() {
		return dataMap;
	}

	public void setDataMap(Map<String, String> dataMap) {
		this.dataMap = dataMap;
	}
	
}
