/*
 * Supplies the shared screen behaviour of the app's activities: title-bar buttons, show/hide
 * helpers, a cached view lookup, an empty/loading placeholder, a single progress dialog,
 * deduplicated toasts, image loading and custom screen transitions. Network loaders are built by
 * reflection in createDataLoader and wired to a ResultListener, which closes the progress dialog,
 * normalises the result through handleErrorCode and then hands it to the caller's ResultCallback.
 * View lookups go through findViewCached, so repeated calls for the same id cost one findViewById.
 * A static list tracks activities: addActivity adds to it and onDestroy or removeActivity takes
 * them out.
 */
package com.selverio.healthy.view.base;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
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
import com.selverio.android.common.BaseListAdapter;
import com.selverio.android.common.image.ImageLoader;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.healthy.api.BaseApiLoader;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.library.PullToRefreshListView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity2 extends BaseActivity3 {
	/**
	 * Shared by all activities in the process; duplicates are allowed and each remove drops one
	 * occurrence, so an activity added twice stays listed after one removal.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	/**
	 * 分页第一页为1
	 */
	public int pageIndex = 1;
	public final int pageSize = 20;
	public boolean enabled;
	public boolean loadingMore = false;
	protected boolean hasLoaded = false;
	protected ProgressDialog progressDialog2;
	private ImageLoader imageLoader2;
	private String lastToastMessage;
	private Toast toast2;

	// 标题栏按钮的点击监听，点击返回按钮时关闭页面
	private View.OnClickListener backClickListener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.jkjc_title_back) {
				onBackClick();
			}
		}
	};

	@Override
	protected void onBackClick() {
		finish();
	}

	public interface RetryListener {
		void onRetry();
	}

	public interface ResultCallback {
		void onResult(DataLoader loader, RequestInfo requestInfo, String code,
				ResponseData result, String tag);
	}

	public static void addActivity(Activity activity) {
		if (activity != null) {
			// 把当前Activity添加到集合中
			activities.add(activity);
		}
	}

	public static void removeActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
		}
	}

	/**
	 * 返回当前activity
	 */
	public BaseActivity2 asBaseActivity() {
		return this;
	}

	@Override
	public void GONE(View view) {
		if (view == null) {
			return;
		}
		view.setVisibility(View.GONE);
	}

	@Override
	public void VISIBLE(View view) {
		if (view == null) {
			return;
		}
		view.setVisibility(View.VISIBLE);
	}

	@Override
	public <T extends View> T findViewWithClick(int id, View.OnClickListener listener) {
		View v = findViewCached(id);
		if (listener != null && v != null)
			v.setOnClickListener(listener);
		return (T) v;
	}

	@Override
	public View setTouchFeedback(View view) {
		// On press the alpha falls from 1.0 to 0.3, and it returns to 1.0 on release or cancel, so
		// the view dims while it is held.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						ObjectAnimator.ofFloat(v, "alpha", new float[]{1.0f, 0.3f}).start();
						break;
					case MotionEvent.ACTION_UP:
						ObjectAnimator.ofFloat(v, "alpha", new float[]{0.3f, 1.0f}).start();
						break;
					case MotionEvent.ACTION_CANCEL:
						ObjectAnimator.ofFloat(v, "alpha", new float[]{0.3f, 1.0f}).start();
						break;
				}
				// A new detector is built for every event and all of its callbacks return false;
				// the returned value is what tells the framework whether this listener consumed
				// the touch.
				return new GestureDetector(context, new GestureDetector.OnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						return false;
					}

					@Override
					public void onShowPress(MotionEvent e) {

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
						return false;
					}
				}).onTouchEvent(event);
			}
		});
		return view;
	}

	@Override
	public boolean debounceClick(View v) {
		// First tap passes and locks clicks for 1000 ms; the Runnable posted on the view unlocks
		// them. Example: taps at 0 ms and 400 ms give true then false, and a tap at 1200 ms gives
		// true again.
		if (canClick) {
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					canClick = true;
				}
			}, 1000);
			canClick = false;
			return true;
		}
		return false;
	}

	/**
	 * One flag for the whole activity, so a debounced click on one view also blocks debounced
	 * clicks on every other view for that second.
	 */
	private boolean canClick = true;

	@Override
	public View showEmptyView(String msg, int resId, boolean showProgress,
			final RetryListener retryListener) {
		// Reuses the loading layout if the current layout has one; otherwise a detached copy is
		// inflated, and the caller must attach it, for example as a list's empty view.
		View view = findViewCached(R.id.loadingLayout);
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(R.layout.jkjc_layout_list_empty_view, null);
		}
		TextView tipText = (TextView) view.findViewById(R.id.toast);

		VISIBLE(view);

		// An empty msg keeps whatever text the view already shows.
		if (!TextUtils.isEmpty(msg)) {
			tipText.setText(msg);
		}

		// A positive resId puts that image above the text at its natural size; zero or less
		// removes any earlier image.
		if (resId > 0) {
			Drawable img = context.getResources().getDrawable(resId);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			tipText.setCompoundDrawables(null, img, null, null);
		} else {
			tipText.setCompoundDrawables(null, null, null, null);
		}

		ImageView imgProgressBar = (ImageView) view.findViewById(R.id.loadProgressBar);
		// The layout's progress image must hold an AnimationDrawable, or this cast fails.
		AnimationDrawable progressAnim = (AnimationDrawable) imgProgressBar.getDrawable();
		if (showProgress) {
			VISIBLE(imgProgressBar);
			progressAnim.start();
		} else {
			progressAnim.stop();
			GONE(imgProgressBar);
		}

		TextView textReLoad = (TextView) view.findViewById(R.id.reLoad);
		// The reload link is shown only when a retry listener is given.
		if (retryListener != null) {
			if (textReLoad != null) {
				VISIBLE(textReLoad);
				textReLoad.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						retryListener.onRetry();
					}
				});
			}
		} else {
			GONE(textReLoad);
		}

		return view;
	}

	@Override
	public ImageButton createImageButton(int id, int resId) {
		// Takes the title bar's placeholder button and gives it the caller's id, so a later lookup
		// by the placeholder id no longer finds it.
		ImageButton img = (ImageButton) findViewById(R.id.ImageButton2);
		img.setImageResource(resId);
		img.setId(id);
		img.setOnClickListener(backClickListener2);
		img.setVisibility(View.VISIBLE);
		return img;
	}

	@Override
	public TextView setTitleRes(int textId) {
		Resources res = context.getResources();
		String title = res.getString(textId);
		return setTitleText(title);
	}

	@Override
	public TextView createTitleButton(int id, int resId, int textId) {
		String title = getResources().getString(textId);
		return createTitleTextButton(id, resId, title);
	}

	@Override
	public TextView createTitleTextButton(int id, int resId, String title) {
		// Same pattern as createImageButton: the left text slot is renamed to the caller's id and
		// made visible.
		TextView titleMenu = (TextView) findViewById(R.id.textview1);
		titleMenu.setId(id);
		titleMenu.setText(title);
		titleMenu.setClickable(true);
		titleMenu.setOnClickListener(backClickListener2);
		titleMenu.setVisibility(View.VISIBLE);

		if (resId > 0) {
			Drawable drawable = context.getResources().getDrawable(resId);
			// mutate() gives this view its own drawable state before tinting, so other users of
			// the same resource are not tinted too.
			drawable = DrawableCompat.wrap(drawable.mutate());
			DrawableCompat.setTint(drawable,
					ContextCompat.getColor(context, R.color.jkjc_back_tint_color));
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			titleMenu.setCompoundDrawables(drawable, null, null, null);
		}

		return titleMenu;
	}

	@Override
	public TextView setTextViewText(int id, String text) {
		TextView textView = findViewCached(id);
		textView.setText(text);
		return textView;
	}

	/**
	 * 获取dataloader对象
	 */
	@Override
	public <T extends BaseApiLoader> T createDataLoader(
			ResultCallback resultHandler, int clientType, Class<T> clazz) {
		// clazz must have a public constructor taking (Context, DataLoader.LoaderListener); if it
		// has none, or if construction throws, the error is logged and null is returned.
		try {
			Class<?> cArg[] = new Class[2];
			cArg[0] = Context.class;
			cArg[1] = DataLoader.LoaderListener.class;

			Constructor<T> constructor = clazz.getConstructor(cArg);
			DataLoader.LoaderListener dataListener = new ResultListener(clientType,
					resultHandler);
			T object = constructor.newInstance(context, dataListener);

			return object;
		} catch (Exception e) {
			Logger.e("BaeActivity", "getData error", e);
		}

		return null;
	}

	public View bindClickAndTouch(int id, View.OnClickListener listener) {
		return setTouchFeedback(findViewWithClick(id, listener));
	}

	/**
	 * clientType is accepted but not kept; only the callback is used.
	 */
	private class ResultListener implements DataLoader.LoaderListener {

		private ResultCallback callback;

		public ResultListener(int clientType, ResultCallback resultCallback) {
			this.callback = resultCallback;
		}

		@Override
		public boolean dataStartLoad(DataLoader loader, RequestInfo task) {
			return false;
		}

		@Override
		public void dataLoadDone(DataLoader loader, RequestInfo task,
				String code, ResponseData result) {
			// The progress dialog is closed before the callback runs, whether the load succeeded
			// or not.
			dismissProgressDialog();
			if (callback != null) {
				// Skips the callback once the activity's fragment manager is destroyed, so no UI
				// work runs after the screen is gone. handleErrorCode runs first so the callback
				// sees the normalised code and loading message.
				if (!getSupportFragmentManager().isDestroyed()) {
					handleErrorCode(code, result);
					callback.onResult(loader, task, code, result, result.getMessage());
				}
			}
		}

		@Override
		public void requestNeedLogin(final DataLoader loader,
				final RequestInfo task, String code) {
			// Login failures do not reach the ResultCallback; the user only gets a toast.
			dismissProgressDialog();
			showLoginError(code);
		}
	}

	@Override
	public TextView createBackButton() {
		TextView btnBack = createTitleButton(R.id.jkjc_title_back,
				R.drawable.jkjc_back_white, R.string.jkjc_back);
		setTouchFeedback(btnBack);
		return btnBack;
	}

	public TextView setTextRes(int id, int stringRes) {
		TextView text = (TextView) findViewCached(id);
		text.setText(context.getResources().getString(stringRes));
		return text;
	}
	@Override
	public TextView createRightButton(int id, int resId, int textId) {
		String title = getResources().getString(textId);
		return createRightTextButton(id, resId, title);
	}

	@Override
	public TextView createRightTextButton(int id, int resId, String title) {
		TextView titleMenu = (TextView) findViewById(R.id.textview2);
		titleMenu.setId(id);
		titleMenu.setText(title);
		titleMenu.setOnClickListener(backClickListener2);
		titleMenu.setVisibility(View.VISIBLE);

		if (resId > 0) {
			Drawable img = context.getResources().getDrawable(resId);
			img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
			titleMenu.setCompoundDrawables(img, null, null, null);
		}
		return titleMenu;
	}

	/**
	 * 设置标题文字
	 */
	@Override
	public TextView setTitleText(String title) {
		// Returns null when the layout has no title view, so callers of setTitle and setTitleRes
		// must allow for that.
		TextView titleTextView = (TextView) findViewById(R.id.title);
		if (titleTextView == null) {
			return null;
		}
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText(title);
		return titleTextView;
	}

	/**
	 * 显示进度对话框，msg为空时隐藏文字
	 */
	@Override
	public Dialog showProgressDialog(String msg) {
		// A new dialog is built only when none is showing; while one is up, repeated calls just
		// change its text.
		if (progressDialog2 == null || !progressDialog2.isShowing()) {
			progressDialog2 = new ProgressDialog(context, R.style.jkjc_ProgressDialogStyle);
			progressDialog2.setCanceledOnTouchOutside(false);
			// Showing is skipped once the activity is being torn down, but the dialog is still
			// built and returned.
			if (!(getSupportFragmentManager().isDestroyed())) {
				progressDialog2.show();
			}
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.jkjc_progres_dialog, null);
			// The custom layout is set after show() so it replaces the layout ProgressDialog
			// installs when it is first shown.
			progressDialog2.setContentView(v);
		}
		TextView textView = (TextView) progressDialog2.findViewById(R.id.textView1);
		textView.setText(msg);
		textView.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
		return progressDialog2;
	}

	@Override
	public void dismissProgressDialog() {
		if (progressDialog2 != null && progressDialog2.isShowing()) {
			progressDialog2.cancel();
			progressDialog2.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next showProgressDialog always
		// builds a fresh one.
		progressDialog2 = null;
	}

	@Override
	public void hideViewById(int id) {
		View v = findViewCached(id);
		if (v == null) {
			return;
		}
		v.setVisibility(View.GONE);
	}

	@Override
	public View showEmptyTip(String msg) {
		return showEmptyView(msg, R.drawable.jkjc_tip, false, null);
	}

	@Override
	public void hideLoadingLayout() {
		GONE(findViewCached(R.id.loadingLayout));
	}

	@Override
	public void showViewById(int id) {
		View v = findViewCached(id);
		if (v == null) {
			return;
		}
		v.setVisibility(View.VISIBLE);
	}

	@Override
	public void showToastRes(int id) {
		showToast(getString(id));
	}

	public void showLoginError(String code) {
		int strId = R.string.jkjc_needLoginTips;
		// Unknown codes keep the default need-login text; 401 picks that same text explicitly.
		if (code.equals("401")) {
			strId = R.string.jkjc_needLoginTips;
		} else if (code.equals("508")) {
			// 会话过期
			strId = R.string.jkjc_loginTimeOut;
		} else if (code.equals("509")) {
			// 其他设备登录
			strId = R.string.jkjc_loginAtOtherDevice;
		}
		showToast(getString(strId));
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.jkjc_push_finish_in, R.anim.jkjc_push_out);
	}

	@Override
	public Dialog showProgressDialogRes(int id) {
		String msg = context.getResources().getString(id);
		return showProgressDialog(msg);
	}

	@Override
	public Resources getResources() {
		// Each call overwrites the resources with a default Configuration, so values such as font
		// scale are held at their defaults whatever the device settings are.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onDestroy() {
		// Drops this activity from the static list and closes any dialog before the window goes
		// away.
		activities.remove(this);
		if (progressDialog2 != null) {
			progressDialog2.dismiss();
			progressDialog2 = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void setTitle(int titleId) {
		setTitleRes(titleId);
		super.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title is shown as an empty string in the custom title bar; the platform title
		// still receives the original value.
		setTitleText(title == null ? "" : title.toString());
		super.setTitle(title);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.jkjc_push_in, R.anim.jkjc_push_activity);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.jkjc_push_in,
				R.anim.jkjc_push_activity);
	}


	@Override
	public void setStatusBarTransparent(){
		// Runs only when ApiUtils.isLolinpop() is true; otherwise the status bar is left as it is.
		if(ApiUtils.isLolinpop()) {
			Window window = getWindow();
			// Transparent status bar
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// Lets the layout extend under the status bar and gives that bar a transparent
			// background, so content shows through it.
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
		}
	}


	// 设置list没有数据时显示
	public void setListEmptyState(PullToRefreshListView pullToRefreshList, BaseListAdapter<?> adapter,
			String msg, String code) {
		// The two network codes show a fixed network tip and leave the adapter's items in place;
		// every other code empties the adapter before the tip is shown.
		if (code.equals("-400")
				|| code.equals("-100")) {
			pullToRefreshList
					.setEmptyView(showEmptyTip("网络错误，\n确认网络无误后下拉刷新"));
			showToast("");
		} else {
			if (code.equals("0")) {
				adapter.clear();
			} else {
				adapter.clear();
				if (ListUtils.isEmpty(msg))
					msg = "";
			}
			pullToRefreshList.setEmptyView(showEmptyTip(msg));
		}
	}



	/**
	 * 显示Toast
	 */
	@Override
	public void showToast(String message) {
		// The toast is reused when the message equals the last one. Example: showToast("A") twice
		// re-shows the first toast, then showToast("B") makes a new one and stores "B".
		if (toast2 != null) {
			if (TextUtils.isEmpty(message)) {
				// Only on this path is an empty or null message turned into "" before it is
				// compared.
				message = "";
			}
			if (message.equals(lastToastMessage)) {
				toast2.show();
				return;
			} else {
				toast2 = Toast.makeText(context, message, Toast.LENGTH_SHORT);
				toast2.setGravity(Gravity.CENTER, 0, 0);
			}
		} else {
			toast2 = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast2.setGravity(Gravity.CENTER, 0, 0);
		}
		lastToastMessage = message;
		toast2.show();
	}

	@Override
	public String getTextString(int id) {
		return ((TextView) findViewCached(id)).getText().toString();
	}


	@Override
	public void loadImage(String url, ImageView imageView,
			boolean isSquare, int defaultResId, View progressBar) {
		// Tagging the view with its url lets the loader match a late response to the view that
		// asked for it.
		imageView.setTag(url);

		// A defaultResId of 0 falls back to the shared placeholder picture.
		defaultResId = defaultResId == 0 ? R.drawable.jkjc_pic : defaultResId;

		// Created on first use and kept for the life of the activity.
		if (imageLoader2 == null) {
			imageLoader2 = ImageLoader.getInstance(this);
		}
		// The screen size is passed as the largest size to decode.
		imageLoader2.displayImage(url, imageView,
				defaultResId, getScreenWidth(context),
				getScreenHeight(context));
	}

	@Override
	public void showErrorEmpty(String msg, RetryListener retryListener) {
		showEmptyView(msg, R.drawable.jkjc_tip, false, retryListener);
	}

	@Override
	public boolean handleErrorCode(final String code, ResponseData result) {
		// -400 and -100 are both rewritten to -400 with an empty loading message, so callers only
		// have to check one code.
		if (code.equals("-400")
				|| code.equals("-100")) {
			// Returns true when the code was recognised and the result changed; for any other code
			// it returns false and leaves result as it is.
			result.setLoadingMsg("");
			result.setCode("-400");
			return true;
		} else if (code.equals("401")) {
			// 未登录
			result.setLoadingMsg("检测到帐号未登录,请登录后重试");
			return true;
		} else if (code.equals("-3")) {
			result.setLoadingMsg("");
			return true;
		} else if (code.equals("-2")) {
			result.setLoadingMsg("");
			return true;
		}
		return false;
	}

	protected void onRefreshFinished(String error, final PullToRefreshListView pullToRefreshList) {
		// After 500 ms the refresh indicator is closed and any non-empty error is shown as a
		// toast.
		pullToRefreshList.postDelayed(new Runnable() {
			@Override
			public void run() {
				pullToRefreshList.onRefreshComplete();
				if (!TextUtils.isEmpty(error)) {
					showToast(error);
				}
			}
		}, 500);
	}

	public void hideViews(View... views) {
		for (View v : views) {
			if (v != null) {
				v.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T extends View> T findViewCached(int id) {
		// Only found views are cached; a missing id is looked up again on every call. The cached
		// view is returned as whatever type the caller asks for, so a wrong type fails with a cast
		// exception at the call site.
		View v = viewCache.get(id);
		if (v != null) {
			return (T) v;
		}

		v = findViewById(id);
		if (v != null) {
			viewCache.put(id, v);
		}

		return (T) v;
	}

}
