/*
 * Adds one reusable loading dialog and page analytics to the event base. The dialog is built
 * lazily on first show, reused for later messages, and closed by dismissLoading or at destroy.
 * onResume and onPause report the start and end of the page to MobclickAgent. context is set to
 * the activity in onCreate for subclasses and helpers.
 */
package com.dallavan.baselib.activity.base;

import android.content.Context;
import android.os.Bundle;

import com.dallavan.baselib.view.LoadingDialog;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 带加载对话框的BaseActivity
 */
public abstract class BaseLoadingActivity extends BaseEventActivity {

  protected Context context;
  protected LoadingHelper viewHelper;
  private LoadingDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    context = this;
  }

  public void showLoading() {
    showLoadingMessage("");
  }

  public void showLoadingMessage(String msg) {
    showLoadingDialog(msg, false);
  }

  public void showLoadingDialog(String msg, boolean cancelable) {
    // Cancelable dialogs get a no-op cancel listener and others get null; how null is handled is
    // left to LoadingDialog.
    if (cancelable) {
      showLoadingDialogWithCancel(msg, BaseLoadingActivity::onLoadingCancelled);
    } else {
      showLoadingDialogWithCancel(msg, null);
    }
  }

  private static void onLoadingCancelled() {

  }

  public void showLoadingDialogWithCancel(String msg, LoadingDialog.OnDialogCancelListener cancelListener) {
    // Showing is skipped once the activity is finishing. The listener is reset on every call, so a
    // previous caller's listener does not carry over.
    if (!isFinishing()) {
      if (loadingDialog == null) {
        loadingDialog = new LoadingDialog().create(context);
      }
      loadingDialog.setOnDialogCancelListener(cancelListener);
      loadingDialog.show(msg);
    }
  }

  public void dismissLoading() {
    if (loadingDialog != null) {
      loadingDialog.close();
    }
  }

  //region 友盟组件统计时长等
  @Override
  protected void onResume() {
    super.onResume();

    // Uses the concrete subclass name, so each screen is timed under its own name.
    MobclickAgent.onPageStart(getClass().getSimpleName());
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();

    MobclickAgent.onPageEnd(getClass().getSimpleName());
    MobclickAgent.onPause(this);
  }
  //endregion

  @Override
  public void onDestroy() {
    super.onDestroy();

    dismissLoading();
  }
}
