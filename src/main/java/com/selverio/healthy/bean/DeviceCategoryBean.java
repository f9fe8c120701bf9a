/*
 * Describes a device category or item, shown either with a local resource id or an image string,
 * and can hold nested child entries of the same type parsed from a JSON array by setItemList.
 */
package com.selverio.healthy.bean;

import com.selverio.android.common.util.DataException;
import com.selverio.android.common.util.JsonUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;

public class DeviceCategoryBean  implements Serializable{
	public int resId;
	public String title;
	
	public String image;
	
	public String sn;
	public String remark;
	public String categorySn;
	
	public String model;
	public String classifySn;
	public String createTime;
	public String updateTime;
	
	public String itemSn;
	public String itemTitle;
	public long id;
	
	public String deviceSn;
	
	
	public DeviceCategoryBean(int resId,String title){
		this.resId = resId;
		this.title = title;
	}
	public DeviceCategoryBean(String image,String title){
		this.image = image;
		this.title = title;
	}
	/**
	 * @param list the list to set
	 */
	public void setItemList(JSONArray list) {
		List<DeviceCategoryBean> l = null;
		try {
			l = JsonUtils.toList(list, DeviceCategoryBean.class);
		} catch (DataException e) {
			e.printStackTrace();
		}
		// If JsonUtils.toList throws DataException, the stack trace is printed and itemList is set
		// to null, replacing any list set earlier.
		this.itemList = l;
	}
	public List<DeviceCategoryBean> itemList;
}
