/*
 * Fills HomeFragment's view fields from an inflated view tree and clears them again on unbind. The
 * constructor looks up each id in source and checks its type; unbind drops the target reference
 * before nulling the fields, so a second call fails with IllegalStateException.
 */
package com.dallavan.cqjbzyy.pub.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dallavan.cqjbzyy.pub.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type; the quoted
    // field name is used to describe that failure.
    target.mHospTv = Utils.findRequiredViewAsType(source, R.id.hosp_tv, "field 'mHospTv'", TextView.class);
    target.mAppointLayout = Utils.findRequiredViewAsType(source, R.id.appoint_layout, "field 'mAppointLayout'", LinearLayout.class);
    target.mRechargeLayout = Utils.findRequiredViewAsType(source, R.id.recharge_layout, "field 'mRechargeLayout'", LinearLayout.class);
    target.mZyReportIv = Utils.findRequiredViewAsType(source, R.id.zy_report_iv, "field 'mZyReportIv'", ImageView.class);
    target.mInventoryIv = Utils.findRequiredViewAsType(source, R.id.inventory_iv, "field 'mInventoryIv'", ImageView.class);
    target.mPrepayIv = Utils.findRequiredViewAsType(source, R.id.prepay_iv, "field 'mPrepayIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    // The null target marks bindings already cleared, making unbind single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHospTv = null;
    target.mAppointLayout = null;
    target.mRechargeLayout = null;
    target.mZyReportIv = null;
    target.mInventoryIv = null;
    target.mPrepayIv = null;
  }
}
