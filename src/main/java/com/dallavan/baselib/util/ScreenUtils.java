/*
 * Reads the screen width and status bar height and sets a Toolbar up as the page's action bar,
 * with a back arrow that finishes the activity. It can also make the status bar transparent.
 * fitStatusBar pairs with setTransparentStatusBar: once content draws under the status bar, it
 * grows the toolbar by that bar's height so the toolbar's content sits below it.
 */
package com.dallavan.baselib.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 屏幕、状态栏与标题栏
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        // System resources give the default display's width in the current orientation.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        // The framework dimen is looked up by name; when a device lacks it, the id is 0 and so is
        // the returned height.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * 把 toolbar 设为 ActionBar，不显示默认标题，返回键结束页面
     */
    public static void initToolbar(final Activity activity, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        // Only an AppCompatActivity gets the action bar setup; any activity still gets the
        // finishing navigation click.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(toolbar);
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // This is set after setSupportActionBar, which installs its own navigation click handler,
        // so this handler replaces it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    public static void initToolbar(Activity activity, Toolbar toolbar, TextView titleTv, String title) {
        initToolbar(activity, toolbar);
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    public static void setNavigationIcon(Toolbar toolbar, int resId) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(resId);
        }
    }

    /**
     * 透明状态栏，内容延伸到状态栏下面
     */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop, the window draws the bar in a transparent colour and layout flags extend
        // content beneath it; earlier versions only have the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 透明状态栏下，给 toolbar 加上状态栏的高度，使其内容不被状态栏挡住
     */
    public static void fitStatusBar(Activity activity, Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        int statusBarHeight = getStatusBarHeight(activity);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // Only a fixed height grows; wrap or match heights get the extra space through the top
        // padding alone. Each call adds the height again.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            toolbar.setLayoutParams(params);
        }
        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
    }
}
