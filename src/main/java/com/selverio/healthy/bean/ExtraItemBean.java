/*
 * Serializable pair of a title and a URL; the empty constructor lets callers fill the public
 * fields afterwards.
 */
package com.selverio.healthy.bean;

import java.io.Serializable;

/**
 * 图表下方的资讯条目，或交给宿主的扩展入口
 */
public class ExtraItemBean implements Serializable {
	public String title;
	public String url;

	public ExtraItemBean() {
	}

	public ExtraItemBean(String title, String url) {
		this.title = title;
		this.url = url;
	}
}
