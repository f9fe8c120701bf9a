/*
 * Hosts up to three chart child fragments for one period index, which is passed in as the "key1"
 * argument. onActivityCreated reads that index and adds a first chart (key3 0) into a new frame
 * inside the layout's LinearLayout. A later showGraphs call adds two more charts (key3 1 and 2)
 * that carry the record list, end date and day count. The populated flag lets showGraphs do this
 * only once until refresh clears it, and refresh redraws only the first chart.
 */
package com.selverio.healthy.view.index.detect.chart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aijk.jkjc.R;
import com.selverio.healthy.bean.GraphListMergeBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.index.detect.category.GraphChartFragment;

import java.util.ArrayList;
import java.util.Date;

public class BodyFatGraphListFragment extends BaseFragment2 {

    /**
     * Period index read from the "key1" argument and handed on to each child chart.
     */
    int position;
    /**
     * The chart added by addSingleGraph; refresh calls into it, so it must run after
     * onActivityCreated.
     */
    GraphChartFragment graphFragment;
    /**
     * Set by showGraphs so the two extra charts are added once; refresh resets it.
     */
    boolean populated;


    /**
     * Storing the index in the arguments Bundle lets the framework restore it when it recreates
     * the fragment.
     */
    public static BodyFatGraphListFragment newInstance(int position) {
        BodyFatGraphListFragment fragment = new BodyFatGraphListFragment();
        Bundle args = new Bundle();
        args.putInt("key1", position);
        fragment.setArguments(args);
        return fragment;
    }

    private void addSingleGraph() {
        LinearLayout parent = (LinearLayout) findView(R.id.sugar_graph_list_parent);
        Bundle args = new Bundle();
        args.putInt("key1", position);
        args.putInt("key3", 0);
        graphFragment = new GraphChartFragment();
        graphFragment.setArguments(args);

        // The frame gets a fixed id so the child transaction can target it; -1 and -2 are
        // MATCH_PARENT width and WRAP_CONTENT height.
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setId(R.id.jkjc_sugar_0);
        parent.addView(frameLayout, -1, -2);

        // commitAllowingStateLoss lets the add run even after the host has saved its state, at the
        // cost of losing it on restore.
        getChildFragmentManager().beginTransaction().add(R.id.jkjc_sugar_0, graphFragment,
                "GraphFragment" + 0).commitAllowingStateLoss();
    }

    /**
     * The position parameter shadows the field, so the charts get the caller's index rather than
     * the one from the arguments.
     */
    public void showGraphs(ArrayList<MonitorDataBean> monitorDataBeanList, Date date, int dayCount, int position) {
        if (populated) {
            return;
        }
        populated = true;
        LinearLayout parent = (LinearLayout) findView(R.id.sugar_graph_list_parent);
        // Ids and key3 values pair by index: i = 0 puts key3 1 into jkjc_sugar_1 with tag
        // "GraphFragment1", and i = 1 gives key3 2, jkjc_sugar_2 and "GraphFragment2".
        int[] frameLayoutIds = new int[]{R.id.jkjc_sugar_1, R.id.jkjc_sugar_2};
        int[] position3s = new int[]{1, 2};
        for (int i = 0; i < position3s.length; i++) {
            GraphListMergeBean graphListMergeBean = new GraphListMergeBean();
            graphListMergeBean.dataBeans = monitorDataBeanList;
            graphListMergeBean.dayCount = dayCount;
            graphListMergeBean.endDate = date;

            Bundle args = new Bundle();
            args.putInt("key1", position);
            args.putSerializable("key2", graphListMergeBean);
            args.putInt("key3", position3s[i]);
            // This local shadows the field, so refresh reaches only the first chart and not these
            // two.
            GraphChartFragment graphFragment = new GraphChartFragment();
            graphFragment.setArguments(args);

            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setId(frameLayoutIds[i]);
            parent.addView(frameLayout, -1, -2);

            getChildFragmentManager().beginTransaction().add(frameLayoutIds[i], graphFragment,
                    "GraphFragment" + (i + 1)).commitAllowingStateLoss();
        }
        hideLoading();
    }

    public void refresh() {
        // Returns quietly when the fragment is not attached.
        if (!isAdded()) {
            return;
        }
        populated = false;
        graphFragment.refreshChart();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        position = getArguments().getInt("key1");
        // The title is just the period index as text, such as "1".
        setTitle("" + position);
        initViews();

        // rootView already exists here because onCreateView runs before onActivityCreated.
        addSingleGraph();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the container attaches the returned view itself.
        rootView = inflater.inflate(R.layout.jkjc_fragment_body_fat_graph_list,
                container, false);
        return rootView;
    }

}
