/*
 * Gives activities a shared title bar, an empty/loading panel, a progress dialog, toasts and data
 * loading. onCreate fixes portrait orientation, colors the status bar, sets context and creates
 * viewCache before calling initData, so findViewCached and createDataLoader depend on that order.
 * Loaders built by createDataLoader report to a DataLoadListener, which closes the progress
 * dialog, turns known error codes into messages through handleErrorCode and then calls the
 * caller's callback. Title buttons reuse fixed views from the layout, give them new ids and send
 * clicks to one listener that only acts on the back id. startActivity, startActivityForResult and
 * finish add slide transitions.
 */
package com.selverio.healthy.view.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.image.ImageLoader;
import com.selverio.android.common.util.Logger;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.api.BaseApiLoader;
import com.selverio.healthy.utils.ApiUtils;

import java.lang.reflect.Constructor;

public class BaseActivity3 extends FragmentActivity {
    /**
     * Set to this activity in onCreate; methods that read it, such as showToast or
     * createDataLoader, need onCreate to have run first.
     */
    public Context context;
    /**
     * Maps view ids to views already found; it is created in onCreate, so findViewCached fails if
     * called before that.
     */
    protected SparseArray<View> viewCache;
    protected ProgressDialog progressDialog;
    /**
     * The fragment switchFragment last showed; its tag decides whether a later switch is skipped.
     */
    public BaseFragment2 currentFragment;
    /**
     * 定义返回单击事件
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back id triggers onBackClick; title buttons created with other ids share
            // this listener, but their clicks do nothing here.
            if (v.getId() == R.id.jkjc_title_back) {
                onBackClick();
            }
        }
    };
    /**
     * Gate for debounceClick: false for about one second after an accepted click, shared by all
     * views.
     */
    private boolean clickEnabled = true;

    //    所在屏幕宽度
    public static int getScreenWidth(Context context) {
        // Casts context to Activity, so an application or service context throws
        // ClassCastException; returns the display width in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Same Activity cast as getScreenWidth; returns the display height in pixels.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public void GONE(View view) {
        // Null views are ignored, so callers can pass a findViewCached result that found nothing.
        if (view == null)
            return;
        view.setVisibility(View.GONE);
    }

    public void VISIBLE(View view) {
        if (view == null)
            return;
        view.setVisibility(View.VISIBLE);
    }

    public <T extends View> T findViewWithClick(int id, View.OnClickListener listener) {
        // Goes through the id cache; the listener is attached only when both view and listener
        // exist, and the unchecked cast means a wrong T fails where the caller assigns it.
        View view = findViewCached(id);
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }

