/*
 * Shows one Monday-to-Sunday week of daily step counts as a line chart, with average steps,
 * distance and calories, reading every day, today included, from the SPUtils cache. loadWeek moves
 * the shared endDate to a Sunday, sets startDate six days earlier and lets buildLineModels walk
 * startDate forward. Any day up to today with no cached value sends the whole week to
 * requestStepData. Its callback caches the returned step values, writes "0" for the remaining days
 * up to today and calls loadWeek again. Each full build posts a render two seconds later, and
 * loadIndex and weekCount pick which render draws.
 */
package com.selverio.healthy.view.run;

import android.os.Bundle;
import android.view.View;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.ListUtils;
import com.selverio.bluetoothpic.http.utils.StringUtil;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.LineModel;
import com.selverio.healthy.bean.ListItemBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.ApiUtils;
import com.selverio.healthy.utils.SPUtils;
import com.selverio.healthy.utils.StandardValueUtils;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.widget.Ring.Line;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RunWeekDoctorAct extends BaseActivity2 implements View.OnClickListener {
    Line chartView;
    String todayStep;
    /**
     * Holds the week's first day and doubles as the cursor of buildLineModels, so it ends one day
     * past endDate after a full build.
     */
    Calendar startDate;
    UpdateBean updateBean;
    /**
     * Last day of the shown week; a Sunday after the first loadWeek and moved by exactly 7 days on
     * each arrow tap.
     */
    Calendar endDate;
    ArrayList<LineModel> lineModels;
    /**
     * 0 for the week holding today, negative for earlier weeks.
     */
    int weekOffset = 0;
    /**
     * loadIndex counts delayed renders that have run, and weeks whose request failed; weekCount
     * counts weeks requested. Only the render where loadIndex == weekCount - 1 draws.
     */
    int loadIndex;
    int weekCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jkjc_act_run_week);
        todayStep = getIntent().getStringExtra("key1");
        initCalendars();
        lineModels = new ArrayList<>();
        updateBean = AppCache.getInstance().getUpdateBean();
        initViews();
        loadWeek();
    }

    private void initCalendars() {
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
    }

    /**
     * With this fixed zero-padded yyyy-MM-dd layout, String.compareTo orders keys by date, so key
     * <= todayKey() means on or before today.
     */
    private String todayKey() {
        Calendar c = Calendar.getInstance();
        int m = c.get(Calendar.MONTH);
        int d = c.get(Calendar.DAY_OF_MONTH);
        return c.get(Calendar.YEAR) + "-" + (m < 9 ? "0" : "") + (m + 1) + "-" + (d < 10 ? "0" : "") + d;
    }

    /**
     * At the first day up to today with no cached value it rewinds startDate, requests the whole range and
     * returns false. The chart then waits for the callback's loadWeek.
     */
    private boolean buildLineModels(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {

        lineModels.clear();

        while (!startDate.after(endDate)) {
            int y = startDate.get(Calendar.YEAR);
            int m = startDate.get(Calendar.MONTH);
            int d = startDate.get(Calendar.DAY_OF_MONTH);
            String key = y + "-" + (m < 9 ? "0" : "") + (m + 1) + "-" + (d < 10 ? "0" : "") + d;
            String dayDate = SPUtils.getDayDate(RunWeekDoctorAct.this, key);
            // A missing day after today is not requested; Integer.parseInt then fails on it and
            // the catch charts it as 0.
            if(StringUtil.isEmpty(dayDate) && key.compareTo(todayKey()) <= 0) {
                startDate.set(startYear, startMonth, startDay);
                // The request covers the whole week, from 00:00:01 on the first day to 23:59:59 on
                // the last, whichever day was missing.
                String start = startYear + "-" + (startMonth < 9 ? "0" : "") + (startMonth + 1) + "-" + (startDay < 10 ? "0" : "") + startDay + " 00:00:01";
                String end = endYear + "-" + (endMonth < 9 ? "0" : "") + (endMonth + 1) + "-" + (endDay < 10 ? "0" : "") + endDay + " 23:59:59";
                requestStepData(start,end);
                return false;
            }
            try {
                lineModels.add(LineModel.create(StandardValueUtils.getStandardStepTarget(context), Integer.parseInt(dayDate), "" + (m < 9 ? "0" : "") +  (m + 1) + "-" + (d < 10 ? "0" : "") + d));
            } catch (NumberFormatException e) {
                lineModels.add(LineModel.create(StandardValueUtils.getStandardStepTarget(context), 0, "" + (m < 9 ? "0" : "") + (m + 1) + "-" + (d < 10 ? "0" : "") + d));
            }
            startDate.add(Calendar.DATE, 1);
        }

        return true;
    }

    private void loadWeek() {

        // Calendar.DAY_OF_WEEK is 1 for Sunday; other days move forward 8 - dayOfWeek days, e.g.
        // Saturday (7) adds 1. Once endDate is a Sunday this is skipped.
        int dayOfWeek = endDate.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 1) {
            endDate.add(Calendar.DATE, 7 - dayOfWeek + 1);
        }
        int endYear = endDate.get(Calendar.YEAR);
        int endMonth =endDate.get(Calendar.MONTH);
        int endDay = endDate.get(Calendar.DATE);
        String end = (endMonth + 1) +"月" + endDay + "日";
        startDate.set(endYear, endMonth, endDay);
        // Six days back from Sunday is Monday.
        startDate.add(Calendar.DATE, -6);
        int startYear = startDate.get(Calendar.YEAR);
        int startMonth =startDate.get(Calendar.MONTH);
        int startDay = startDate.get(Calendar.DATE);
        setWeekText((startMonth + 1) +"月" + startDay + "日" + "--" + end);

        if(buildLineModels(startYear, startMonth, startDay, endYear, endMonth, endDay)) {
            // Posted only after a full build; on false, requestStepData's callback calls loadWeek
            // again.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideLoadingView();
                    dismissProgressDialog();
                    int currentStep = new Random().nextInt(11111);
                    // only the most recently requested week is rendered
                    if (loadIndex == weekCount - 1) {
                        setChartData(lineModels, true);
                        // The averages divide by 7 every time. Example: whole = 35000 gives 5000
                        // steps, km = 5000 * 0.6 / 1000 = 3.0 shown as "3.00", and calories 35000
                        // * 60 / 7 / 1000 * 0.8214 * 0.6 ≈ 147.9, cast down to 147.
                        int whole = 0;
                        for (LineModel lineModel : lineModels) {
                            whole += lineModel.current;
                        }
                        setStepCount(whole / 7);
                        DecimalFormat df = new DecimalFormat("#.00");
                        float km = (whole / 7f) * 0.6f / 1000;
                        // "#.00" prints no digit before the point below 1, so "0" is prefixed.
                        setDistanceText((km < 1 ? "0" : "") + df.format(km));
                        setCalories(((int) ((whole * 60 / 7f) / 1000 * 0.8214f * 0.6f)));
                    }
                    // Counted whether or not this render drew, keeping the newest week's render at
                    // weekCount - 1.
                    loadIndex++;
                }
            }, 2000);
        }
    }

    private void initViews() {
        setStatusBarTransparent();
        if (!ApiUtils.isLolinpop()) {
            hideViewById(R.id.run_state_bar);
        }
        chartView = (Line) findViewCached(R.id.run_line);
        bindClickAndTouch(R.id.run_back, this);
        bindClickAndTouch(R.id.run_week_left, this);
        bindClickAndTouch(R.id.run_week_right, this);
    }

    public void setWeekText(String date) {
        setTextViewText(R.id.run_week, "" + date);
    }

    public void setChartData(ArrayList<LineModel> items, boolean isWeek) {
        chartView.updateData(items,isWeek);
    }

    public void setDistanceText(String distance) {
        setTextViewText(R.id.run_week_km, "" + distance);
    }

    public void setStepCount(int stepCount) {
        setTextViewText(R.id.run_week_step_count, "" + stepCount);
    }

    public void setCalories(int cal) {
        setTextViewText(R.id.run_week_calory, "" + cal);
    }

    public void hideLoadingView() {
        hideViewById(R.id.run_loading);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.run_back) {
            finish();
        } else if (id == R.id.run_week_left) {
            // Counted before loadWeek so any render still pending for an older week skips drawing.
            weekCount++;
            weekOffset = weekOffset - 1;
            endDate.add(Calendar.DATE, -7);
            loadWeek();
        } else if (id == R.id.run_week_right) {
            // Offset 0 is the current week, so there is no later week to show.
            if(weekOffset == 0) {
                showToast("后面没有了");
                return;
            }
            weekCount++;
            weekOffset = weekOffset + 1;
            endDate.add(Calendar.DATE, 7);
            loadWeek();
        }
    }

    /**
     * Fetches page 1 (up to 100 records), caches each day's steps, fills the gaps and rebuilds.
     * Codes "1" and "0" are success. Any other code closes the dialog and the loading view and
     * counts as the week's render.
     */
    private void requestStepData(String start, String end) {
        // Closed later by the delayed render in loadWeek or by the failure branch below.
        showProgressDialog("");
        createDataLoader(new ResultCallback() {
            @Override
            public void onResult(DataLoader dataLoader, RequestInfo requestInfo, String code, ResponseData responseData, String message) {
                if(code.equals("1") || code.equals("0")) {
                    List<ListItemBean> list = (List)responseData.getData();
                    if(!ListUtils.isEmpty(list)) {
                        for(ListItemBean listItemBean : list) {
                            Map<String, String> dataMap = listItemBean.getDataMap();
                            Set<String> strings = dataMap.keySet();
                            for(String string : strings) {
                                // Only the dataMap entry whose item type title matches the step
                                // title is cached, keyed by the first 10 characters of
                                // measure_date to match the yyyy-MM-dd cache keys.
                                if ("步数".equals(AppCache.getInstance().getItemTypeBySn(RunWeekDoctorAct.this, string).title)) {
                                    String measure_date = listItemBean.measure_date;
                                    if (!StringUtil.isEmpty(measure_date) && measure_date.length() > 9) {
                                        SPUtils.setDayDate(RunWeekDoctorAct.this, measure_date.substring(0,10), dataMap.get(string));
                                    }
                                }
                            }
                        }
                    }

                    // Fixed offsets read yyyy, MM and dd from the strings built in
                    // buildLineModels; MM is 1-based, hence the - 1 below.
                    int startYear = Integer.parseInt(start.substring(0,4));
                    int startMonth = Integer.parseInt(start.substring(5,7));
                    int startDay = Integer.parseInt(start.substring(8,10));
                    int endYear = Integer.parseInt(end.substring(0,4));
                    int endMonth = Integer.parseInt(end.substring(5,7));
                    int endDay = Integer.parseInt(end.substring(8,10));

                    // These locals shadow the fields, so the field endDate keeps its Sunday and
                    // loadWeek rebuilds the same week.
                    final Calendar startDate = Calendar.getInstance();
                    startDate.set(startYear, startMonth - 1, startDay, 0 ,0 ,1);
                    Calendar endDate = Calendar.getInstance();
                    endDate.set(endYear, endMonth - 1, endDay, 23, 59, 59);
                    // Every day in range up to today gets a value, "0" if none came back, so the rebuild finds
                    // no gap and does not request again.
                    while (!endDate.before(startDate)) {
                        int y = startDate.get(Calendar.YEAR);
                        int m = startDate.get(Calendar.MONTH);
                        int d = startDate.get(Calendar.DAY_OF_MONTH);
                        String key = y + "-" + (m < 9 ? "0" : "") + (m + 1) + "-" + (d < 10 ? "0" : "") + d;
                        String dayDate = SPUtils.getDayDate(RunWeekDoctorAct.this, key);
                        if(StringUtil.isEmpty(dayDate) && key.compareTo(todayKey()) <= 0) {
                            SPUtils.setDayDate(RunWeekDoctorAct.this, key, "0");
                        }
                        startDate.add(Calendar.DATE, 1);
                    }

                    // endDate is already a Sunday, so loadWeek does no shift and rebuilds this
                    // week from the values just cached.
                    loadWeek();

                } else {
                    if(code.equals("-400")) {

                    } else if(code.equals("-100")) {

                    }
                    // This class does not override dismissProgressDialog, so the loading view is
                    // hidden here directly.
                    hideLoadingView();
                    dismissProgressDialog();
                    loadIndex++;
                }
            }
        }, 1543, ApiService.class).sendRequest("013",updateBean.cardNo,updateBean.cardType, start, end,1, 100, updateBean.dataId, "restMdcDataService");

    }

}
