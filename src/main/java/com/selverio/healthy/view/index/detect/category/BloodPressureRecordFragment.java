/*
 * Shows blood pressure figures for a day, week or month span. Three tab views swap three
 * GraphChartFragment children, created with "key1" 0, 1 and 2, inside record_container, while a
 * GeneralListFragment fills record_list_container. showRecord draws the normal, error and
 * percentage rings and their labels, and stores the figures in dataCache under the time type.
 * onClick can then redraw a tab from that cache instead of reloading its chart. A broadcast with
 * action "bloodpressurelist" makes all three charts refresh; its receiver is registered in
 * onActivityCreated and removed in onDestroy. Tab listeners are bound before initFragments,
 * because initFragments ends by clicking the day tab.
 */
package com.selverio.healthy.view.index.detect.category;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aijk.jkjc.R;
import com.selverio.basics.widget.material.MaterialTextView;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.widget.Ring.RingColor;

public class BloodPressureRecordFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Created in initFragments, so it is null before onActivityCreated has run; the same holds for
     * weekFragment and monthFragment.
     */
    private GraphChartFragment dayFragment;


    private GraphChartFragment weekFragment;
    private GraphChartFragment monthFragment;
    /**
     * The child now in record_container. It is null until the first tab click, which lets
     * switchFragment add the first chart without hiding anything.
     */
    public BaseFragment2 currentFragment;
    /**
     * Keyed by time type (0 day, 1 week, 2 month). Each value holds the normal count, error count
     * and percentage in that order, as onClick reads them back.
     */
    SparseArray<Integer[]> dataCache = new SparseArray<>();


    @Override
    public String getFragmentTag() {
        return "FragmentBPRecord";
    }

    /**
     * Held so that onDestroy unregisters the same receiver instance.
     */
    BroadcastReceiver refreshReceiver;

    public void showRecord(int timeType, int normalCount, int errorCount, int present, boolean isRefresh) {
        // Figures are cached before any drawing, so even the zero placeholder that onClick passes
        // in lands here.
        dataCache.put(timeType, new Integer[]{normalCount, errorCount, present});

        hideLoading();
        RingColor ringColor = (RingColor) findView(R.id.record_normal);
        ringColor.setProgressColor(Color.parseColor("#54AEF2"));
        // The normal and error rings get a max equal to their own count, so progress always equals
        // max. Only the percentage ring uses a fixed scale of 100; for example, present 40 fills
        // 40 of 100.
        ringColor.setMax(normalCount);
        ringColor.setProgress(normalCount, false);

        ringColor = (RingColor) findView(R.id.record_error);
        ringColor.setProgressColor(Color.parseColor("#FF8F52"));
        ringColor.setMax(errorCount);
        ringColor.setProgress(errorCount, false);

        ringColor = (RingColor) findView(R.id.record_present);
        ringColor.setProgressColor(Color.parseColor("#30CF64"));
        ringColor.setMax(100);
        ringColor.setProgress(present, false);


        setText(R.id.record_normal_num, normalCount + "");
        setText(R.id.record_error_num, errorCount + "");
        setText(R.id.record_present_num, present + "");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.graph_day) {
            selectTab(view.getId());
            switchFragment(currentFragment, dayFragment, R.id.record_container);

            Integer[] stats = dataCache.get(0);
            // Cached figures are drawn and the method returns before showLoading. Otherwise zeros
            // are drawn and the chart reloaded (only while resumed), and the loading indicator is
            // shown.
            if (stats != null) {
                showRecord(0, stats[0], stats[1], stats[2], false);
                return;
            } else if (isResumed()) {
                showRecord(0, 0, 0, 0, false);
                // showRecord just cached the zero placeholder under this key. Removing it keeps
                // the next click on this tab reloading instead of reusing zeros; the week and
                // month branches do the same.
                dataCache.remove(0);
                dayFragment.refreshChart();
            }
        } else if (view.getId() == R.id.graph_week) {
            selectTab(view.getId());
            switchFragment(currentFragment, weekFragment, R.id.record_container);
            Integer[] stats = dataCache.get(1);
            if (stats != null) {
                showRecord(1, stats[0], stats[1], stats[2], false);
                return;
            } else if (isResumed()) {
                showRecord(1, 0, 0, 0, false);
                dataCache.remove(1);
                weekFragment.refreshChart();
            }
        } else if (view.getId() == R.id.graph_month) {
            selectTab(view.getId());
            switchFragment(currentFragment, monthFragment, R.id.record_container);
            Integer[] stats = dataCache.get(2);
            if (stats != null) {
                showRecord(2, stats[0], stats[1], stats[2], false);
                return;
            } else if (isResumed()) {
                showRecord(2, 0, 0, 0, false);
                dataCache.remove(2);
                monthFragment.refreshChart();
            }
        } else {
            // Clicks from any other view neither switch charts nor show loading.
            return;
        }

        // Reached only when the chosen tab had nothing cached. The indicator stays until the next
        // showRecord calls hideLoading.
        showLoading("");
    }

    /**
     * Returns false without a transaction when the target's tag equals the current child's.
     * Otherwise it makes the target current, hides lastFragment, shows or adds the target, and
     * commits. onClick passes currentFragment as lastFragment before this method reassigns it, so
     * the old chart is the one hidden.
     */
    public boolean switchFragment(BaseFragment2 lastFragment, BaseFragment2 targetFragment, int containerId) {
        if (currentFragment != null && currentFragment.getFragmentTag().equals(targetFragment.getFragmentTag())) {
            return false;
        }
        currentFragment = targetFragment;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        String fragmentTag = targetFragment.getFragmentTag();

        if (lastFragment != null) transaction.hide(lastFragment);// 隐藏当前的fragment

        // A chart is added once under its own tag and only shown after that, so its state survives
        // tab changes.
        if (targetFragment.isAdded()) {
            transaction.show(targetFragment);// 显示需要显示的fragment
        } else {
            transaction.add(containerId, targetFragment, fragmentTag);
        }
        transaction.commit();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_bp_record, container, false);
        return rootView;
    }

    /**
     * Exactly one of the three tabs ends up selected.
     */
    private void selectTab(int selectedId) {
        int[] ids = {R.id.graph_day, R.id.graph_week, R.id.graph_month};
        for (int id : ids) {
            findView(id).setSelected(selectedId == id);
        }
    }

    private void bindTabClicks() {
        findView(R.id.graph_day).setOnClickListener(this);
        findView(R.id.graph_week).setOnClickListener(this);
        findView(R.id.graph_month).setOnClickListener(this);
    }

    private void initFragments() {

        // Each chart gets its own Bundle. The "key1" values match the time types that onClick uses
        // as dataCache keys.
        Bundle args = new Bundle();
        args.putInt("key1", 0);
        dayFragment = new GraphChartFragment();
        dayFragment.setArguments(args);

        args = new Bundle();
        args.putInt("key1", 1);
        weekFragment = new GraphChartFragment();
        weekFragment.setArguments(args);


        args = new Bundle();
        args.putInt("key1", 2);
        monthFragment = new GraphChartFragment();
        monthFragment.setArguments(args);

        // The list fragment sits in a separate container that tab switching never touches.
        getChildFragmentManager().beginTransaction().add(R.id.record_list_container, new GeneralListFragment())
                .commit();

        ((MaterialTextView) findView(R.id.graph_day)).performClickAfterAnimation();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindTabClicks();

        initFragments();

        // The receiver refreshes every chart, shown or hidden, and leaves dataCache entries in
        // place.
        getActivity().registerReceiver(refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                //收到通知后
                dayFragment.refreshChart();
                weekFragment.refreshChart();
                monthFragment.refreshChart();

            }
        }, new IntentFilter("bloodpressurelist"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getActivity().unregisterReceiver(refreshReceiver);
    }
}