    /**
     * 触摸反馈
     */
    public View setTouchFeedback(final View view){
        // Down fades the view to 30% opacity, up or cancel fades it back to full; other actions
        // leave alpha alone.
        final View.OnTouchListener touchLinener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ObjectAnimator.ofFloat(v, "alpha", 1.0f,0.3f).start();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        ObjectAnimator.ofFloat(v, "alpha", 0.3f,1.0f).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        ObjectAnimator.ofFloat(v, "alpha", 0.3f,1.0f).start();
                        break;

                    default:
                        break;
                }
                // A new detector is built for each event and its callbacks all return false, so
                // the listener does not claim the touch and the view's own click handling still
                // gets it.
                return new GestureDetector(context, new GestureDetector.OnGestureListener() {

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public void onShowPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                            float distanceX, float distanceY) {
                        return false;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {

                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2,
                                           float velocityX, float velocityY) {
                        return false;
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }
                }).onTouchEvent(event);

            }

        };
        view.setOnTouchListener(touchLinener);
        return view;
    }
    /**
     * 显示当请求空数据时，在界面居中显示友情提示
     *
     * @param tipText     提示语
     * @param icon        提示图标
     * @param showLoading 是否显示加载动画
     * @param listener    "重新加载"按钮的回调
     */
    public View showEmptyView(String tipText, int icon, boolean showLoading, final BaseActivity2.RetryListener listener) {
        // Reuses the layout's loadingLayout when present; otherwise inflates a detached copy that
        // the caller must add to a parent itself.
        View empty = findViewCached(R.id.loadingLayout);
        if (empty == null) {
            empty = LayoutInflater.from(context).inflate(R.layout.jkjc_layout_list_empty_view, null);
        }
        TextView toast = (TextView) empty.findViewById(R.id.toast);
        VISIBLE(empty);
        //设置展示文本内容
        if (!TextUtils.isEmpty(tipText)) {
            toast.setText(tipText);
        }
        //设置顶部图标
        if (icon > 0) {
            // The icon sits above the text; setCompoundDrawables needs explicit bounds, taken here
            // from the drawable's minimum size. An icon of 0 or less clears any earlier icon.
            Drawable drawableLeft = context.getResources().getDrawable(icon);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            toast.setCompoundDrawables(null, drawableLeft, null, null);
        } else {
            toast.setCompoundDrawables(null, null, null, null);
        }
        ImageView loadProgressBar = (ImageView) empty.findViewById(R.id.loadProgressBar);
        // The progress image must hold an AnimationDrawable; it is stopped when hidden so no
        // hidden animation keeps running.
        AnimationDrawable draw = (AnimationDrawable) loadProgressBar.getDrawable();
        if (showLoading) {
            VISIBLE(loadProgressBar);
            draw.start();
        } else {
            draw.stop();
            GONE(loadProgressBar);
        }
        TextView retryBtn = (TextView) empty.findViewById(R.id.reLoad);
        // Without a listener the retry button is hidden, which is how showEmptyTip shows only text
        // and icon.
        if (listener != null) {
            if (retryBtn != null) {
                VISIBLE(retryBtn);
                retryBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onRetry();
                    }
                });
            }
        } else {
            GONE(retryBtn);
        }
        return empty;
    }

    /**
     * 设置图片位置 按钮
     *
     * @param id       索引
     * @param imageRes 图片
     */
    public ImageButton createImageButton(int id, int imageRes) {
        // Takes the fixed ImageButton2 view and gives it the caller's id, so a second call no
        // longer finds ImageButton2 and fails; clicks go to backClickListener, which only reacts
        // to the back id.
        ImageButton imageButton = (ImageButton) findViewById(R.id.ImageButton2);
        imageButton.setImageResource(imageRes);
        imageButton.setId(id);
        imageButton.setOnClickListener(backClickListener);
        imageButton.setVisibility(View.VISIBLE);
        return imageButton;
    }

    public TextView setTitleRes(int rid) {
        return setTitleText(context.getResources().getString(rid));
    }

    /**
     * 创建标题按钮
     *
     * @param id      索引
     * @param textRes 文字
     */
    public TextView createTitleButton(int id, int iconRes, int textRes) {
        return createTitleTextButton(id, iconRes, getResources().getString(textRes));
    }

    /**
     * 创建标题按钮
     *
     * @param id   索引
     * @param text 文字
     */
    public TextView createTitleTextButton(int id, int iconRes, String text) {
        // After setId this view can no longer be found as textview1, so only one left title button
        // can be created per layout.
        TextView backBtn = (TextView) findViewById(R.id.textview1);
        backBtn.setId(id);
        backBtn.setText(text);
        backBtn.setClickable(true);
        backBtn.setOnClickListener(backClickListener);
        backBtn.setVisibility(View.VISIBLE);
        if (iconRes > 0) {
            Drawable drawableLeft = context.getResources().getDrawable(iconRes);
            // mutate gives this view its own drawable state so the tint does not change other
            // users of the same resource; bounds come from the original's minimum size.
            Drawable tintDrawable = DrawableCompat.wrap(drawableLeft.mutate());
            DrawableCompat.setTint(tintDrawable, ContextCompat.getColor(context, R.color.jkjc_back_tint_color));
            tintDrawable.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            backBtn.setCompoundDrawables(tintDrawable, null, null, null);
        }
        return backBtn;
    }

    /**
     * 设置id view的文字
     */
    public TextView setTextViewText(int id, String text) {
        // The id must name an existing TextView; a missing view throws at setText.
        TextView textView = findViewCached(id);
        textView.setText(text);
        return textView;

    }

    /**
     * 获取DataLoader
     *
     * @return 返回一个用于执行拿取数据的DataLoader类实例
     */
    public <T extends BaseApiLoader> T createDataLoader(
            BaseActivity2.ResultCallback resultCallback, int what, Class<T> loderClz) {
        try {
            // The loader class needs a public constructor taking (Context, LoaderListener); any
            // reflection or constructor failure is logged and gives null, which callers must
            // check.
            Constructor<T> con = loderClz.getConstructor(
                    new Class[]{Context.class, DataLoader.LoaderListener.class});
            return con.newInstance(context,
                    new DataLoadListener(what, resultCallback));
        } catch (Exception e) {
            Logger.e("BaeActivity", "getData error", e);
            return null;
        }
    }

    /**
     * 设置透明的状态栏
     */
    public void setStatusBarTransparent() {
        // Only on Lollipop and later: clearing the translucent flag and drawing system bar
        // backgrounds lets setStatusBarColor take effect, while the layout flags let content
        // extend under the transparent bar.
        if (ApiUtils.isLolinpop()) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void loadImage(String imageUrl, ImageView imageView,
                          boolean isCircle, int deFaultImage, View bar) {
        // 0 means no default was given, so the package placeholder image is used.
        if (deFaultImage == 0) {
            deFaultImage = R.drawable.jkjc_pic;
        }
        imageView.setTag(imageUrl);
        // The loader is fetched on first use and kept in imageLoader for later calls.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance(BaseActivity3.this);
        }
        imageLoader.display(imageUrl, imageView, deFaultImage);
    }

    /**
     * 显示出错 点击提示
     */
    public void showErrorEmpty(String tip, BaseActivity2.RetryListener listener) {
        showEmptyView(tip, R.drawable.jkjc_tip, false, listener);
    }

    public boolean switchFragment(BaseFragment2 formerfragment, BaseFragment2 fragment, int containID) {
        // Fragments are matched by tag, so switching to one with the current fragment's tag
        // returns false and changes nothing; fragment must not be null.
        if (currentFragment != null && currentFragment.getFragmentTag().equals(fragment
                .getFragmentTag())) {
            return false;
        }
        // currentFragment is updated before the transaction commits, so it already names the
        // target while the change is pending.
        currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String tag = fragment.getFragmentTag();

        if (formerfragment != null) {
            ft.hide(formerfragment);
        }

        // An already added fragment is only shown again, keeping its views; a new one is added
        // under its tag.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containID, fragment, tag);
        }

        ft.commit();

        return true;
    }

    /**
     * 处理错误码
     *
     * @param errCode  错误码
     */
    public boolean handleErrorCode(String errCode, ResponseData response) {
        // Example: "-100" sets the network error message on response and returns true; an unknown
        // code such as "500" returns false and leaves the message as it was. errCode must not be
        // null, since equals is called on it.
        String errord = "";
        if (errCode.equals("-400") || errCode.equals("-100")) {
            errord = "网络链接错误,请检测后重试";
        } else if (errCode.equals("-3")){
            errord = "抱歉,服务器处理异常";
        } else if (errCode.equals("-2")){
            errord = "请求错误";
        } else if (errCode.equals("401")) {
            errord ="检测到帐号未登录,请登录后重试";
        } else {
            return false;
        }
        response.setMessage(errord);
        return true;
    }

    public <T extends View> T findViewCached(int id) {
        // Only non-null results are stored, so an id not yet in the layout is searched again on
        // each call rather than cached as missing.
        View cached = (View) viewCache.get(id);
        if (cached != null)
            return (T) cached;
        cached = findViewById(id);
        if (cached != null)
            viewCache.put(id, (View) cached);

        return (T) cached;
    }

    /**
     *
     * 创建返回按钮
     */
    public TextView createBackButton() {
        // The boolean resource picks a blue or white arrow; the back id makes clicks reach
        // onBackClick, which finishes the activity.
        boolean isDoctor = getResources().getBoolean(R.bool.jkjc_is_doctor);
        TextView backView = null;
        if (isDoctor) {
            backView = createTitleButton(R.id.jkjc_title_back,R.drawable.jkjc_back_blue, R.string.jkjc_back);
        } else {
            backView = createTitleButton(R.id.jkjc_title_back,R.drawable.jkjc_back_white, R.string.jkjc_back);

        }
        return (TextView) setTouchFeedback(backView);
    }

    /**
     * 创建右边按钮
     */
    public TextView createRightButton(int id, int iconRes,int textRes) {
        return createRightTextButton(id,iconRes, getResources().getString(textRes));
    }

    /**
     * 创建右边按钮(文字按钮)
     */
    public TextView createRightTextButton(int id, int iconRes, String text) {
        // Uses the fixed textview2 view and renumbers it like the left title button, so it too can
        // only be created once per layout; unlike the left button, its icon is not tinted.
        TextView rightbtn = (TextView) findViewById(R.id.textview2);
        rightbtn.setId(id);
        rightbtn.setText(text);
        rightbtn.setOnClickListener(backClickListener);
        rightbtn.setVisibility(View.VISIBLE);
        if (iconRes > 0) {
            Drawable drawableLeft = context.getResources().getDrawable(iconRes);
            drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
            rightbtn.setCompoundDrawables(drawableLeft, null, null, null);
        }
        return rightbtn;
    }

    public TextView setTitleText(String text) {
        //返回标题
        TextView title = (TextView) findViewById(R.id.title);
        // Layouts without a title view get null back instead of an exception.
        if (title == null) {
            return null;
        }
        title.setVisibility(View.VISIBLE);
        title.setText(text);
        return title;
    }

    public boolean debounceClick(View view) {
        // Example: a click at 0 ms returns true and closes the gate; one at 500 ms returns false;
        // once the runnable runs at about 1000 ms the next click returns true again.
        if (clickEnabled) {
            final Runnable r = new Runnable() {
                public void run() {
                    clickEnabled = true;
                }
            };
            view.postDelayed(r, 1000);
            clickEnabled = false;

            return true;
        }
        return false;
    }

    protected void onBackClick() {
        finish();
    }

    private Toast toast;
    /**
     * 上一次的toast内容
     */
    private String lastToastText;

    /**
     * 显示Toast
     */
    public void showToast(String text) {
        // A new toast is built only when the text differs from the last one; the same text shows
        // the existing toast again.
        if (toast != null) {
            if (TextUtils.isEmpty(text))
                text = "";
            if (!text.equals(lastToastText)) {
                toast = Toast.makeText(context, text,
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
            }
        } else {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        lastToastText = text;

        toast.show();
    }

    public String getTextString(int id) {
        return ((TextView) findViewCached(id)).getText().toString();
    }

    public Dialog showProgressDialog(String text) {
        // A new dialog is built only when none is showing; otherwise the visible one just gets the
        // new text.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context, R.style.jkjc_ProgressDialogStyle);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            View view = LayoutInflater.from(context).inflate(R.layout.jkjc_progres_dialog, null);
            // The custom view is set after show because the dialog builds its own content when
            // first shown, which would replace a view set earlier.
            progressDialog.setContentView(view);
        }
        TextView textView = (TextView) progressDialog.findViewById(R.id.textView1);
        textView.setText(text);
        // Empty or null text hides the label in the dialog layout.
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return progressDialog;
    }

    /**
     * 显示数据加载圆圈
     */
    public Dialog showProgressDialogRes(int rid) {
        return showProgressDialog(
                context.getResources().getString(rid));
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
        }
        // The reference is always cleared, so the next showProgressDialog builds a new dialog.
        progressDialog = null;
    }

    public void hideViewById(int id) {
        View view = findViewCached(id);
        if (view == null) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    /**
     * 显示空数据
     */
    public View showEmptyTip(String tip) {
        return showEmptyView(tip, R.drawable.jkjc_tip, false, null);
    }

    public void hideLoadingLayout() {
        GONE(findViewCached(R.id.loadingLayout));
    }

    public void showViewById(int id) {
        View view = findViewCached(id);
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    public void showToastRes(int res) {
        showToast(getString(res));
    }

    protected void initData() {
        // Runs from onCreate after context is set, since createDataLoader needs it; the result
        // callback ignores the response.
        ApiService apiService = createDataLoader(new BaseActivity2.ResultCallback() {

            @Override
            public void onResult(DataLoader dataLoader,
                                 RequestInfo rinfo, String status, ResponseData response,
                                 String errorMsg) {
            }
        }, 1595, ApiService.class);
        apiService.load();
    }

    private class DataLoadListener implements DataLoader.LoaderListener {

        private BaseActivity2.ResultCallback callback;

        public DataLoadListener(int what,
                                BaseActivity2.ResultCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void dataLoadDone(DataLoader dataLoader,
                                 RequestInfo rinfo, String status, ResponseData response) {
            // The progress dialog closes on every finished load, with or without a callback.
            dismissProgressDialog();
            if (callback != null) {
                // handleErrorCode runs first so known status codes reach the callback as readable
                // messages in errorMsg; response must not be null here.
                handleErrorCode(status, response);
                callback.onResult(dataLoader, rinfo, status, response,
                        response.getMessage());
            }
        }

        @Override
        public boolean dataStartLoad(DataLoader dataLoader,
                                     RequestInfo rinfo) {
            return false;
        }

        @Override
        public void requestNeedLogin(DataLoader dataLoader,
                                     RequestInfo rinfo, String status) {
        }
    }

    @Override
    public Resources getResources() {
        // Each call resets the resources to a default Configuration, for example a font scale of
        // 1.0, so the system font-size setting does not change text sizes in these screens.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    public boolean hasBackStack() {
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (ApiUtils.isLolinpop()) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.jkjc_StatusColor));
        }
        ApiUtils.setStatusBarDarkMode(true, this);

        // context and viewCache must exist before initData, which builds a loader from context.
        context = this;
        BaseActivity2.addActivity(this);
        viewCache = new SparseArray<View>();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before destroy so its window does not outlive the activity;
        // removeActivity pairs with addActivity in onCreate.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        BaseActivity2.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set right after finish so it replaces the default transition.
        this.overridePendingTransition(R.anim.jkjc_push_finish_in,
                R.anim.jkjc_push_out);
    }

    @Override
    public void setTitle(int titleId) {
        // Updates the custom title view as well as the framework title.
        setTitleRes(titleId);
        super.setTitle(titleId);
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null title shows as empty text in the custom title view.
        setTitleText(title != null ? title.toString() : "");
        super.setTitle(title);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every started activity, with or without a result, uses the same push animation.
        super.startActivity(intent);
        overridePendingTransition(R.anim.jkjc_push_in,
                R.anim.jkjc_push_activity);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.jkjc_push_in,
                R.anim.jkjc_push_activity);
    }

    /**
     * Created on first use by loadImage.
     */
    private ImageLoader imageLoader;
}
