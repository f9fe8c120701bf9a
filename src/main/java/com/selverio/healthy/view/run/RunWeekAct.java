/*
 * Shows one Monday-to-Sunday week of daily step counts as a line chart, with average steps,
 * distance and calories, and lets the user page back through earlier weeks. loadWeek moves the
 * shared endDate to a Sunday and sets startDate six days earlier. buildLineModels then walks
 * startDate forward, reading each day from SPUtils. At the first day it cannot fill, it calls
 * requestStepData, whose callback caches the server values, fills gaps and calls loadWeek again.
 * When the "key2" extra is true, fetchRemoteSteps loads the item type list before the first
 * loadWeek. Each full build posts a render two seconds later.
 */
package com.selverio.healthy.view.run;

import android.os.Bundle;
import android.util.Log;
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

public class RunWeekAct extends BaseActivity2 implements View.OnClickListener {
    Line chartView;
    /**
     * Today's step count from the "key1" extra; when non-empty it replaces the cached value for
     * today.
     */
    String todayStep;
    UpdateBean updateBean;
    boolean needRemote;
    /**
     * Holds the week's first day and is also the cursor that buildLineModels advances, so after a
     * full build it sits one day past endDate.
     */
    Calendar startDate;
    /**
     * Last day of the shown week. It is a Sunday after the first loadWeek, and navigation moves it
     * by exactly 7 days, so it stays a Sunday.
     */
    Calendar endDate;
    /**
     * Cleared and refilled on each build, then read by the delayed render.
     */
    ArrayList<LineModel> lineModels;
    /**
     * 0 for the week holding today, negative for earlier weeks; the right arrow will not go above
     * 0.
     */
    int weekOffset = 0;
    boolean remoteLoaded = true;
    /**
     * loadIndex counts delayed renders that have run, and weeks whose request failed. weekCount
     * counts weeks requested: 1 for the first week plus one per navigation tap.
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
        // Supplies the card and data identifiers sent by requestStepData.
        updateBean = AppCache.getInstance().getUpdateBean();
        initViews();
        needRemote = getIntent().getBooleanExtra("key2", false);
        // With "key2" set, the first build waits until the item type request answers.
        if(needRemote) {
            fetchRemoteSteps();
        } else {
            loadWeek();
        }

    }

    private void initCalendars() {
        startDate = Calendar.getInstance();
        endDate = Calendar.getInstance();
    }

    /**
     * Fills lineModels with one entry per day from startDate to endDate, moving the startDate
     * field as it goes. The six parameters are used only when a day is missing: startDate is reset
     * to the first day, the whole week is requested and false is returned, so loadWeek posts no
     * render. Returns true once all days are filled.
     */
    private boolean buildLineModels(int startYear, int startMonth, int startDay, int endYear, int endMonth, int endDay) {

        long startTime = System.currentTimeMillis();

        Log.i("jdoe", "1:" + startTime);

        lineModels.clear();

        while (!startDate.after(endDate)) {
            int y = startDate.get(Calendar.YEAR);
            int m = startDate.get(Calendar.MONTH);
            int d = startDate.get(Calendar.DAY_OF_MONTH);
            // Zero-padded yyyy-MM-dd key. Calendar months are 0-based, so month index 2 and day 5
            // give "-03-05"; requestStepData writes keys in the same layout.
            String key = y + "-" + (m < 9 ? "0" : "") + (m + 1) + "-" + (d < 10 ? "0" : "") + d;
            String dayDate = SPUtils.getDayDate(RunWeekAct.this, key);
            Calendar today = Calendar.getInstance();
            // Today takes the "key1" extra instead of the cache when the extra is set. Days after
            // today that have no cached steps count as 0.
            if (today.get(Calendar.YEAR) == startDate.get(Calendar.YEAR) && today.get(Calendar.MONTH) == startDate.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) == startDate.get(Calendar.DAY_OF_MONTH)) {
                if (!StringUtil.isEmpty(todayStep)) {
                    dayDate = todayStep;
                }
            } else if (startDate.after(today) && StringUtil.isEmpty(dayDate)) {
                dayDate = "0";
            }
            // Still empty here means a past day with no cached value, or today with neither the
            // extra nor a cached value.
            if(StringUtil.isEmpty(dayDate)) {
                startDate.set(startYear, startMonth, startDay);
                // 00:00:01 on the first day to 23:59:59 on the last covers the whole week;
                // requestStepData reads the date parts back from these fixed positions.
                String start = startYear + "-" + (startMonth < 9 ? "0" : "") + (startMonth + 1) + "-" + (startDay < 10 ? "0" : "") + startDay + " 00:00:01";
                String end = endYear + "-" + (endMonth < 9 ? "0" : "") + (endMonth + 1) + "-" + (endDay < 10 ? "0" : "") + endDay + " 23:59:59";
                requestStepData(start,end);
                return false;
            }
            // A value that is not an integer charts as 0 instead of stopping the build.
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

        // Calendar.DAY_OF_WEEK is 1 for Sunday. Any other day moves forward 8 - dayOfWeek days to
        // the coming Sunday, e.g. Wednesday (4) adds 4. Once endDate is a Sunday this shift is
        // skipped.
        int dayOfWeek = endDate.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek != 1) {
            endDate.add(Calendar.DATE, 7 - dayOfWeek + 1);
        }
        int endYear = endDate.get(Calendar.YEAR);
        int endMonth =endDate.get(Calendar.MONTH);
        int endDay = endDate.get(Calendar.DATE);
        String end = (endMonth + 1) +"月" + endDay + "日";
        startDate.set(endYear, endMonth, endDay);
        // Six days back from Sunday is Monday, giving seven days.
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
                        // The averages divide by 7 every time, so days charted as 0 lower them.
                        // Example: whole = 70000 gives 10000 steps and km = 10000 * 0.6 / 1000 =
                        // 6.0, shown as "6.00".
                        int whole = 0;
                        for (LineModel lineModel : lineModels) {
                            whole += lineModel.current;
                        }
                        setStepCount(whole / 7);
                        DecimalFormat df = new DecimalFormat("#.00");
                        float km = (whole / 7f) * 0.6f / 1000;
                        // "#.00" prints no digit before the point below 1, e.g. 0.45 as ".45", so
                        // "0" is prefixed.
                        setDistanceText((km < 1 ? "0" : "") + df.format(km));
                        // Example: whole = 70000 gives 70000 * 60 / 7 = 600000, / 1000 = 600, *
                        // 0.8214 * 0.6 ≈ 295.7, cast down to 295.
                        setCalories(((int) ((whole * 60 / 7f) / 1000 * 0.8214f * 0.6f)));
                    }
                    // Counted whether or not this render drew. Example: two left taps before the
                    // first render fires make weekCount 3; renders run with loadIndex 0 and 1 and
                    // skip, and the one with loadIndex 2 draws.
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

    /**
     * Stores item types in AppCache and then draws the week. Only code "1" goes on to loadWeek;
     * any other code shows the error and counts as the week's render.
     */
    private void fetchRemoteSteps() {
        createDataLoader(new ResultCallback() {
            @Override
            public void onResult(DataLoader dataLoader, RequestInfo requestInfo, String code, ResponseData responseData, String message) {
                // An exception from the cast or from loadWeek is printed and ends this path
                // without a render.
                if(code.equals("1")) {
                    try {
                        AppCache.getInstance().setItemTypeList((List) (ArrayList) responseData.getData());
                        remoteLoaded = true;
                        loadWeek();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if(code.equals("-400")) {

                } else if(code.equals("-100")) {

                }
                if(!code.equals("1")) {
                    // Shows the server message, or a default text when it is empty.
                    showToast(StringUtil.isEmpty(message) ? "数据加载失败" : message);
                    dismissProgressDialog();
                    // No render runs for this week, so later weeks must not wait for one.
                    loadIndex++;
                }
            }
        }, 1544, ApiService.class).requestItemTypeList();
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

    /**
     * Also hides the inline loading view, so each path that closes the dialog clears both.
     */
    @Override
    public void dismissProgressDialog() {
        super.dismissProgressDialog();
        hideLoadingView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.run_back) {
            finish();
        } else if (id == R.id.run_week_left) {
            // The tap counts as a new week request before loadWeek runs, so a render still pending
            // for an older week skips drawing.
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
     * Fetches page 1 (up to 100 records) for start..end, caches each day's steps, fills the
     * remaining days and rebuilds the week. Codes "1" and "0" count as success. Any other code
     * closes the progress dialog and counts as the week's render.
     */
    private void requestStepData(String start, String end) {
        // Closed later by the delayed render in loadWeek or by the failure branch below.
        showProgressDialog("");
        createDataLoader(new ResultCallback() {
            @Override
            public void onResult(DataLoader dataLoader, RequestInfo requestInfo, String code, ResponseData responseData, String message) {
                if(code.equals("1") || code.equals("0")) {
                    // Each record's dataMap maps item serial numbers to values. Only the entry
                    // whose item type title matches the step title is cached, keyed by the first
                    // 10 characters of measure_date, which lines up with the yyyy-MM-dd keys of
                    // buildLineModels.
                    List<ListItemBean> list = (List)responseData.getData();
                    if(!ListUtils.isEmpty(list)) {
                        for(ListItemBean listItemBean : list) {
                            Map<String, String> dataMap = listItemBean.getDataMap();
                            Set<String> strings = dataMap.keySet();
                            for(String string : strings) {
                                if ("步数".equals(AppCache.getInstance().getItemTypeBySn(RunWeekAct.this, string).title)) {
                                    String measure_date = listItemBean.measure_date;
                                    if (!StringUtil.isEmpty(measure_date) && measure_date.length() > 9) {
                                        SPUtils.setDayDate(RunWeekAct.this, measure_date.substring(0,10), dataMap.get(string));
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
                    // loadWeek below rebuilds the same week.
                    final Calendar startDate = Calendar.getInstance();
                    startDate.set(startYear, startMonth - 1, startDay, 0 ,0 ,1);
                    Calendar endDate = Calendar.getInstance();
                    endDate.set(endYear, endMonth - 1, endDay, 23, 59, 59);

                    Calendar today = Calendar.getInstance();

                    // Starting at 00:00:01 and ending at 23:59:59 keeps the last day in the loop.
                    // Every past day in range ends up cached, so the rebuild finds each one. Today
                    // is taken from todayStep instead.
                    while (!endDate.before(startDate)) {
                        int y = startDate.get(Calendar.YEAR);
                        int m = startDate.get(Calendar.MONTH);
                        int d = startDate.get(Calendar.DAY_OF_MONTH);
                        String key = y + "-" + (m < 9 ? "0" : "") + (m + 1) + "-" + (d < 10 ? "0" : "") + d;
                        String dayDate = SPUtils.getDayDate(RunWeekAct.this, key);
                        if (today.get(Calendar.YEAR) == startDate.get(Calendar.YEAR) && today.get(Calendar.MONTH) == startDate.get(Calendar.MONTH)
                                && today.get(Calendar.DAY_OF_MONTH) == startDate.get(Calendar.DAY_OF_MONTH)) {
                            // Today is written from getTodayStep, or "0" when that is empty, so
                            // the rebuild finds a value for today even without the extra.
                            SPUtils.setDayDate(RunWeekAct.this, key, StringUtil.isEmpty(StandardValueUtils.getTodayStep(RunWeekAct.this)) ? "0" : StandardValueUtils.getTodayStep(RunWeekAct.this));
                        } else {
                            // Days after today stay unset here; buildLineModels charts them as 0.
                            if(StringUtil.isEmpty(dayDate) && startDate.before(today)) {
                                SPUtils.setDayDate(RunWeekAct.this, key, "0");
                            }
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
                    dismissProgressDialog();
                    loadIndex++;
                }
            }
        }, 1543, ApiService.class).sendRequest("013",updateBean.cardNo,updateBean.cardType, start, end,1, 100, updateBean.dataId, "restMdcDataService");

    }
}
