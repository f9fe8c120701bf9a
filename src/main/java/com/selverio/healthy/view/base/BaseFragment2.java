/*
 * Base fragment whose view helpers all go through findView, which looks ids up under rootView and
 * caches hits until the view is destroyed. Subclasses assign rootView; until then lookups give
 * null and the text, show and hide helpers do nothing. The loading dialog and touch feedback are
 * delegated to the host activity when it is a BaseActivity3. createDataLoader builds an API loader
 * by reflection whose results reach the callback only while the fragment is added.
 */
package com.selverio.healthy.view.base;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.Logger;
import com.selverio.healthy.api.BaseApiLoader;

import java.lang.reflect.Constructor;

/**
 * 健康监测各页面片段的基类：查找（缓存）视图、设置文字、显隐、加载提示、空数据提示、建数据加载器
 */
public class BaseFragment2 extends Fragment {

	public View rootView;
	public Context context;
	private final SparseArray<View> viewCache = new SparseArray<View>();
	private Dialog loadingDialog;
	private boolean clickEnabled = true;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached views belong to the hierarchy being destroyed; without clearing, a recreated
		// view would be served stale ones. Hiding the dialog here keeps it from outliving the
		// view.
		viewCache.clear();
		hideLoading();
	}

	/**
	 * One tag per instance: the period tabs switch between fragments of one class by their tags
	 */
	public String getFragmentTag() {
		return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		View view = viewCache.get(id);
		if (view == null && rootView != null) {
			view = rootView.findViewById(id);
			// Only hits are cached, so an id missing now is looked up again next time.
			if (view != null) {
				viewCache.put(id, view);
			}
		}
		// Unchecked cast: asking for the wrong view type fails with ClassCastException at the
		// caller's assignment, not here.
		return (T) view;
	}

	public <T extends View> T findViewCached(int id) {
		return findView(id);
	}

	public <T extends View> T findViewWithClick(int id, View.OnClickListener listener) {
		T view = findView(id);
		if (view != null && listener != null) {
			view.setOnClickListener(listener);
		}
		return view;
	}

	public TextView setText(int id, String text) {
		TextView view = findView(id);
		if (view != null) {
			view.setText(text);
		}
		return view;
	}

	public TextView setTextViewText(int id, String text) {
		return setText(id, text);
	}

	/**
	 * 片段布局里的标题（R.id.title）
	 */
	public TextView setTitleText(String title) {
		return setText(R.id.title, title);
	}

	public TextView setTitle(String title) {
		return setTitleText(title);
	}

	public void showView(int id) {
		View view = findView(id);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
	}

	public void hideView(int id) {
		hideView(findView(id));
	}

	public void hideView(View view) {
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void showViewById(int id) {
		showView(id);
	}

	public void hideViewById(int id) {
		hideView(id);
	}

	/**
	 * 子类按需重画
	 */
	public void initViews() {
	}

	public void refreshLayout() {
		if (rootView != null) {
			rootView.requestLayout();
		}
	}

	public void showLoading(String msg) {
		// A dialog that is still showing is reused, so repeated calls do not stack dialogs; an
		// empty msg falls back to the default text.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			loadingDialog = showProgressDialog(TextUtils.isEmpty(msg) ? "加载中..." : msg);
		}
	}

	public void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	public Dialog showProgressDialog(String msg) {
		if (getActivity() instanceof BaseActivity3) {
			return ((BaseActivity3) getActivity()).showProgressDialog(msg);
		}
		// With any other host activity no dialog exists, so showLoading leaves loadingDialog null
		// and hideLoading has nothing to dismiss.
		return null;
	}

	/**
	 * 空数据提示（R.layout.jkjc_layout_list_empty_view），由调用方放进界面
	 */
	public View showEmptyView(String msg, int icon, boolean showProgress, final BaseActivity2.RetryListener listener) {
		// Inflated without a parent, so the view comes back unattached and the XML root's layout
		// params are not applied.
		View empty = LayoutInflater.from(context).inflate(R.layout.jkjc_layout_list_empty_view, null);
		TextView toast = (TextView) empty.findViewById(R.id.toast);
		// An empty msg keeps the layout's own text; a positive icon id is drawn above the text.
		if (!TextUtils.isEmpty(msg)) {
			toast.setText(msg);
		}
		if (icon > 0) {
			toast.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		}
		empty.findViewById(R.id.loadProgressBar).setVisibility(showProgress ? View.VISIBLE : View.GONE);
		View retry = empty.findViewById(R.id.reLoad);
		if (listener != null) {
			retry.setVisibility(View.VISIBLE);
			retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onRetry();
				}
			});
		} else {
			retry.setVisibility(View.GONE);
		}
		return empty;
	}

	public View createEmptyView(String msg) {
		return showEmptyView(msg, 0, false, null);
	}

	/**
	 * 1 秒内只放过第一次点击
	 */
	public boolean debounceClick(View view) {
		// clickEnabled is shared by the whole fragment, so a click on one view also blocks clicks
		// on other views for that second. The flag is reset by a runnable posted on the clicked
		// view.
		if (clickEnabled) {
			clickEnabled = false;
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					clickEnabled = true;
				}
			}, 1000);
			return true;
		}
		return false;
	}

	public View setTouchFeedback(View view) {
		if (getActivity() instanceof BaseActivity3) {
			return ((BaseActivity3) getActivity()).setTouchFeedback(view);
		}
		return view;
	}

	public <T extends BaseApiLoader> T createDataLoader(final BaseActivity2.ResultCallback callback, int clientType,
			Class<T> clazz) {
		DataLoader.LoaderListener listener = new DataLoader.LoaderListener() {
			@Override
			public boolean dataStartLoad(DataLoader caller, RequestInfo requestInfo) {
				return false;
			}

			@Override
			public void dataLoadDone(DataLoader caller, RequestInfo requestInfo, String code, ResponseData data) {
				// Results that arrive after the fragment is detached are dropped, so the callback
				// never runs on a fragment that is not added.
				if (callback != null && isAdded()) {
					callback.onResult(caller, requestInfo, code, data, data.getMessage());
				}
			}

			@Override
			public void requestNeedLogin(DataLoader caller, RequestInfo requestInfo, String code) {
			}
		};
		try {
			// clazz needs a public constructor taking (Context, LoaderListener), and context is
			// null before onAttach. Any reflection failure is logged and null is returned, so
			// callers must check the result.
			Constructor<T> constructor = clazz.getConstructor(Context.class, DataLoader.LoaderListener.class);
			return constructor.newInstance(context, listener);
		} catch (Exception e) {
			Logger.e("BaseFragment2", "createDataLoader", e);
		}
		return null;
	}
}
