/*
 * Lists the current member's recent measurement records for one chosen day, grouped by
 * classification. The date starts as today; tapping the date label opens a date picker capped at
 * today. A picked date updates the label and starts a pull-down refresh. Each refresh sends the
 * member's card fields with the selected date, then either replaces the adapter's items with the
 * result or shows an empty state. Each row shows a group title and one inflated sub-row per
 * record; records that are images open ImageActivity with their comma-split values. Pull-up does
 * nothing, so the list has no paging.
 */
package com.selverio.healthy.view.index.detect;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.aijk.jkjc.R;
import com.selverio.android.common.net.DataLoader;
import com.selverio.android.common.net.RequestInfo;
import com.selverio.android.common.net.ResponseData;
import com.selverio.android.common.util.AppCache;
import com.selverio.android.common.util.DateUtils;
import com.selverio.android.common.util.ListUtils;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.healthy.api.ApiService;
import com.selverio.healthy.bean.RecentItemBean;
import com.selverio.healthy.bean.RecentItemDataBean;
import com.selverio.healthy.bean.UpdateBean;
import com.selverio.healthy.utils.JKJCIntentHelper;
import com.selverio.healthy.view.base.BaseActivity2;
import com.selverio.healthy.view.base.BaseListActivity;
import com.selverio.healthy.view.base.ImageActivity;
import com.selverio.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 近期记录
 */
public class RecentRecordActivity extends BaseListActivity<RecentItemBean> {

    /**
     * 当前选择的时间 YYYY-MM-DD
     */
    private String selectedDate = "";

    /**
     * Today's date in yyyy-MM-dd, set in initViews; it becomes the upper bound of the date picker.
     */
    private String todayDate = "";

    @Override
    protected int getLayoutResId(int style) {
        return R.layout.jkjc_activity_recent_record;
    }

