/*
 * Binds SettingActivity's four view fields to views found by id under source, and clears them
 * again on unbind. The target is kept only so that unbind can null those fields.
 */
package com.dallavan.cqjbzyy.pub.activity.my;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.cqjbzyy.pub.R;

public class SettingActivity_ViewBinding implements Unbinder {
  private SettingActivity target;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    // Each lookup requires a view with that id and type; the quoted field name is the description
    // used if the lookup fails.
    target.mAccountSettingLayout = Utils.findRequiredViewAsType(source, R.id.account_setting_layout, "field 'mAccountSettingLayout'", LinearLayout.class);
    target.mSuggestLayout = Utils.findRequiredViewAsType(source, R.id.suggest_layout, "field 'mSuggestLayout'", LinearLayout.class);
    target.mExitTv = Utils.findRequiredViewAsType(source, R.id.exit_tv, "field 'mExitTv'", TextView.class);
    target.mRemindIv = Utils.findRequiredViewAsType(source, R.id.remind_iv, "field 'mRemindIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every bound field so the activity no longer holds the views after unbinding.
    target.mAccountSettingLayout = null;
    target.mSuggestLayout = null;
    target.mExitTv = null;
    target.mRemindIv = null;
  }
}
