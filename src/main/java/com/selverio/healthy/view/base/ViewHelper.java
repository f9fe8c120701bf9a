package com.selverio.healthy.view.base;

import android.content.Context;
import android.view.View;

/**
 * Gives helper code view lookup and hiding through either an activity or a fragment. A
 * fragment-built helper uses the fragment, and getActivity returns null.
 */
public abstract class ViewHelper {

	public Context context;
	private BaseActivity3 activity;
	private BaseFragment2 fragment;

	public abstract <T> T callMethod(int methodId, PresenterCallback callback,
			Object... params);

	public ViewHelper(BaseActivity3 activity) {
		this.activity = activity;
		context = activity;
	}

	public ViewHelper(BaseActivity2 activity) {
		this.activity = activity;
		context = activity;
	}

	public ViewHelper(BaseFragment2 fragment) {
		this.fragment = fragment;
		// context is null if the fragment is not yet attached to an activity.
		context = this.fragment.getActivity();
	}

	public <T extends View> T findView(int id) {
		if (fragment != null) {
			return fragment.findViewCached(id);
		}
		return activity.findViewCached(id);
	}

	public BaseActivity3 getActivity() {
		return activity;
	}

	public BaseFragment2 getFragment() {
		return fragment;
	}

	public void hideView(int id) {
		if (fragment != null) {
			fragment.hideViewById(id);
		} else {
			activity.hideViewById(id);
		}
	}
}
