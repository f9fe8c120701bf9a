/*
 * Builds one line-chart block whose layout and target-range caption depend on chartType, plus an
 * optional news list under it. onCreateView reads dataType from the "key1" argument. onViewCreated
 * then takes chartType from the host activity, builds the presenter with it and calls
 * refreshChart, so chartType must be set before either step. refreshChart resets the block for
 * chartType, fills the caption from StandardValueUtils and passes dataType to the presenter.
 * Nested copies under SugarGraphListFragment also read a GraphListMergeBean from the "key2"
 * argument for their title.
 */
package com.selverio.healthy.view.index.detect.category;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.ListUtils;
import com.selverio.basics.util.DensityUtils;
import com.selverio.healthy.AijkApi2;
import com.selverio.healthy.bean.ExtraItemBean;
import com.selverio.healthy.bean.GraphListMergeBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.healthy.view.index.detect.BloodListActivity;
import com.selverio.healthy.view.index.detect.BloodPressureActivity;
import com.selverio.healthy.view.index.detect.chart.BodyFatGraphListFragment;
import com.selverio.healthy.widget.chart.view.LineChartView;

import java.util.ArrayList;

public class GraphChartFragment extends BaseFragment2 {
    /**
     * Created in onViewCreated from this fragment and chartType; refreshChart uses it, so that
     * method depends on onViewCreated having run first.
     */
    ViewHelper presenter;
    LineChartView chartView;
    /**
     * Chooses which branch of initChartViews and of loadNewsItems runs; values 0, 1, 2, 4, 5, 7
     * and 8 have their own layout branch.
     */
    private int chartType;
    /**
     * Read from the "key1" argument in onCreateView and passed to the presenter on every refresh;
     * stays 0 when there are no arguments.
     */
    public int dataType;
    private TextView valueText;

    @Override
    public String getFragmentTag() {
        return super.getFragmentTag();
    }

    /**
     * Returns quietly when the fragment is not attached, so it can be called again at any time
     * without touching a detached view tree.
     */
    public void refreshChart() {
        if (!isAdded()) {
            return;
        }

        initChartViews();
        presenter.callMethod(dataType, null);
    }

