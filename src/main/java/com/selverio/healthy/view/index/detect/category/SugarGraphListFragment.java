/*
 * Holds a vertical list of blood-sugar GraphChartFragment children for one period, which
 * newInstance stores under "key1". onActivityCreated reads the period, sets the title and adds one
 * summary chart whose title depends on the period. showGraphs, accepted once per instance, groups
 * records by their title and adds one extra chart per group. Each chart sits in a new FrameLayout
 * with its own id, and its arguments carry "key1" plus a GraphListMergeBean under "key2".
 */
package com.selverio.healthy.view.index.detect.category;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.Logger;
import com.selverio.healthy.bean.GraphListMergeBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.view.base.BaseFragment2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SugarGraphListFragment extends BaseFragment2 {
    /**
     * Set by the first showGraphs call; later calls return at once, so the per-title charts are
     * never added twice.
     */
    boolean loaded;
    int periodType;

    public static SugarGraphListFragment newInstance(int periodType) {
        SugarGraphListFragment fragment = new SugarGraphListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key1", periodType);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Grouping takes two passes. The distinct titles are collected first, then the full list is
     * filtered once per title, so the work grows with titles times records. HashMap iteration
     * order sets the order of the charts, so it need not follow the order of beanList. An empty
     * list adds no charts but still calls refreshLayout.
     */
    public void showGraphs(List<MonitorDataBean> beanList, Date date, final int dayCount, int dataType) {
        if (loaded) {
            return;
        }
        loaded = true;
        Set<String> titleSet = new HashSet<>();
        for (MonitorDataBean bean : beanList) {
            Logger.log("类型=" + bean.title);
            titleSet.add(bean.title);
        }

        Map<String, List<MonitorDataBean>> titleBeanMap = new HashMap<>();
        for (String s : titleSet) {
            ArrayList<MonitorDataBean> oneTypeList = new ArrayList<>();
            for (MonitorDataBean monitorDataBean : beanList) {
                if (TextUtils.equals(s, monitorDataBean.title)) {
                    oneTypeList.add(monitorDataBean);
                }
            }
            titleBeanMap.put(s, oneTypeList);
        }


        LinearLayout listParent = (LinearLayout) findView(R.id.sugar_graph_list_parent);

        int[] graphLists = new int[]{
                R.id.jkjc_sugar_1,
                R.id.jkjc_sugar_2,
                R.id.jkjc_sugar_3,
                R.id.jkjc_sugar_4,
                R.id.jkjc_sugar_5,
                R.id.jkjc_sugar_6,
                R.id.jkjc_sugar_7,
                R.id.jkjc_sugar_8};

        int index = 0;
        for (Map.Entry<String, List<MonitorDataBean>> entry : titleBeanMap.entrySet()) {
            GraphListMergeBean mergeBean = new GraphListMergeBean();
            // The cast holds because each value put into the map above is an ArrayList.
            mergeBean.dataBeans = (ArrayList<MonitorDataBean>) entry.getValue();
            mergeBean.dayCount = dayCount;
            mergeBean.endDate = date;
            // The substring 血糖 is dropped from each group title before it is shown as the chart
            // title.
            mergeBean.title = entry.getKey().replace("血糖", "");

            Bundle bundle = new Bundle();
            bundle.putInt("key1", dataType);
            bundle.putSerializable("key2", mergeBean);

            GraphChartFragment fragment = new GraphChartFragment();
            fragment.setArguments(bundle);

            FrameLayout mainContent = new FrameLayout(context);
            mainContent.setId(graphLists[index]);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height set by the chart.
            listParent.addView(mainContent, -1, -2);
            // graphLists[index++] is evaluated before the tag is built, so the first group goes
            // into jkjc_sugar_1 with tag "GraphFragment1", the second into jkjc_sugar_2 with
            // "GraphFragment2", and so on. State loss is allowed so the add is still committed
            // after state has been saved.
            getChildFragmentManager().beginTransaction().add(graphLists[index++], fragment, "GraphFragment" + index).commitAllowingStateLoss();
        }
        refreshLayout();
    }

    private void addSingleGraph() {
        LinearLayout listParent = (LinearLayout) findView(R.id.sugar_graph_list_parent);

        Bundle bundle = new Bundle();
        // The period goes out under "key1", which GraphChartFragment reads as its dataType.
        bundle.putInt("key1", periodType);
        GraphListMergeBean mergeBean = new GraphListMergeBean();
        // A period other than 0, 1 or 2 leaves the title null.
        switch (periodType) {
            case 0:
                mergeBean.title = "全天";
                break;
            case 1:
                mergeBean.title = "全周";
                break;
            case 2:

                mergeBean.title = "全月";
                break;
        }
        bundle.putSerializable("key2", mergeBean);

        GraphChartFragment fragment = new GraphChartFragment();
        fragment.setArguments(bundle);

        FrameLayout mainContent = new FrameLayout(context);
        // Slot 0 and tag "GraphFragment0" stay apart from the per-title charts, which start at
        // slot and tag 1.
        mainContent.setId(R.id.jkjc_sugar_0);
        listParent.addView(mainContent, -1, -2);
        getChildFragmentManager().beginTransaction().add(R.id.jkjc_sugar_0, fragment, "GraphFragment0").commitAllowingStateLoss();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        periodType = getArguments().getInt("key1");
        setTitleText(periodType + "");
        initViews();
        addSingleGraph();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_sugar_graph_list, container, false);
        return rootView;
    }
}
