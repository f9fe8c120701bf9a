/*
 * Immutable pair of an image value and a label text for one grid cell, set only through the
 * constructor.
 */
package com.selverio.healthy.bean;

/**
 * 检测首页的一个格子：图标与名称
 */
public class DetectingHealth {
	private final int image;
	private final String shuju;

	public DetectingHealth(int image, String shuju) {
		this.image = image;
		this.shuju = shuju;
	}

	public int getImage() {
		return image;
	}

	public String getShuju() {
		return shuju;
	}
}
