/*
 * Holds one device measurement record: device, date and inputer fields plus a list of Items
 * readings. Readings are added one at a time with setItem or all at once with setItems.
 * getJSONArrayItems then turns them into a JSON array, one object per reading, checking required
 * fields as it goes.
 */
package com.selverio.healthy.bean;

import com.selverio.android.common.util.JsonUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.healthy.AijkApiException2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Devices implements Serializable{
	public String deviceSn;
	public String measureDate;
	public String summary;
	
	
	public String deviceModel;
	public String deviceTitle;
	public String inputer;
	public String items;
	/**
	 * @return the items
	 */
	public List<Items> getItems() {
		// Returns the backing list itself, which is null until setItem or setItems has been
		// called.
		return itemsList;
	}
	
	public JSONArray getJSONArrayItems() throws AijkApiException2{
		JSONArray item = new JSONArray();
		
		// A list must be set first, or this loop throws NullPointerException; an empty list gives
		// an empty array.
		for (Items items : itemsList) {
			JSONObject json  = new JSONObject();
			// itemSn, itemTitle and measureValue are required: the first empty one aborts the
			// whole conversion with code 500, and no partial array is returned.
			if(ListUtils.isEmpty(items.itemSn)){
				throw new AijkApiException2("500","itemSn 不能为空");
			}
			JsonUtils.put(json, "itemSn", items.itemSn);
			
			if(ListUtils.isEmpty(items.itemTitle)){
				throw new AijkApiException2("500","itemTitle 不能为空");
			}
			JsonUtils.put(json, "itemTitle", items.itemTitle);
			
			if(ListUtils.isEmpty(items.measureValue)){
				throw new AijkApiException2("500","measureValue 不能为空");
			}
			JsonUtils.put(json, "measureValue", items.measureValue);
			
			// Optional fields are written only when present, so absent ones are left out of the
			// object rather than sent empty.
			if(!ListUtils.isEmpty(items.measureUnits)){
				JsonUtils.put(json, "measureUnits", items.measureUnits);
			}
			if(!ListUtils.isEmpty(items.measureResult)){
				JsonUtils.put(json, "measureResult", items.measureResult);
			}
			if(!ListUtils.isEmpty(items.measureTip)){
				JsonUtils.put(json, "measureTip", items.measureTip);
			}
			if(items.upper != null){
				JsonUtils.put(json, "upper", items.upper);
			}
			if(items.lower != null){
				JsonUtils.put(json, "lower", items.lower);
			}
			
			item.put(json);
		}
		return item;
	}
	
	

	public void setItem(Items items){
		// Created lazily on the first add, so a list passed to setItems earlier is appended to,
		// not replaced.
		if(this.itemsList==null){
			
			itemsList = new ArrayList<Items>();
		}
		this.itemsList.add(items);
	}
	
	/**
	 * @param items the items to set
	 */
	public void setItems(
			List<Items> items) {
		// Stores the caller's list itself, so later changes made through either reference are
		// shared.
		this.itemsList = items;
	}

	private List<Items> itemsList;

}
