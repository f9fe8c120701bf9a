/*
 * Base for screens that react to app-wide event bus messages; each instance registers in onCreate
 * and unregisters in onDestroy. A FlagEvent finishes the screen. A MessageEvent shows a
 * non-cancelable dialog whose only button runs logout. logout clears the session, posts events
 * that close every registered screen, and opens the login page through ARouter.
 */
package com.dallavan.baselib.activity.base;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.event.FlagEvent;
import com.dallavan.baselib.event.MessageEvent;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.baselib.view.MessageDialog.MessageDialogBuilder;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 有事件的Activity基类
 */
public abstract class BaseEventActivity extends RxAppCompatActivity {

  protected MessageDialog messageDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    EventBus.getDefault().register(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    EventBus.getDefault().unregister(this);

    // Closes any logout dialog still held by this screen.
    if (messageDialog != null) {
      messageDialog.dismiss();
    }
  }

  /**
   * 关闭页面事件
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onCloseActivityEvent(FlagEvent event) {
    finish();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onSSOLoginEvent(MessageEvent event) {
    // Closing the current dialog first lets showLogoutDialog pass its isShowing check, so the
    // newest message replaces an older one.
    if (messageDialog != null) {
      messageDialog.dismiss();
    }

    showLogoutDialog(event.message);
  }

  /**
   * 单点登录对话框
   */
  public void showLogoutDialog(String msg) {
    // Prevents stacking a second dialog when this is called directly while one is already open.
    if (messageDialog != null && messageDialog.isShowing()) {
      return;
    }

    MessageDialogBuilder builder = new MessageDialogBuilder(this);
    builder.setMessage(msg);
    builder.setCancelable(false);
    builder.setNegativeButton("退出", this::onLogoutConfirmed);
    messageDialog = builder.create();
    messageDialog.show();
  }

  private void onLogoutConfirmed(DialogInterface dialog, int which) {
    dialog.dismiss();

    logout();
  }

  /**
   * 退出登录
   */
  public void logout() {
    UserPrefs.clearSession();

    EventBus.getDefault().post(new ClickEvent());

    // This screen is registered too, so it also finishes; navigation to the login page follows.
    EventBus.getDefault().post(new FlagEvent(false));

    ARouter.getInstance()
        .build("/account/LoginActivity")
        .navigation();
  }

}
