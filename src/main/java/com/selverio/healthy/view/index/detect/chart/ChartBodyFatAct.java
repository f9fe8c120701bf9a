/*
 * Body-fat version of the blood pressure screen, with three period tabs. For records of type 7,
 * prepareData builds a three-line summary (fat, BMI, BMR) and a status label from the BMI, shows
 * it in the chart area, and stores both on the record with a spoken variant. initLayout creates
 * the day, week and month list fragments. onClick swaps between them in R.id.container, and
 * onRecordsChanged refreshes all three.
 */
package com.selverio.healthy.view.index.detect.chart;

import android.text.TextUtils;
import android.view.View;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.DateUtils;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;

public class ChartBodyFatAct extends BloodPressureActivity {

    /**
     * Index 0, 1 and 2 are passed to these fragments, which use them as their period and title.
     */
    private BodyFatGraphListFragment dayFragment;
    private BodyFatGraphListFragment weekFragment;
    private BodyFatGraphListFragment monthFragment;

    @Override
    protected MonitorDataBean prepareData(MonitorDataBean monitorDataBean) {
        // 7 is the body fat detection type
        if (detectType == 7) {
            // Reformats the stored timestamp, dropping the seconds.
            String timeStr = DateUtils.convertDateFormat(monitorDataBean.date, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm");
            String state = StandardValueUtils.getBMIStatus(context, monitorDataBean.BMI);

            // A missing fat, BMI or BMR value is shown as "0"; the lines are joined with newlines,
            // with a percent sign after fat and kcal after BMR.
            String data = "脂肪含量：" + (TextUtils.isEmpty(monitorDataBean.fat) ? "0" : monitorDataBean.fat) + "%"
                    + "\n" + "体质指数：" + (TextUtils.isEmpty(monitorDataBean.BMI) ? "0" : monitorDataBean.BMI)
                    + "\n" + "基础代谢：" + (TextUtils.isEmpty(monitorDataBean.BMR) ? "0" : monitorDataBean.BMR) + " kcal";

            // Any status other than "normal" or "high" becomes the low label.
            state = state.equals("normal") ? "正常" : (state.equals("high") ? "偏高" : "偏低");

            // Shrinks the count view's height to 2 pixels, since this screen has no count to show.
            findViewCached(R.id.chart_count).getLayoutParams().height = 2;
            showChart(timeStr, state, "", data);

            monitorDataBean.state = state;
            // The spoken text swaps the "kcal" unit for its spoken word and adds the status after
            // a comma.
            monitorDataBean.speekContent = data.replace("kcal", "卡路里") + "," + state;
        }
        return monitorDataBean;
    }

    @Override
    protected void onRecordsChanged() {
        // Each refresh returns early if its fragment is not attached.
        dayFragment.refresh();
        weekFragment.refresh();
        monthFragment.refresh();
    }

    @Override
    protected void initLayout() {
        dayFragment = BodyFatGraphListFragment.newInstance(0);
        weekFragment = BodyFatGraphListFragment.newInstance(1);
        monthFragment = BodyFatGraphListFragment.newInstance(2);

        super.initLayout();
        setTitle("体脂");
        // Hides the manual entry and height views, which the base screen shows.
        GONE(findViewCached(R.id.chart_write));
        GONE(findViewCached(R.id.height));
    }


    @Override
    public void onClick(View v) {
        BaseFragment2 toFragment;
        // Each tab button marks itself selected and picks the matching period fragment.
        if (v.getId() == R.id.graph_day) {
            selectTab(v.getId());
            toFragment = dayFragment;
        } else if (v.getId() == R.id.graph_week) {
            selectTab(v.getId());
            toFragment = weekFragment;

        } else if (v.getId() == R.id.graph_month) {
            selectTab(v.getId());
            toFragment = monthFragment;
        } else {
            // Any other view id is handled by the base screen, with no fragment switch.
            super.onClick(v);
            return;
        }

        // Replaces whatever fragment is showing in R.id.container with the chosen one.
        switchFragment(currentFragment, toFragment, R.id.container);
    }
}
