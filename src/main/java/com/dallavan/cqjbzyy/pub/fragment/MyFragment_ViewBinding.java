/*
 * Connects each MyFragment view field to the view with the matching id under a given root, and
 * clears them all again on unbind. The constructor looks up each id with findRequiredViewAsType,
 * which throws if the view is missing or of the wrong type; the field description is included in
 * the error message. unbind can succeed only once.
 */
package com.dallavan.cqjbzyy.pub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.cqjbzyy.pub.R;

/**
 * 我的页面
 */
public class MyFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; null marks the bindings as cleared.
   */
  private MyFragment target;

  @UiThread
  public MyFragment_ViewBinding(MyFragment target, View source) {
    this.target = target;

    // Each lookup is both required and typed, so a layout without one of these ids fails here
    // instead of later at first use.
    target.mTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mTopLayout'", RelativeLayout.class);
    target.mHeaderIv = Utils.findRequiredViewAsType(source, R.id.header_iv, "field 'mHeaderIv'", CircleImageView.class);
    target.mNameTv = Utils.findRequiredViewAsType(source, R.id.name_tv, "field 'mNameTv'", TextView.class);
    target.mLoginTv = Utils.findRequiredViewAsType(source, R.id.login_tv, "field 'mLoginTv'", RoundTextView.class);
    target.mCertificateIv = Utils.findRequiredViewAsType(source, R.id.certificate_iv, "field 'mCertificateIv'", ImageView.class);
    target.mMyFamilyLayout = Utils.findRequiredViewAsType(source, R.id.my_family_layout, "field 'mMyFamilyLayout'", LinearLayout.class);
    target.mRecordAppointLayout = Utils.findRequiredViewAsType(source, R.id.record_appoint_layout, "field 'mRecordAppointLayout'", LinearLayout.class);
    target.mCompleteInfoLayout = Utils.findRequiredViewAsType(source, R.id.complete_info_layout, "field 'mCompleteInfoLayout'", LinearLayout.class);
    target.mAccountQueryLayout = Utils.findRequiredViewAsType(source, R.id.account_query_layout, "field 'mAccountQueryLayout'", LinearLayout.class);
    target.mAboutLayout = Utils.findRequiredViewAsType(source, R.id.about_layout, "field 'mAboutLayout'", LinearLayout.class);
    target.mSettingLayout = Utils.findRequiredViewAsType(source, R.id.setting_layout, "field 'mSettingLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // A second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that any repeated call is caught by the check
    // above.
    this.target = null;

    target.mTopLayout = null;
    target.mHeaderIv = null;
    target.mNameTv = null;
    target.mLoginTv = null;
    target.mCertificateIv = null;
    target.mMyFamilyLayout = null;
    target.mRecordAppointLayout = null;
    target.mCompleteInfoLayout = null;
    target.mAccountQueryLayout = null;
    target.mAboutLayout = null;
    target.mSettingLayout = null;
  }
}