    @Override
    protected BaseListAdapter<RecentItemBean> createAdapter() {
        return new BaseListAdapter<RecentItemBean>(context, null) {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                // A recycled row view is reused, but its record sub-rows are rebuilt on every
                // call.
                if (view == null) {
                    view = LayoutInflater.from(RecentRecordActivity.this.context).inflate(
                            R.layout.jkjc_layout_recent_record_list, viewGroup,
                            false);
                }
                RecentItemBean item = getItem(i);
                bindText(view, R.id.jkjc_list_header, item.classifyTitle);

                LinearLayout container = (LinearLayout) ViewUtils
                        .findCachedView(view, R.id.container);
                // Clears the sub-rows first; without this, a recycled row would also keep the
                // previous group's records.
                container.removeAllViews();

                if (!ListUtils.isEmpty(item.items)) {
                    for (final RecentItemDataBean data : item.items) {
                        LinearLayout dataView = (LinearLayout) LayoutInflater
                                .from(RecentRecordActivity.this.context).
                                        inflate(R.layout.jkjc_layout_recent_record_data_list,
                                                container, false);
                        container.addView(dataView, new LinearLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT,
                                        LinearLayout.LayoutParams.WRAP_CONTENT));

                        bindText(dataView, R.id.jkjc_list_srouce, data.getDeviceSn());
                        bindText(dataView, R.id.jkjc_list_time, data.getMeasureDate());
                        bindText(dataView, R.id.jkjc_list_model, data.itemTitle);
                        bindText(dataView, R.id.jkjc_list_data, data.getMeasureValue());

                        // res stays 0 for any tip other than exactly "high" or "low", which hides
                        // the arrow.
                        int res = 0;
                        if ("high".equals(data.measureTip)) {
                            res = R.drawable.jkjc_img_up_orange;
                        } else if ("low".equals(data.measureTip)) {
                            res = R.drawable.jkjc_img_down_green;
                        }
                        ImageView res2 = (ImageView) ViewUtils
                                .findCachedView(dataView, R.id.jkjc_list_flag_right);
                        // The image is set only for a known tip; when res is 0 the view is hidden
                        // instead, so any older image it keeps is not seen.
                        if (res > 0) {
                            res2.setImageResource(res);
                        }
                        // INVISIBLE rather than GONE keeps the arrow's space in the row whether or
                        // not a tip is shown.
                        res2.setVisibility(res == 0 ||
                                TextUtils.isEmpty(data.measureTip) ? View.INVISIBLE : View.VISIBLE);

                        //右侧箭头
                        ViewUtils.findCachedView(dataView, R.id.jkjc_right)
                                .setVisibility(data.isImgs() ? View.VISIBLE : View.INVISIBLE);

                        // Tapping does something only for image records. Their urls come from
                        // splitting measureValue at commas; for example, "a.jpg,b.jpg" gives two
                        // urls.
                        dataView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (data.isImgs()) {
                                    //跳转到图片界面
                                    final String[] urls = data.measureValue.split(",");
                                    JKJCIntentHelper.openClass(RecentRecordActivity.this.context,
                                            ImageActivity.class,
                                            urls);
                                }
                            }
                        });

                    }
                }

                return view;
            }
        };
    }

    @Override
    protected void initViews() {
        createBackButton();
        setTitle("近期记录");

        // selectedDate and todayDate share the yyyy-MM-dd form that initListView parses and
        // loadRecords sends.
        todayDate = DateUtils.formatDate(new Date(), "yyyy-MM-dd");
        selectedDate = todayDate;

        setTextViewText(R.id.jkjc_test_time, selectedDate);
        setTouchFeedback(findViewWithClick(R.id.jkjc_test_time, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A false result from debounceClick ends the click without opening a picker.
                if (!debounceClick(view)) {
                    return;
                }
                initListView();
            }
        }));

        // Allows only pull from start, in line with the empty onPullUpToRefresh.
        getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    protected boolean shouldAutoRefresh() {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRecords();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    /**
     * Without a current member, it stops the refresh indicator and sends no request.
     */
    private void loadRecords() {
        UpdateBean updateInfo = AppCache.getInstance().getUpdateBean();
        if (updateInfo == null) {
            getListView().onRefreshComplete();
            return;
        }

        final ApiService dl = asBaseActivity().createDataLoader(
                new BaseActivity2.ResultCallback() {
                    @Override
                    public void onResult(DataLoader dataLoader, RequestInfo requestInfo,
                                         String code, ResponseData responseData, String message) {
                        // Completes the refresh before looking at the data, so the indicator stops
                        // for empty results too.
                        getListView().onRefreshComplete();
                        ArrayList<RecentItemBean> dts = (ArrayList<RecentItemBean>) responseData
                                .getData();
                        if (!ListUtils.isEmpty(dts)) {
                            hideLoadingLayout();

                            // Clearing before adding makes a new date replace the earlier day's
                            // groups rather than append to them. An empty result skips the clear
                            // and shows the empty state.
                            getAdapter().clear();
                            getAdapter().addItems(dts);
                        } else {
                            setListEmptyState(getListView(), getAdapter(),
                                    "暂无数据",
                                    code);
                        }
                    }

                },
                1542,
                ApiService.class);

        // The request carries the card number, card type, data id and the selected day.
        dl.getRecentRecord(updateInfo.cardNo, updateInfo.cardType, updateInfo.dataId, selectedDate);
    }

    @Override
    public View showEmptyTip(String message) {
        return showEmptyView(message,
                R.drawable.img_record_blank, false, null);
    }

    /**
     * Opens the date picker, starting at the currently selected date rather than always at today.
     */
    public void initListView() {
        //时间选择器，最大可选当前日期
        Calendar cal = Calendar.getInstance();
        // parseDate relies on selectedDate always being stored as yyyy-MM-dd, which both initViews
        // and onDateSet keep.
        cal.setTime(DateUtils.parseDate(selectedDate, "yyyy-MM-dd"));
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH);
        int nowDay = cal.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                        // DatePicker months are zero based, so i1 is incremented. Month and day
                        // are then zero padded; for example, month index 0 and day 9 become "01"
                        // and "09".
                        i1++;
                        String m = String.format(Locale.getDefault(), "%02d", i1);
                        String d = String.format(Locale.getDefault(), "%02d", i2);
                        selectedDate = i + "-" + m + "-" + d;
                        setTextViewText(R.id.jkjc_test_time, selectedDate);
                        // The load for the new date runs through this refresh state, not through a
                        // direct loadRecords call.
                        getListView().setRefreshing(true);
                    }
                }, nowYear, nowMonth, nowDay);
        // The maximum is the last second of today, so any part of today can be picked but no later
        // day.
        datePickerDialog.getDatePicker().setMaxDate(DateUtils.parseTimestamp(todayDate + " 23:59:59"));
        datePickerDialog.show();
    }
}