    /**
     * Hides the chart and flag row with INVISIBLE, which keeps their space in the layout. It shows
     * the section for chartType and hides the others, then writes the target-range caption.
     * Unlisted types change no section, and type 7 or any unlisted type also leaves the caption
     * text as it was.
     */
    private void initChartViews() {
        chartView = (LineChartView) findView(R.id.chart);
        chartView.setVisibility(View.INVISIBLE);
        findView(R.id.flags_layout).setVisibility(View.INVISIBLE);
        if (chartType == 0) {
            showView(R.id.rl_pressure);
            // Inside a BloodPressureRecordFragment the pressure description row is dropped while
            // the pressure block stays.
            if (getParentFragment() instanceof BloodPressureRecordFragment) {
                hideView(R.id.rl_pressure_desc);
            }
            // Colour 0 is fully transparent ARGB, so the block shows the background behind it.
            findView(R.id.rl_pressure).setBackgroundColor(0);
            hideView(R.id.chart_tiwen);
            hideView(R.id.chart_xueyang);
            hideView(R.id.chart_tizhong);
            hideView(R.id.graph_state_view);
            hideView(R.id.rl_sugar);
            if (getActivity() instanceof BloodListActivity) {
                hideView(R.id.graph_news_container);
            }
        } else if (chartType == 1) {
            showView(R.id.chart_xueyang);
            hideView(R.id.rl_pressure);
            hideView(R.id.chart_tiwen);
            hideView(R.id.chart_tizhong);
            hideView(R.id.jkjc_upper);
            hideView(R.id.rl_sugar);
            hideView(R.id.graph_news_container);
            ((RelativeLayout.LayoutParams) findView(R.id.graph_state_view).getLayoutParams()).topMargin = 0;
        } else if (chartType == 2) {
            showView(R.id.chart_tiwen);
            hideView(R.id.rl_pressure);
            hideView(R.id.chart_xueyang);
            hideView(R.id.chart_tizhong);
            hideView(R.id.rl_sugar);
            hideView(R.id.graph_news_container);
            ((RelativeLayout.LayoutParams) findView(R.id.graph_state_view).getLayoutParams()).topMargin = 0;
            setTextViewText(R.id.chart_tiwen, "正常");
        } else if (chartType == 4) {
            showView(R.id.chart_tizhong);
            hideView(R.id.chart_tiwen);
            hideView(R.id.rl_pressure);
            hideView(R.id.chart_xueyang);
            hideView(R.id.rl_sugar);
            hideView(R.id.graph_news_container);
            ((RelativeLayout.LayoutParams) findView(R.id.graph_state_view).getLayoutParams()).topMargin = 0;
            setTextViewText(R.id.chart_tizhong, "正常");
        } else if (chartType == 5) {
            showView(R.id.rl_sugar);
            findView(R.id.rl_sugar).setBackgroundColor(0);
            hideView(R.id.chart_tiwen);
            hideView(R.id.rl_pressure);
            hideView(R.id.chart_xueyang);
            hideView(R.id.graph_state_view);
            // Only copies nested in SugarGraphListFragment carry a "key2" bean; a null bean falls
            // back to the all-day title.
            if (getParentFragment() instanceof SugarGraphListFragment) {
                GraphListMergeBean mergeBean = (GraphListMergeBean) getArguments().getSerializable("key2");
                setTextViewText(R.id.sugar_title, mergeBean == null ? "全天" : mergeBean.title);
            }
        } else if (chartType == 7) {
            showView(R.id.rl_sugar);
            findView(R.id.rl_sugar).setBackgroundColor(0);
            hideView(R.id.rl_pressure);
            hideView(R.id.flags_layout);
            hideView(R.id.sugar_unit);
            if (getParentFragment() instanceof BodyFatGraphListFragment) {
                // "key3" defaults to 0 when absent. A value outside 0 to 2 sets no title and keeps
                // both reference lines.
                int bodyFatType = getArguments().getInt("key3", 0);
                switch (bodyFatType) {
                    case 0:
                        setTextViewText(R.id.sugar_title, "脂肪含量%");
                        break;
                    case 1:
                        setTextViewText(R.id.sugar_title, "体质指数");
                        break;
                    case 2:
                        setTextViewText(R.id.sugar_title, "基础代谢");
                        break;
                }
                // only types 0 and 2 drop the upper and lower lines
                if (bodyFatType == 0 || bodyFatType == 2) {
                    hideView(R.id.chart_sugar_up);
                    hideView(R.id.chart_sugar_low);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findView(R.id.chart_sugar_normal).getLayoutParams();
                    // With the upper and lower lines gone, the normal line is pinned to the
                    // parent's right edge to take their place.
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
            }
        } else if (chartType == 8) {
            hideView(R.id.graph_state_view);
            hideView(R.id.jkjc_upper);
            hideView(R.id.rl_sugar);
            hideView(R.id.rl_pressure);
            hideView(R.id.graph_news_container);
            ((RelativeLayout.LayoutParams) findView(R.id.graph_state_view).getLayoutParams()).topMargin = 0;
        }


        valueText = (TextView) findView(R.id.quxian_text);
        String text = "";

        switch (chartType) {
            case 0:
                text = "目标指标:" +
                        "\n收缩压 " + StandardValueUtils.getStandardSystolicLower(context) + "-" + StandardValueUtils.getStandardSystolicUpper(context) + "mmHg" +
                        "\t舒张压 " + StandardValueUtils.getStandardDiastolicLower(context) + "-" + StandardValueUtils.getStandardDiastolicUpper(context) + "mmHg";
                break;
            case 1:

                // The stored lower bound is scaled by 100 for display, so a fraction such as 0.95
                // would end the text in ">95.0%".
                text = "目标指标:" + '>' +
                        StandardValueUtils.getStandardOxygenLower(context) * 100.0F + "%";
                break;
            case 2:
                text = "目标指标:" +
                        StandardValueUtils.getStandardTemperatureLower(context) + "-" + StandardValueUtils.getStandardTemperatureUpper(context) + "℃";
                break;
            case 4:
                text = "目标指标:" +
                        StandardValueUtils.getStandardWeightLower(context) + "-" + StandardValueUtils.getStandardWeightUpper(context) + "kg";
                break;
            case 5:
                text = "目标指标:" +
                        "\n餐前 " + StandardValueUtils.getStandardFastingBloodLower(context) + "-" + StandardValueUtils.getStandardFastingBloodUpper(context) + "mmol/L" +
                        "\n餐后 " + StandardValueUtils.getStandardPostprandialBloodLower(context) + "-" + StandardValueUtils.getStandardPostprandialBloodUpper(context) + "mmol/L";
                break;
            case 8:
                text = "正常值范围" +
                        StandardValueUtils.getStandardRateLower(context) + "-" + StandardValueUtils.getStandardRateUpper(context);
                break;
            default:
                // Leaves the caption untouched for types without a target range here, such as 7.
                return;
        }
        valueText.setText(text);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.jkjc_fragment_bloodpressure_graph, container, false);
        if (getArguments() != null) {
            // Only the int is read here; the "key2" bean is read later in initChartViews.
            dataType = getArguments().getInt("key1");
        }
        setTitleText(dataType + "");
        return rootView;
    }

