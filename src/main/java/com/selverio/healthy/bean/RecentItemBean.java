/*
 * Holds one category's title and number plus its item readings, which setItems converts from a
 * JSON array.
 */
package com.selverio.healthy.bean;

import com.selverio.android.common.util.DataException;
import com.selverio.android.common.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;

public class RecentItemBean {
	public String classifyTitle;		//string	类目名称
	public String classifySn;			//string	类目编号
	
	public void setItems(JSONArray items) {
		List<RecentItemDataBean> l = null;
		try {
			l = JsonUtils.toList(items, RecentItemDataBean.class);
		} catch (DataException e) {
			e.printStackTrace();
		}
		// Null when conversion throws DataException.
		this.items = l;
	}

	public List<RecentItemDataBean> items;			//类目项目
}
