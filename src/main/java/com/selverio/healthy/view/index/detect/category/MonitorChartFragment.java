/*
 * Loads one category of health measurements for a chosen time range and draws them as a line chart
 * with normal-range limits. A range request enters through callMethod and goes to
 * loadDataForRange. That method either reuses a pre-merged bean from the fragment arguments or
 * builds a time window and passes it through queryData to fetchData, which asks the server for up
 * to 100 records. Every path ends in showChart. showChart hands the list to the parent fragment,
 * lays out x-axis slots with buildPoints, and builds one line per measured value. Each point
 * starts at a fixed group height and animates to its real value after a delay. The category kept
 * in monitorData picks the parsing, axis labels, colors and limits at every step.
 */
package com.selverio.healthy.view.index.detect.category;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.CodeMapper;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.Logger;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.GraphListMergeBean;
import com.selverio.healthy.bean.ItemTypeBean;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.MonitorDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.BaseFragment2;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.healthy.view.index.detect.BloodListActivity;
import com.selverio.healthy.view.index.detect.chart.BodyFatGraphListFragment;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import com.selverio.healthy.widget.chart.model.Line;
import com.selverio.healthy.widget.chart.model.LineChartData;
import com.selverio.healthy.widget.chart.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import com.selverio.healthy.widget.chart.view.LineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MonitorChartFragment extends ViewHelper {

    public static final int ACCENT_COLOR = Color.parseColor("#01A3FC");

    int rangeIndex = 0;

    /**
     * Horizontal zoom divisor used by the chart-label click listener. showChart resets it to 4.0
     * on every draw, and each tap adds 0.1 to it.
     */
    float zoomScale = 0;

    /**
     * monitorData is already built when this body runs, because Java runs field initializers
     * before the constructor body even though the field is declared further down. The category
     * stored here drives every later branch; meter_type is set to 10 and not read again in this
     * class.
     */
    public MonitorChartFragment(BaseFragment2 fragment, int category) {
        super(fragment);

        monitorData.category = category;
        monitorData.meter_type = 10;
    }

    // 报表命令
    @Override
    public <T> T callMethod(int methodId, PresenterCallback callback, Object... args) {

        // Method ids 0 to 3 are passed straight through as the time range: 0 is one day, 1 is
        // seven days, 2 is 28 days and 3 is all records. Any other id does nothing. The callback
        // and args are ignored, and the result is always null.
        switch (methodId) {

            case 0:
                loadDataForRange(0);
                break;

            case 1:
                loadDataForRange(1);
                break;

            case 2:
                loadDataForRange(2);
                break;

            case 3:
                loadDataForRange(3);
                break;
        }

        return null;
    }

    /**
     * 统计报告
     */
    private void reportStatistics(int id, List<MonitorDataBean> monitorData) {
        // 计算统计
        int statisticCount = 0;
        // Records are counted as normal only when both blood-pressure readings fall inside their
        // configured bands; every other blood-pressure record counts as abnormal.
        int abCount = 0;
        float percent = 0;
        final int systolicUpper = StandardValueUtils.getStandardSystolicUpper(context);
        final int systolicLower = StandardValueUtils.getStandardSystolicLower(context);
        final int diastolicUpper = StandardValueUtils.getStandardDiastolicUpper(context);
        final int diastolicLower = StandardValueUtils.getStandardDiastolicLower(context);

        for (MonitorDataBean item : monitorData) {
            // Only category 0 (blood pressure) records are counted. Records of any other category
            // are left out of both totals.
            if (item.category != 0) continue;

            float systolic = Float.parseFloat(item.systolic);
            float diastolic = Float.parseFloat(item.diastolic);

            // The bounds are inclusive on both ends. For example, with systolic limits 90–140, a
            // reading of exactly 140 still counts as normal.
            if (systolic >= systolicLower && systolic <= systolicUpper
                    && diastolic >= diastolicLower && diastolic <= diastolicUpper) {
                // 正常值
                ++statisticCount;
            } else {
                // 异常值
                ++abCount;
            }
        }

        // Gives the whole-number percentage of normal records. For example, 3 normal and 1
        // abnormal give 3/4 × 100 = 75. With no counted records the float division is 0/0, which
        // is NaN, and the int cast turns NaN into 0.
        percent = (int) ((statisticCount * 1.0f / (statisticCount + abCount)) * 100);

        BloodListActivity activity = (BloodListActivity) getFragment().getActivity();

        // The totals are only pushed when the parent is the blood-pressure record screen. Under
        // any other parent they are computed and then discarded. The range id is passed on as the
        // first argument.
        if (getFragment().getParentFragment() instanceof BloodPressureRecordFragment) {
            BloodPressureRecordFragment recordFragment = (BloodPressureRecordFragment) getFragment().getParentFragment();
            recordFragment.showRecord(id, statisticCount, abCount, (int) percent, true);
        }
    }

    /**
     * Turns a range index into a query window, a day count and an end date, then queries. For
     * blood sugar and body composition it first tries data already merged by the parent.
     */
    private void loadDataForRange(int type) {

        // Shortcut for sugar (5) and body-composition (7) charts inside their list parents. The
        // parent puts a merged bean under argument key "key2", and its own endDate and dayCount
        // are used instead of the ones built below. If that bean is missing or empty, the code
        // falls through to a normal query.
        if (monitorData.category == 5 && getFragment().getParentFragment() instanceof SugarGraphListFragment) {
            // 血糖图表
            GraphListMergeBean mergeBean = (GraphListMergeBean) getFragment().getArguments().getSerializable("key2");
            if (mergeBean != null && !ListUtils.isEmpty(mergeBean.dataBeans)) {
                showChart(mergeBean.dataBeans, mergeBean.endDate, mergeBean.dayCount, type);
                return;
            }
        } else if (monitorData.category == 7 && getFragment().getParentFragment() instanceof BodyFatGraphListFragment) {
            // 身体成分
            GraphListMergeBean mergeBean = (GraphListMergeBean) getFragment().getArguments().getSerializable("key2");
            if (mergeBean != null && !ListUtils.isEmpty(mergeBean.dataBeans)) {
                showChart(mergeBean.dataBeans, mergeBean.endDate, mergeBean.dayCount, type);
                return;
            }
        }

        String startTime = null;
        String endTime = null;
        int dayCount = -1;
        Date endDate = null;
        switch (type) {
            //时间间隔：一天
            case 0:
                // One-day range: covers today from 00:00:00 to 23:59:59, with the current moment
                // as endDate.
                long now = System.currentTimeMillis();
                startTime = DateUtils.formatTime(now, "yyyy-MM-dd") + " 00:00:00";
                endTime = DateUtils.formatTime(now, "yyyy-MM-dd") + " 23:59:59";
                dayCount = 1;
                endDate = new Date();
                break;

            //时间间隔：七天
            case 1:
                Calendar calendar7 = Calendar.getInstance();
                // Setting DATE to the current day plus one gives tomorrow at the same time of day.
                // Calendar rolls month and year over, so 31 January becomes 1 February.
                calendar7.set(Calendar.DATE, calendar7.get(Calendar.DATE) + 1);
                Date monDate7 = calendar7.getTime();
                endDate = monDate7;
                Date startDate7 = DateUtils.addDays(monDate7, -6);
                endTime = DateUtils.formatDate(endDate);
                startTime = DateUtils.formatDate(startDate7);
                // dayCount 6 combined with the endDate-minus-6 start gives seven daily slots in
                // buildPoints, one for each day from endDate−6 to endDate.
                dayCount = 6;
                break;

            //时间间隔：28天
            case 2:
                Calendar calendar28 = Calendar.getInstance();
                calendar28.set(Calendar.DATE, calendar28.get(Calendar.DATE) + 1);
                Date monDate28 = calendar28.getTime();
                endDate = monDate28;
                // The 28-day window starts 28 days before tomorrow. With dayCount 28, buildPoints
                // makes five weekly slots, at offsets −28, −21, −14, −7 and 0 days.
                Date startDate28 = DateUtils.addDays(monDate28, -28);
                endTime = DateUtils.formatDate(endDate);
                startTime = DateUtils.formatDate(startDate28);
                dayCount = 28;
                break;

            //时间间隔：全部记录
            case 3:
                // All-records range: starts at a fixed early date and ends at the end of today.
                // dayCount 7 matches the seven entries that showChart pads or trims this range to.
                startTime = "2010-01-01 00:00:00";

                long num = System.currentTimeMillis();
                endTime = DateUtils.formatTime(num, "yyyy-MM-dd") + " 23:59:59";
                dayCount = 7;
                endDate = new Date();
                break;

            default:
                return;
        }

        // Every case above sets dayCount to 1, 6, 28 or 7, so queryData's dayCount > -1 test
        // always passes and the request goes through fetchData.
        queryData(startTime, endTime, dayCount, endDate, type);
    }

    /**
     * 获取时间点
     */
    public List<MonitorDataBean> buildPoints(Date endDate, int dayCount, int range) {
        // Builds the x-axis slots. It walks the window hour by hour from 0 to dayCount×24
        // inclusive and keeps every 6th hour for range 0, every 24th hour for range 1, every 168th
        // hour for range 2, and every hour for any other range.
        List<MonitorDataBean> list = new ArrayList<>();
        MonitorDataBean dataBean = null;

        // Examples: range 0 with dayCount 1 keeps i = 0, 6, 12, 18 and 24, which is 5 slots. Range
        // 1 with dayCount 6 keeps i = 0, 24, …, 144, which is 7 slots. Range 2 with dayCount 28
        // keeps i = 0, 168, …, 672, which is 5 slots.
        final int num = dayCount * 24;
        for (int i = 0; i <= num; ++i) {
            if (range == 0 && i % 6 != 0) {
                continue;
            } else if (range == 1 && i % 24 != 0) {
                continue;
            } else if (range == 2 && i % (24 * 7) != 0) {
                continue;
            }

            dataBean = new MonitorDataBean();

            int hour = i;

            // For range 0 the hour is i reduced modulo 666. In a one-day window i never exceeds
            // 24, so it stays unchanged and the last slot gets hour 24. For all other ranges the
            // hour wraps to 0–23.
            dataBean.hour = range == 0 ? (hour % 666) : (hour % 24);

            // day is a 1-based day number for range 0. For ranges 1 and 2 it becomes 0-based, so
            // those windows begin exactly dayCount days before endDate.
            int day = i / 24 + 1;

            if (range == 1 || range == 2) {
                --day;
            }

            // Offset in days from endDate. For range 0, i = 24 gives day 2, so the offset is 2 − 1
            // = +1 and that last slot falls on the day after endDate. For range 1, i = 0 gives an
            // offset of 0 − 6 = −6.
            long number = day - dayCount;
            try {
                Date date = DateUtils.addDays(endDate, number);
                dataBean.date = DateUtils.formatDate(date);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                dataBean.day = calendar.get(Calendar.DATE);
                dataBean.month = calendar.get(Calendar.MONTH) + 1;
                dataBean.year = calendar.get(Calendar.YEAR);
            } catch (Exception e) {
                e.printStackTrace();
            }

            list.add(dataBean);
        }

        return list;
    }

    /**
     * Shared query state. Only its category (set in the constructor) is read afterwards, both to
     * choose branches here and to build the server request code.
     */
    private MonitorDataBean monitorData = new MonitorDataBean();

    /**
     * Legacy path. When dayCount is above −1 it hands over to fetchData. Otherwise it builds beans
     * itself by matching each measurement key to an item type and reading that type's title.
     */
    @Deprecated
    public void queryData(final String startTime, final String endTime, final int dayCount, final Date endDate, final int range) {

        // loadDataForRange always passes a non-negative dayCount, so from there the code below is
        // not reached.
        if (dayCount > -1) {
            fetchData(startTime, endTime, dayCount, endDate, range);
            return;
        }

        // The request needs the cached card and data ids. Without them an empty chart is drawn for
        // the same window instead.
        UpdateBean cache = AppCache.getInstance().getUpdateBean();
        if (cache == null) {
            showChart(new ArrayList<MonitorDataBean>(), endDate, dayCount, range);
            return;
        }

        BaseActivity2.ResultCallback listener = new BaseActivity2.ResultCallback() {

            @Override
            public void onResult(DataLoader loader, RequestInfo info, String code, ResponseData result, String msg) {
                ArrayList<MonitorDataBean> list = new ArrayList<>();

                // The response data is cast to a list of ListItemBean. An empty list and the error
                // codes checked below both leave the bean list empty, so an empty chart is drawn.
                ArrayList<ListItemBean> newsItems = (ArrayList<ListItemBean>) result.getData();

                if (!ListUtils.isEmpty(newsItems)) {
                    for (ListItemBean item : newsItems) {
                        MonitorDataBean bean = new MonitorDataBean();
                        Map<String, String> dataMap = item.getDataMap();
                        Set<String> deviceIndexes = dataMap.keySet();
                        // Each key in a record's data map is looked up as an item-type serial
                        // number, and the type's title decides which bean field gets that value
                        // for the current category.
                        for (String index : deviceIndexes) {
                            ItemTypeBean type = AppCache.getInstance().getItemTypeBySn(context, index);

                            if (monitorData.category == 0) {
                                if ("收缩压".equals(type.title)) {
                                    bean.systolic = dataMap.get(index);
                                } else if ("舒张压".equals(type.title)) {
                                    bean.diastolic = dataMap.get(index);
                                }
                            } else if (monitorData.category == 1) {

                                if ("血氧饱和度".equals(type.title)) {
                                    bean.value = dataMap.get(index);
                                }
                            } else if (monitorData.category == 2) {
                                if ("体温".equals(type.title)) {
                                    bean.value = dataMap.get(index);
                                }
                            } else if (monitorData.category == 4) {
                                if ("体重".equals(type.title)) {
                                    bean.value = dataMap.get(index);
                                }
                            } else if (monitorData.category == 5) {
                                String value = dataMap.get(index);
                                // For sugar, blank readings and the literal "0" are skipped, so a
                                // zero reading never becomes a point.
                                if (!TextUtils.isEmpty(value) && !"0".equals(value) && type.title != null) {
                                    Logger.log("Type=" + type.title + " Value=" + value);
                                    // When StandardValueUtils.isBeforeEat returns TRUE, the value
                                    // goes to fastingXT. A FALSE or null result sends it to
                                    // postprandialXT. The title of the last matching key is the
                                    // one kept on the bean.
                                    Boolean before = StandardValueUtils.isBeforeEat(type.title);

                                    if (before != null && before) {
                                        //空腹
                                        bean.fastingXT = value;
                                    } else {
                                        // 餐前和餐后
                                        bean.postprandialXT = value;
                                    }
                                    bean.title = type.title;
                                }
                            }
                        }

                        // A record is dropped when none of the five value fields was filled, which
                        // happens when none of its keys matched the current category.
                        if (ListUtils.isEmpty(bean.systolic) &&
                                ListUtils.isEmpty(bean.diastolic) &&
                                ListUtils.isEmpty(bean.value) &&
                                ListUtils.isEmpty(bean.fastingXT) &&
                                ListUtils.isEmpty(bean.postprandialXT)) {
                            continue;
                        }

                        bean.id = item.device_id;
                        bean.date = item.measure_date;

                        list.add(bean);
                    }
                } else if (code.equals("-400")) {

                } else if (code.equals("-100")) {

                }

                // Called on success and on failure alike, so the chart always redraws with
                // whatever list was built.
                showChart(list, endDate, dayCount, range);
            }
        };

        // The category index is mapped to a server code through CodeMapper. Loader id 1547 keeps
        // this request apart from the 1543 used in fetchData.
        String category = CodeMapper.codeForIndex(monitorData.category);
        ApiService presenter = getFragment().createDataLoader(listener, 1547, ApiService.class);
        presenter.sendRequest(category, cache.cardNo,
                cache.cardType, startTime, endTime, 1, 100, cache.dataId, "restMdcDataService");
    }

    public void showChart(ArrayList<MonitorDataBean> dateBeans, Date endDate, int dayCount, int range) {
        // Draws the chart for one range. It first hands the raw list to the parent fragment, then
        // parses times, reshapes the list for the range, builds the axes and lines, sets the zoom,
        // and schedules the rise animation.
        final LineChartView chart = ((LineChartView) getFragment().findView(R.id.chart));
        chart.setVisibility(View.VISIBLE);
        getFragment().findView(R.id.flags_layout).setVisibility(View.VISIBLE);

        // These parent calls run before the steps below change dateBeans in place by removing,
        // padding and sorting it. The body-composition branch also hides the flags row that was
        // just made visible.
        if (monitorData.category == 5) {
            if (getFragment().getParentFragment() instanceof SugarGraphListFragment) {
                SugarGraphListFragment fragment = (SugarGraphListFragment) getFragment().getParentFragment();
                fragment.showGraphs(dateBeans, endDate, dayCount, range);
            }
        } else if (monitorData.category == 0) {
            if (getFragment().getParentFragment() instanceof BloodPressureRecordFragment) {
                reportStatistics(range, dateBeans);
            }
        } else if (monitorData.category == 7) {
            getFragment().findView(R.id.flags_layout).setVisibility(View.GONE);
            if (getFragment().getParentFragment() instanceof BodyFatGraphListFragment) {
                BodyFatGraphListFragment fragment = (BodyFatGraphListFragment) getFragment().getParentFragment();
                fragment.showGraphs(dateBeans, endDate, dayCount, range);
            }
        }

        // Keyed by line index z. It holds each line's points at their real values, which the
        // delayed animation reads back as targets.
        final SparseArray<List<PointValue>> dataMap = new SparseArray<>();

        // Fills the calendar fields and dataTime from each record's date string. A string that
        // fails to parse keeps its previous fields and only prints the error.
        for (MonitorDataBean item : dateBeans) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = format.parse(item.date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                item.day = calendar.get(Calendar.DATE);
                item.hour = calendar.get(Calendar.HOUR_OF_DAY);
                item.month = calendar.get(Calendar.MONTH) + 1;
                item.year = calendar.get(Calendar.YEAR);
                item.minute = calendar.get(Calendar.MINUTE);
                item.second = calendar.get(Calendar.SECOND);
                item.dataTime = calendar.getTimeInMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // For range 3 these generated slots are replaced further down by the records themselves.
        List<MonitorDataBean> points = buildPoints(endDate, dayCount, range);

        switch (range) {
            case 0:
                break;
            case 1:
            case 2:
                // Blood pressure keeps every reading on the 7- and 28-day charts. The other
                // categories keep one reading per calendar day.
                if (monitorData.category == 0)
                    break;

                // 同一天只保留最新一条
                Set<String> needRemoveIds = new HashSet<>();

                // Compares every pair of records. When two share the same year-month-day text but
                // have different dataTime, the id of the earlier one is marked. For example,
                // readings at 08:00 and 20:00 on the same day mark the 08:00 id. Pairs with equal
                // dataTime are both kept.
                for (int i = 0, size = dateBeans.size(); i < size; ++i) {
                    MonitorDataBean dataBean1 = dateBeans.get(i);
                    String yearMonthDay1 = "" + dataBean1.year + dataBean1.month + dataBean1.day;
                    for (int j = 0; j < size; ++j) {
                        MonitorDataBean dataBean2 = dateBeans.get(j);
                        String yearMonthDay2 = "" + dataBean2.year + dataBean2.month + dataBean2.day;
                        if (TextUtils.equals(yearMonthDay1, yearMonthDay2)) {
                            if (dataBean1.dataTime != dataBean2.dataTime) {
                                String id = dataBean1.dataTime > dataBean2.dataTime ? dataBean2.id : dataBean1.id;
                                needRemoveIds.add(id);
                            }
                        }
                    }
                }

                // The loop runs backwards so that removing index i does not shift records that are
                // still to be checked. Every record whose id was marked is removed, including
                // other records that share that id.
                for (int i = dateBeans.size() - 1; i >= 0; --i) {
                    MonitorDataBean dataBean = dateBeans.get(i);
                    for (String removeId : needRemoveIds) {
                        if (TextUtils.equals(dataBean.id, removeId)) {
                            dateBeans.remove(i);
                            break;
                        }
                    }
                }
                break;
            case 3:
                // The all-records chart always shows exactly seven entries. With fewer, "0.0"
                // placeholders are added at the front; they parse to a value of 0, so they get an
                // axis slot but no point. With more, entries are dropped from the end of the list
                // as received, before sorting.
                if (dateBeans.size() < 7) {
                    int num = 7 - dateBeans.size();
                    for (int i = 0; i < num; ++i) {
                        MonitorDataBean dataBean = new MonitorDataBean();
                        dataBean.systolic = "0.0";
                        dataBean.diastolic = "0.0";
                        dateBeans.add(0, dataBean);
                    }
                } else {
                    int num = dateBeans.size() - 7;
                    for (int j = 0; j < num; ++j) {
                        dateBeans.remove(dateBeans.size() - 1);
                    }
                }

                // The list is sorted by MonitorDataBean's own ordering. After that the x slots are
                // the records themselves, so slot i matches record i.
                Collections.sort(dateBeans);

                points.clear();
                points.addAll(dateBeans);
                break;
        }

        // Each label sits at its slot index, so the x axis runs from 0 to points.size() − 1
        // whatever the range.
        List<AxisValue> xAxisValues = new ArrayList<>();
        for (int i = 0; i < points.size(); ++i) {
            String value = null;
            MonitorDataBean dataBean = points.get(i);
            AxisValue axisValue = null;
            switch (range) {
                case 0:
                    //时间间隔：一天 24
                    axisValue = new AxisValue(i);
                    value = dataBean.hour + "" + "";
                    break;
                case 1:
                case 2:
                    // Only the first and last slots of the 7- and 28-day charts show the month and
                    // day; the slots in between show only the day number.
                    if (i == 0 || i == points.size() - 1) {
                        axisValue = new AxisValue(i);
                        value = "" + dataBean.month + "月" + dataBean.day + "日";
                    } else {
                        axisValue = new AxisValue(i);
                        value = dataBean.day + "" + "";
                    }
                    break;
                case 3:
                    // Placeholders never get a month, so their labels read "-/-". Real records
                    // read month.day, for example "3.15".
                    if (dataBean.month > 0) {
                        value = dataBean.month + "." + dataBean.day;
                    } else {
                        value = "-/-";
                    }
                    axisValue = new AxisValue(i);
                    break;

                default:
                    if (dataBean.hour == 0) {
                        value = dataBean.day + "/" + dataBean.month;
                    } else {
                        value = dataBean.hour + "";
                    }

                    axisValue = new AxisValue(i);
                    break;
            }

            xAxisValues.add(axisValue.setLabel(value));
        }

        // The default label set is used for blood pressure. Each category below swaps in its own
        // set; the sugar labels carry trailing spaces.
        String[] yValuesString = {"20", "50", "80", "110", "140", "170", "200"};

        // 血氧
        String[] yOxygenValuesString = {"75", "80", "85", "90", "95", "100"};

        // 体温
        String[] yTemperatureValuesString = {"34", "35", "36", "37", "38", "39", "40", "41"};

        // 体重
        String[] yWeightValuesString = {"0", "20", "40", "60", "80", "100", "120"};

        // 血糖
        String[] yBloodSugarValuesString = {"0", "5 ", "10 ", "15 ", "20 ", "25 ", "30"};

        // 身体成分
        String[] yBodyFatValuesString = null;

        // 脉率
        String[] yPlusValuesString = {"40", "60", "80", "100", "120", "140", "160", "180", "200"};

        // Argument key "key3" chooses the body-composition measure: 0 is fat, 1 is BMI and 2 is
        // BMR. It defaults to 0 and applies only to category 7.
        int fatType = getFragment().getArguments().getInt("key3", 0);

        // zMin is the number of lines to draw: 2 for blood pressure (systolic and diastolic) and 1
        // for every other category.
        int zMin = 1;
        if (monitorData.category == 0) {
            zMin = 2;
        } else if (monitorData.category == 1) {
            yValuesString = yOxygenValuesString;
        } else if (monitorData.category == 2) {
            yValuesString = yTemperatureValuesString;
        } else if (monitorData.category == 4) {
            yValuesString = yWeightValuesString;
        } else if (monitorData.category == 5) {
            yValuesString = yBloodSugarValuesString;
        } else if (monitorData.category == 7) {
            switch (fatType) {
                case 0:
                    yBodyFatValuesString = new String[]{"0", "5", "10", "15", "20", "25", "30"};
                    break;
                case 1:
                    yBodyFatValuesString = new String[]{"0", "10", "20", "30", "40", "50", "60"};
                    break;
                case 2:
                    yBodyFatValuesString = new String[]{"200", "600", "1000", "1400", "1800", "2200", "2600"};
                    break;
            }
            yValuesString = yBodyFatValuesString;
        } else if (monitorData.category == 8) {
            yValuesString = yPlusValuesString;
        } else {
            yValuesString = null;
        }

        List<AxisValue> yAxisValues = new ArrayList<AxisValue>();

        // Y labels are placed at positions 0 to n−1 by index. The lines are separately given the
        // label count and, as baseValue, the first label's number.
        for (int i = 0; i < yValuesString.length; ++i) {
            String text = yValuesString[i];
            AxisValue yAxisItem = new AxisValue(i).setLabel(text);
            yAxisValues.add(yAxisItem);
        }

        List<Line> scatters = new ArrayList<>();

        int lineCount = 1;
        // 收缩、舒张压
        lineCount = zMin;

        // Each pass builds one line. The values list holds the starting point heights (groupId);
        // lineDatas holds the same x positions with the real readings.
        for (int z = 0, size = lineCount; z < size; ++z) {
            List<PointValue> values = new ArrayList<PointValue>();
            List<PointValue> lineDatas = new ArrayList<>();

            for (int i = 0, size2 = dateBeans.size(); i < size2; ++i) {
                MonitorDataBean dataBean = dateBeans.get(i);
                PointValue valueModel = new PointValue();

                String date = dataBean.date;
                Date startDate = DateUtils.parseDate(date, "yyyy-MM-dd HH:mm:ss");
                // day becomes the record's 1-based day within the window. If the record is on
                // endDate's day and daysBetween returns 0, then day equals dayCount.
                long day = DateUtils.daysBetween(startDate, endDate);
                day = dayCount - day;

                int hour = (int) (day - 1) * 24 + dataBean.hour;
                String min = dataBean.minute + "";
                // Hours since the window start plus minutes as a fraction. For range 0 the result
                // is divided by 6 to match the 6-hour slots. For example, 09:30 on day 1 gives 9.5
                // / 6 ≈ 1.58, between the 06 and 12 slots.
                float number = Float.parseFloat(min) / 60.0f + hour;

                // 时间间隔
                if (range == 0) {
                    // 一天
                    number = number / 6;
                } else if (range == 1) {
                    // 七天
                    String hourr = dataBean.hour + "";
                    // Seven-day chart: x is the day number plus the hour as a fraction of a day,
                    // so 18:00 adds 0.75.
                    float s_hour = Float.parseFloat(hourr) / 24.0f;
                    number = day + s_hour;
                } else if (range == 2) {
                    // 28
                    String floatDay = day + "";
                    // 28-day chart: x is the day number divided by 7 so it lines up with the
                    // weekly slots; day 14 gives x = 2.
                    number = Float.parseFloat(floatDay);
                    number = number / 7;
                } else if (range == 3) {
                    // All-records chart: x is simply the record's position in the sorted list.
                    number = i;
                }

                // groupId is the starting height a point animates from: 1 for systolic and for
                // fasting sugar, 0 for single-value categories, and the default 2 for diastolic,
                // post-meal sugar and BMR.
                float groupId = 2.0f;
                float dataValue = 0.0f;

                // Only line indexes 0 and 1 exist for blood pressure, so the final else is not
                // reached while zMin is 2.
                if (monitorData.category == 0) {
                    if (z == 0) {
                        dataValue = Float.parseFloat(dataBean.systolic);
                        groupId = 1.0f;
                    } else if (z == 1) {
                        dataValue = Float.parseFloat(dataBean.diastolic);
                    } else {
                        groupId = 0.0f;
                    }
                } else if (monitorData.category == 1
                        || monitorData.category == 2
                        || monitorData.category == 4) {
                    if (!TextUtils.isEmpty(dataBean.value)) {
                        dataValue = Float.parseFloat(dataBean.value);
                    }
                    groupId = 0.0f;
                } else if (monitorData.category == 5) {
                    // 空腹优先，其次餐后
                    if (!StringUtil.isEmpty(dataBean.fastingXT)) {
                        // A fasting reading takes priority over a post-meal one. Fasting points
                        // are flagged as marked so they get fasting limits later.
                        dataValue = Float.parseFloat(dataBean.fastingXT);
                        valueModel.marked = true;
                        groupId = 1.0f;
                    } else if (!StringUtil.isEmpty(dataBean.postprandialXT)) {
                        dataValue = Float.parseFloat(dataBean.postprandialXT);
                    } else {
                        groupId = 0.0f;
                    }
                } else if (monitorData.category == 7) {
                    // With fatType outside 0–2, dataValue stays 0 and no point is added.
                    switch (fatType) {
                        case 0:
                            if (!TextUtils.isEmpty(dataBean.fat)) {
                                dataValue = Float.parseFloat(dataBean.fat);
                            }
                            groupId = 0.0f;
                            break;
                        case 1:
                            if (!TextUtils.isEmpty(dataBean.BMI)) {
                                dataValue = Float.parseFloat(dataBean.BMI);
                            }
                            groupId = 0.0f;
                            break;
                        case 2:
                            if (!TextUtils.isEmpty(dataBean.BMR)) {
                                dataValue = Float.parseFloat(dataBean.BMR);
                            }
                            break;
                        default:
                            groupId = 0.0f;
                            break;
                    }
                } else if (monitorData.category == 8) {
                    if (!TextUtils.isEmpty(dataBean.value)) {
                        dataValue = Float.parseFloat(dataBean.value);
                    }
                    groupId = 0.0f;
                } else {
                    groupId = 0.0f;
                }

                // Zero values are never plotted. This drops the placeholders and empty readings,
                // and keeps values and lineDatas the same length and in the same order.
                if (dataValue != 0) {
                    valueModel.set(number, dataValue);

                    // The point starts at height groupId and carries the marked flag from the
                    // real-value model.
                    PointValue pointValue = new PointValue(number, groupId);
                    pointValue.marked = valueModel.marked;
                    values.add(pointValue);
                    lineDatas.add(valueModel);
                }
            }

            // The lineDatas list is stored under the line index so the animation can find the real
            // values for this line.
            dataMap.put(z, lineDatas);

            Line scatter = new Line(values);
            // Value labels are shown on the one-day and all-records charts only, and never for
            // sugar or body composition.
            boolean hasLablet = (range == 0) || (range == 3);
            if (monitorData.category == 5 || monitorData.category == 7) {
                hasLablet = false;
            }

            scatter.hasLabels = hasLablet;
            scatter.axisValueCount = yAxisValues.size();

            // The second color passed to setColors differs by category and line. The delayed
            // animation compares getColor() against these same numbers to choose which dataMap
            // entry to read.
            if (z == 0) {
                if (monitorData.category == 0) {
                    scatter.setColors(-1013248, -8291859, -16730520);
                    scatter.upperLimit = StandardValueUtils.getStandardSystolicUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardSystolicLower(context);
                } else if (monitorData.category == 1) {
                    // For oxygen only a lower limit is set, and the stored standard is multiplied
                    // by 100.
                    scatter.setColors(-1013248, -16669711, -16730520);
                    // 过低
                    scatter.lowerLimit = StandardValueUtils.getStandardOxygenLower(context) * 100;
                } else if (monitorData.category == 2) {
                    scatter.setColors(-1013248, -16669710, -16730520);
                    scatter.upperLimit = StandardValueUtils.getStandardTemperatureUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardTemperatureLower(context);
                } else if (monitorData.category == 4) {
                    scatter.setColors(-1013248, -16669701, -16730520);
                    scatter.upperLimit = StandardValueUtils.getStandardWeightUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardWeightLower(context);
                } else if (monitorData.category == 5) {
                    scatter.setColors(-1013248, -16669700, -16730520);

                    // Each sugar point gets its own limits: fasting limits for marked points and
                    // post-meal limits for the rest. The line-level limits are then set to the
                    // fasting values.
                    for (PointValue pointValue : scatter.getValues()) {
                        float upper, lower;
                        if (pointValue.marked) {
                            // 空腹
                            upper = StandardValueUtils.getStandardFastingBloodUpper(context);
                            lower = StandardValueUtils.getStandardFastingBloodLower(context);
                        } else {
                            // 餐后
                            upper = StandardValueUtils.getStandardPostprandialBloodUpper(context);
                            lower = StandardValueUtils.getStandardPostprandialBloodLower(context);
                        }
                        pointValue.upperLimit = upper;
                        pointValue.lowerLimit = lower;
                    }
                    scatter.upperLimit = StandardValueUtils.getStandardFastingBloodUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardFastingBloodLower(context);
                } else if (monitorData.category == 7) {
                    scatter.setColors(-1013248, -16669701, -16730520);
                    switch (fatType) {
                        case 0:
                            break;
                        case 1:
                            scatter.upperLimit = StandardValueUtils.getStandardBMIUpper(context);
                            scatter.lowerLimit = StandardValueUtils.getStandardBMILower(context);
                            break;
                        case 2:
                            break;
                    }
                } else if (monitorData.category == 8) {
                    scatter.setColors(-1013248, -16669701, -16730520);
                    scatter.upperLimit = StandardValueUtils.getStandardRateUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardRateLower(context);
                }
            } else if (z == 1) {
                if (monitorData.category == 0) {
                    scatter.setColors(-1013248, -16669699, -16730520);
                    scatter.upperLimit = StandardValueUtils.getStandardDiastolicUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardDiastolicLower(context);
                } else if (monitorData.category == 5) {
                    scatter.setColors(-1013248, -16669698, -16730520);
                    scatter.upperLimit = StandardValueUtils.getStandardPostprandialBloodUpper(context);
                    scatter.lowerLimit = StandardValueUtils.getStandardPostprandialBloodLower(context);
                }
            }

            // The first y label is parsed as the line's base value. Float.parseFloat ignores
            // surrounding spaces, so labels like "5 " parse too.
            scatter.baseValue = Float.parseFloat(yValuesString[0]);

            scatter.setHasPoints(true);
            scatter.setPointRadius(3);
            scatter.setStrokeWidth(1);

            scatters.add(scatter);
        }

        final LineChartData data = new LineChartData(scatters);

        // The x grid lines are given color 0. The y axis gets a gray grid and a separation line.
        Axis xAxis = new Axis(xAxisValues).setHasLines(true).setLineColor(0).setHasSeparationLine(false);
        xAxis.setTextColor(Color.parseColor("#999999"));
        Axis yAxis = new Axis(yAxisValues).setHasLines(true).setLineColor(Color.parseColor("#cccccc")).setHasSeparationLine(true);
        yAxis.setTextColor(Color.parseColor("#999999"));

        if (monitorData.category == 7) {
            switch (fatType) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    // BMR labels go up to "2600", so the y axis keeps room for four characters.
                    yAxis.setMaxLabelChars(4);
                    break;
            }
        }

        data.setAxisXBottom(xAxis);
        data.setAxisYLeft(yAxis);

        chart.setLineChartData(data);
        // Automatic viewport calculation and scrolling are turned off, so the fixed viewport set
        // below is the only one used.
        chart.setViewportCalculationEnabled(false);
        chart.setScrollEnabled(false);

        final float pointCount = (float) points.size();

        // The viewport runs vertically from 0 to the last y label's value and horizontally from 0
        // to the slot count. For example, a seven-day blood-pressure chart spans 0–7 by 0–200.
        Viewport maximumViewport = new Viewport(chart.getMaximumViewport());
        maximumViewport.bottom = 0;
        maximumViewport.top = Integer.parseInt(yValuesString[yValuesString.length - 1]);
        maximumViewport.left = 0;
        maximumViewport.right = points.size();

        chart.setMaximumViewport(maximumViewport);
        chart.setCurrentViewport(maximumViewport);
        chart.setZoomType(ZoomType.HORIZONTAL);
        // The maximum zoom is the slot count divided by a per-range factor. For example, 5 one-day
        // slots give 5 / 4 = 1.25, 7 seven-day slots give 7 / 6.45 ≈ 1.09, and 7 all-records
        // entries give 7 / 6.5 ≈ 1.08.
        float maxZoom = Float.valueOf(pointCount + "") / 6.5f;

        if (range == 0) {
            maxZoom = Float.valueOf(pointCount + "") / 4;
        } else if (range == 1) {
            maxZoom = Float.valueOf(pointCount + "") / 6.45f;
        } else if (range == 2) {
            maxZoom = Float.valueOf(pointCount + "") / 4.25f;
        }


        // Reset on every draw, so taps from an earlier chart do not carry over.
        zoomScale = 4.0f;

        getFragment().findView(R.id.quxian_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap raises the divisor by 0.1 and lowers the zoom. With 7 slots, the first
                // tap gives 7 / 4.1 ≈ 1.71 and the next 7 / 4.2 ≈ 1.67. Zoom is turned on and left
                // on.
                zoomScale += 0.1f;

                float zoom = Float.valueOf(pointCount + "") / zoomScale;
                chart.setZoomEnabled(true);
                chart.setZoomType(ZoomType.HORIZONTAL);
                chart.setZoomLevel(1.5f, 0, zoom);
            }
        });

        // The seven-day chart passes 1.5 as the first coordinate of setZoomLevel; the other ranges
        // pass 0.
        chart.setMaxZoom(maxZoom);
        if (range == 1) {
            chart.setZoomLevel(1.5f, 0, maxZoom);
        } else {
            chart.setZoomLevel(0, 0, maxZoom);
        }

        // After 500 ms, zoom is turned off and each point's target is set to its real value, so
        // the points rise from their group heights in a 1000 ms animation.
        chart.postDelayed(new Runnable() {
            @Override
            public void run() {
                chart.setZoomEnabled(false);

                // 各条线的点从分组位置动画到实际数值
                List<Line> lines = data.getLines();
                for (Line lineChartData : lines) {
                    List<PointValue> lineDatas = null;

                    int size = lineChartData.getValues().size();
                    int color = lineChartData.getColor();

                    // Diastolic blood pressure and the z = 1 sugar line use their own colors and
                    // read entry 1. Every other matched color reads entry 0.
                    if (color == -8291859 || color == -8291857) {
                        lineDatas = dataMap.get(0);
                    } else if (color == -16669711 || color == -16669710) {
                        lineDatas = dataMap.get(0);
                    } else if (color == -16669701 || color == -16669700) {
                        lineDatas = dataMap.get(0);
                    } else if (color == -16669698 || color == -16669699) {
                        lineDatas = dataMap.get(1);
                    }

                    // Index i lines up with lineDatas because both lists were filled together
                    // under the same non-zero check. Only y changes; x stays where it is.
                    for (int i = 0; i < size; ++i) {
                        PointValue lineChartValue = lineChartData.getValues().get(i);
                        lineChartValue.setTarget(lineChartValue.getX(), lineDatas.get(i).getY());
                    }
                }

                chart.startDataAnimation(1000);
            }
        }, 500);

        // Tapping a point selects it. Zoom is turned off now and again when the delayed task runs.
        chart.setValueSelectionEnabled(true); //设置点击
        chart.setZoomEnabled(false);
    }

    // 一个项的数据对应一个图表的数据
    public void fetchData(final String startTime, final String endTime, final int type, final Date endDate, final int range) {

        // Takes the same query window as queryData, but type carries the day count. Without cached
        // card data, an empty chart is drawn for that window.
        UpdateBean cache = AppCache.getInstance().getUpdateBean();
        if (cache == null) {
            showChart(new ArrayList<MonitorDataBean>(), endDate, type, range);
            return;
        }

        BaseActivity2.ResultCallback listener = new BaseActivity2.ResultCallback() {

            @Override
            public void onResult(DataLoader loader, RequestInfo info, String code, ResponseData result, String msg) {

                ArrayList<MonitorDataBean> list = new ArrayList<MonitorDataBean>();

                // Each returned record is converted by the bean itself for the current category.
                // Empty results and the error codes both produce an empty list.
                ArrayList<ListItemBean> newsItems = (ArrayList<ListItemBean>) result.getData();

                if (!ListUtils.isEmpty(newsItems)) {
                    for (ListItemBean data : newsItems) {
                        MonitorDataBean item = data.convert(monitorData.category);
                        list.add(item);
                    }
                } else if (code.equals("-400")) {

                } else if (code.equals("-100")) {

                }

                // showChart is called whatever the response code, so a failed request still
                // replaces the chart with an empty one.
                showChart(list, endDate, type, range);
            }
        };

        // Same request parameters as queryData, but under loader id 1543.
        String category = CodeMapper.codeForIndex(monitorData.category);
        ApiService presenter = getFragment().createDataLoader(listener, 1543, ApiService.class);
        presenter.sendRequest(category, cache.cardNo,
                cache.cardType, startTime, endTime, 1, 100, cache.dataId, "restMdcDataService");
    }
}