    /**
     * Only types 0 and 5 have a cached list; any other type leaves newsBeans null and the box is
     * hidden. The first item fills the fixed title row behind the "more" button. Each later item
     * becomes an inflated row, and a 1-pixel, screen-wide blank View follows the header and each
     * row. For three items the box ends up as header, divider, item 2, divider, item 3, divider.
     */
    private void loadNewsItems() {
        ArrayList<ExtraItemBean> newsBeans = null;
        switch (chartType) {
            case 0:
                newsBeans = AppCache.getInstance().getBloodrNews();
                break;
            case 5:
                newsBeans = AppCache.getInstance().getSugarNews();
                break;
            default:
                break;
        }
        LinearLayout newsBox = (LinearLayout) findView(R.id.graph_news_container);
        if (ListUtils.isEmpty(newsBeans)) {
            hideView(newsBox);
        } else {
            final ExtraItemBean firstItem = newsBeans.get(0);
            setTextViewText(R.id.graph_news_title, firstItem.title);
            setTouchFeedback(findView(R.id.graph_news_more)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is looked up at click time, so a listener registered after this
                    // view was built still receives the click; with none registered the tap does
                    // nothing.
                    if (AijkApi2.getOnDetectOpenExtraListener() != null) {
                        AijkApi2.getOnDetectOpenExtraListener().OnExtraClick(2, getActivity(), v, firstItem);
                    }
                }
            });
            // The gray background shows through the 1-pixel gaps left by the blank divider views.
            newsBox.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.jkjc_Gray_stroke));
            newsBox.addView(new View(getContext()), DensityUtils.getScreenWidth(getContext()), 1);
            for (int i = 1; i < newsBeans.size(); i++) {
                final ExtraItemBean item = newsBeans.get(i);
                View newsItem = LayoutInflater.from(getContext()).inflate(R.layout.jkjc_graph_news_item, newsBox, false);
                newsItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (AijkApi2.getOnDetectOpenExtraListener() != null) {
                            AijkApi2.getOnDetectOpenExtraListener().OnExtraClick(2, getActivity(), v, item);
                        }
                    }
                });
                ((TextView) newsItem).setText(item.title);
                newsBox.addView(newsItem);
                newsBox.addView(new View(getContext()), DensityUtils.getScreenWidth(getContext()), 1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // BloodPressureActivity supplies its detectType field; BloodListActivity supplies its
        // intent's "key1" extra with a default of 0. Under any other host chartType keeps its
        // previous value, which is 0 on a new instance.
        if (getActivity() instanceof BloodPressureActivity) {

            BloodPressureActivity activity = (BloodPressureActivity) getActivity();
            chartType = activity.detectType;
        } else if (getActivity() instanceof BloodListActivity) {
            chartType = getActivity().getIntent().getIntExtra("key1", 0);
        }
        presenter = new MonitorChartFragment(this, chartType);
        refreshChart();
        // News rows are built only under BloodPressureActivity; every other host gets an empty,
        // hidden container.
        if (getActivity() instanceof BloodPressureActivity) {
            loadNewsItems();
        } else {
            hideView(findView(R.id.graph_news_container));
        }
    }
}
