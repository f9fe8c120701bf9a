/*
 * Gson fills it from the item-types response, matching JSON keys to field names.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 检测项目类型：项目编号、名称、所属类目编号
 */
public class ItemTypeBean implements Serializable {
	public String sn;
	public String title;
	public String classifySn;
}
