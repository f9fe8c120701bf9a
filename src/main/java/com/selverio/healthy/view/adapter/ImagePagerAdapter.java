/*
 * Pager adapter whose page objects are the views themselves, added to the container when shown and
 * removed when dropped.
 */
package com.selverio.healthy.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 一页一个视图的翻页适配器
 */
public class ImagePagerAdapter extends PagerAdapter {

	private List<View> views;

	public ImagePagerAdapter(List<View> views) {
		this.views = views;
	}

	public void setViews(List<View> views) {
		this.views = views;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views == null ? 0 : views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check is enough because instantiateItem returns the page view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the pager rebuild all pages after setViews, not only
		// the changed ones.
		return POSITION_NONE;
	}
}
