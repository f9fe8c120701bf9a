/*
 * Hosts three period tabs (day, week and month) that swap SugarGraphListFragment children, built
 * with period 0, 1 and 2, inside record_container. The first time the page becomes visible to the
 * user, a clicking animation fires on the day button. That click runs onClick, which marks the tab
 * selected and calls switchFragment. switchFragment hides the current child and shows or adds the
 * target, so each child is added once and afterwards only hidden or shown.
 */
package com.selverio.healthy.view.index.detect.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aijk.jkjc.R;
import com.selverio.basics.widget.material.MaterialTextView;
import com.selverio.healthy.view.base.BaseFragment2;

public class GraphPeriodFragment extends BaseFragment2 implements View.OnClickListener {

    /**
     * The child currently shown; switchFragment compares against it and replaces it.
     */
    public BaseFragment2 currentFragment;

    SugarGraphListFragment dayFragment, weekFragment, monthFragment;

    /**
     * Keeps the automatic day click to the first visible moment, since the visibility hint can be
     * delivered many times.
     */
    boolean loaded;


    /**
     * Marks only the button whose id matches selectedId as selected and clears the other two.
     */
    private void initViews(int selectedId) {
        int[] views = {R.id.graph_day, R.id.graph_week, R.id.graph_month};
        for (int id : views) {
            findView(id).setSelected(id == selectedId);
        }
    }

    private void initListeners() {
        findView(R.id.graph_day).setOnClickListener(this);
        findView(R.id.graph_week).setOnClickListener(this);
        findView(R.id.graph_month).setOnClickListener(this);
    }

    /**
     * Children are built here, after the listeners are set, so a tap arriving before this would
     * pass null targets to switchFragment.
     */
    private void initDatas() {
        dayFragment = SugarGraphListFragment.newInstance(0);
        weekFragment = SugarGraphListFragment.newInstance(1);
        monthFragment = SugarGraphListFragment.newInstance(2);
    }


    /**
     * Returns false without a transaction when the target has the same tag as the current child.
     * Otherwise the target becomes current, the previous child is hidden, and the target is shown
     * if already added or added under its own tag. The commit is asynchronous, so the swap appears
     * on a later frame.
     */
    public boolean switchFragment(BaseFragment2 from, BaseFragment2 to, int containerId) {
        if (currentFragment != null && currentFragment.getFragmentTag().equals(to.getFragmentTag())) {
            return false;
        }
        currentFragment = to;

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        String fromFragTag = to.getFragmentTag();
        if (from != null) {
            transaction.hide(from);
        }
        if (to.isAdded()) {
            transaction.show(to);
        } else {
            transaction.add(containerId, to, fromFragTag);
        }
        transaction.commit();
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();
        initDatas();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.graph_day) {
            initViews(v.getId());
            switchFragment(currentFragment, dayFragment, R.id.record_container);
        } else if (id == R.id.graph_week) {
            initViews(v.getId());
            switchFragment(currentFragment, weekFragment, R.id.record_container);
        } else if (id == R.id.graph_month) {
            initViews(v.getId());
            switchFragment(currentFragment, monthFragment, R.id.record_container);
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_sugar_graph, container, false);
        return rootView;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is set before the click so a second hint during the animation cannot queue
        // another click.
        if (isVisibleToUser && !loaded) {
            loaded = true;
            ((MaterialTextView) findView(R.id.graph_day)).performClickAfterAnimation();
        }
    }

}
