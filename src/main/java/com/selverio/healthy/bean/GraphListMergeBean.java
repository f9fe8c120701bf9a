/*
 * Serializable holder with public fields only; each field stays null or zero until a caller
 * assigns it.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * 一张子图表的数据：标题、数据点、截止日期与天数
 */
public class GraphListMergeBean implements Serializable {
	public ArrayList<MonitorDataBean> dataBeans;
	public Date endDate;
	public int dayCount;
	public String title;
}
