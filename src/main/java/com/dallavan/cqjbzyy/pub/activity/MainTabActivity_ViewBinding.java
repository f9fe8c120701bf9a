/*
 * Binds the activity's tab layout: the constructor finds R.id.tabLayout in the given root view and
 * stores it on the activity, and unbind clears the field. unbind works once; a second call throws
 * IllegalStateException because the target is already null.
 */
package com.dallavan.cqjbzyy.pub.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.cqjbzyy.pub.R;
import com.flyco.tablayout.CommonTabLayout;

public class MainTabActivity_ViewBinding implements Unbinder {
	private MainTabActivity target;

	@UiThread
    public MainTabActivity_ViewBinding(MainTabActivity target, View source) {
        this.target = target;

        // Throws if the view is missing or is not a CommonTabLayout.
        target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'mTabLayout'", CommonTabLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        MainTabActivity target = this.target;
        if (target == null) 
            throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mTabLayout = null;
    }
}
