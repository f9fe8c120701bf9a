/*
 * Sets the shared look and behaviour of app screens on top of the loading and event bases.
 * onCreate applies a white, light-mode status bar, locks portrait orientation and lets ARouter
 * inject routed fields. Helpers bind the toolbar and read string resources.
 */
package com.dallavan.baselib.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.R;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.StatusBarUtil;

/**
 * Activity的基类
 */

public abstract class BaseActivity extends BaseLoadingActivity {

  protected Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupStatusBar();

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    ARouter.getInstance().inject(this);
  }

  protected void setupStatusBar() {
    // The check is strictly greater than LOLLIPOP, so API 21 itself keeps its default status bar.
    // context is already set here because BaseLoadingActivity.onCreate ran in the super call.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));

      StatusBarUtil.setLightMode(getWindow());
    }
  }

  protected void setupToolbar(String str) {
    // Expects the layout to contain toolbar and title_tv views, so call this after setContentView.
    toolbar = (Toolbar) findViewById(R.id.toolbar);
    TextView titleTv = (TextView) findViewById(R.id.title_tv);
    ScreenUtils.initToolbar(this, toolbar, titleTv, str);
  }

  protected String getResString(int id) {
    return getResources().getString(id);
  }
}
