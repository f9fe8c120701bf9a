package com.dallavan.baselib.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dallavan.baselib.activity.base.BaseLoadingActivity;
import com.dallavan.baselib.view.loading.LoadingHelper;

/**
 * Fragment base: keeps the host activity as context and activity, the inflated rootView and the
 * list's loadingHelper; the loading dialog is the host activity's.
 */
public abstract class BaseFragment extends Fragment {

    protected View rootView;
    protected LoadingHelper loadingHelper;
    protected Context context;
    protected Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        this.context = activity;
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String msg) {
        if (activity instanceof BaseLoadingActivity) {
            ((BaseLoadingActivity) activity).showLoadingMessage(msg);
        }
    }

    public void dismissLoading() {
        if (activity instanceof BaseLoadingActivity) {
            ((BaseLoadingActivity) activity).dismissLoading();
        }
    }
}
