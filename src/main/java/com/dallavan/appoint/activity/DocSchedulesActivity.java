/*
 * Shows a department's doctors for a chosen schedule day. It first posts listScheduleCycle to fill
 * a horizontal date strip, then posts listDoctor for the department in deptVo, filtered by
 * schedulingDate, into a pull-to-refresh list. Tapping a date sets schedulingDate and reloads the
 * doctors; tapping the all label sets it to null and reloads, so the doctor request then carries a
 * null scheduleDate. viewHelper starts out wrapping the load layout and is replaced by one
 * wrapping the refresh layout once dates arrive, so later loading, empty and error states show
 * there. Tapping a doctor either starts a number load for the chosen day or, with no day chosen,
 * opens the doctor's home page, and a RefreshEvent closes the screen.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.dialog.HeaderLoader;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.view.CircleImageView;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.baselib.view.round.RoundTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 排班
 */
@Route(path = "/appoint/DocSchedulesActivity")
public class DocSchedulesActivity extends BaseAllDayNumActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The arrow buttons scroll the date strip to its ends, and allTv clears the day filter.
     */
    private ImageView leftArrowIv;
    private ImageView rightArrowIv;
    private TextView allTv;
    private RecyclerView dateRv;
    private RecyclerView docRv;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both adapters render dateList and docList in place, so every change to those lists must be
     * followed by a notify call on the matching adapter.
     */
    private SimpleAdapter<DateVo> dateAdapter;
    private SimpleAdapter<DocVo> docAdapter;

    /**
     * Each request object is created on first use and reused by later loads and retries; both are
     * cancelled in onDestroy.
     */
    private ApiRequest scheduleRequest;
    private ApiRequest doctorRequest;
    /**
     * dateList is appended to on each successful schedule load, while docList is replaced on each
     * non-empty doctor result.
     */
    private List<DateVo> dateList = new ArrayList<>();
    private List<DocVo> docList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_schedules);
        // Views and adapters must exist before loadSchedules runs, because its callbacks update
        // dateAdapter and viewHelper.
        initViews();
        bindListeners();
        loadSchedules();
    }

    private void initViews() {
        setupToolbar(getResources().getString(R.string.appoint_doc_schedules));
        leftArrowIv = (ImageView) findViewById(R.id.left_arrow_iv);
        rightArrowIv = (ImageView) findViewById(R.id.right_arrow_iv);
        allTv = (TextView) findViewById(R.id.all_tv);
        dateRv = (RecyclerView) findViewById(R.id.date_rv);
        docRv = (RecyclerView) findViewById(R.id.recyclerview);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // This first helper covers the whole load layout during the date request;
        // onSchedulesLoaded swaps it for one around the refresh layout.
        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
        initDateList();
        initDocList();
    }

    private void initDateList() {
        dateAdapter = new SimpleAdapter<DateVo>(context, R.layout.appoint_item_schedules_date, dateList) {
            @Override
            protected void convert(CommonViewHolder holder, final DateVo item, int position) {
                holder.setText(R.id.week_tv, item.getWeek());
                holder.setText(R.id.date_tv, item.getDay());
                // Selection lives in each DateVo's isSelected flag, so the highlight survives
                // rebinding and scrolling; after a tap only the tapped item is true, because
                // clearDateSelection runs first.
                holder.setVisible(R.id.indicator_view, item.isSelected);
                TextView dateTv = (TextView) holder.getView(R.id.date_tv);
                if (item.isSelected) {
                    dateTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                    dateTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    dateTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                    dateTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                // A tap resets the all label to the plain color, moves the selection to this item,
                // redraws the whole strip so the old highlight clears, and reloads doctors for
                // item.date.
                holder.getItemView().setOnClickListener(v -> {
                    // 日期选中
                    allTv.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
                    clearDateSelection();
                    item.isSelected = true;
                    this.notifyDataSetChanged();
                    // 科室排班数据请求
                    schedulingDate = item.date;
                    loadDoctors();
                });
            }
        };
        LinearLayoutManager dateLlm = new LinearLayoutManager(context);
        dateLlm.setOrientation(LinearLayoutManager.HORIZONTAL);
        dateRv.setLayoutManager(dateLlm);
        dateRv.setAdapter(dateAdapter);
    }

    /**
     * 清除日期item的选中状态
     */
    private void clearDateSelection() {
        // Only the flags are cleared here; callers must notify dateAdapter themselves to redraw
        // the strip.
        for (DateVo vo : dateList) {
            vo.isSelected = false;
        }
    }

    private void initDocList() {
        docAdapter = new SimpleAdapter<DocVo>(context, R.layout.appoint_item_schedules_doc, docList) {
            @SuppressLint("CheckResult")
            @Override
            protected void convert(CommonViewHolder holder, final DocVo item, int position) {
                holder.setText(R.id.doc_name_tv, item.doctorName);
                holder.setText(R.id.level_tv, item.doctorLevel);
                // The department name comes from the screen-wide deptVo, not from the doctor row,
                // so every row shows the same department.
                holder.setText(R.id.dept_tv, deptVo.departmentName);
                holder.setText(R.id.good_at_tv, item.doctorGoodAt);
                holder.setText(R.id.status_tv, item.getStatusStr());
                CircleImageView headerIv = (CircleImageView) holder.getView(R.id.doc_header_iv);
                HeaderLoader.loadHeader(context, item.doctorCode, headerIv);
                // 分割线适配
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getView(R.id.divider_view).getLayoutParams();
                // The last row's divider runs full width and every other row's divider is inset
                // 15dp on the left; for example, with three doctors position 2 gets margin 0,
                // while positions 0 and 1 get 15dp converted to pixels.
                if (position == docList.size() - 1) {
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    lp.setMargins(DensityUtil.dp2px(15.0F), 0, 0, 0);
                }
                // 状态显示
                ((RoundTextView) holder.getView(R.id.status_tv)).getDelegate()
                        .setBackgroundColor(ContextCompat.getColor(context, item.isHasNum() ? R.color.main : R.color.text_hint));
                // 点击事件
                ClickUtil.setOnClickListener(holder.getItemView(), v -> {
                    // With a day chosen, the number lists are emptied and then refilled by
                    // loadNumbers for this doctor, starting with argument 1; with no day (the all
                    // view), the doctor's home page opens instead.
                    if (schedulingDate != null) {
                        showLoading();
                        firstNumbers.clear();
                        secondNumbers.clear();
                        loadNumbers(item, 1);
                    } else {
                        showNumberDialog(item);
                    }
                });
            }
        };
        docRv.setLayoutManager(new LinearLayoutManager(context));
        docRv.setAdapter(docAdapter);
        RefreshUtil.setup(swipeRefreshLayout, this);
    }

    /**
     * Passes isCloud, the tapped doctor and this screen's deptVo to the DocHomeActivity route.
     */
    private void showNumberDialog(DocVo docVo) {
        // 跳转到医生详情
        ARouter.getInstance().build("/appoint/DocHomeActivity").withBoolean("isCloud", isCloud).withParcelable("docVo", docVo).withParcelable("deptVo", deptVo).navigation();
    }

    private void onLeftArrowClick(View v) {
        // 左滑
        dateRv.smoothScrollToPosition(0);
    }

    private void bindListeners() {
        leftArrowIv.setOnClickListener(v -> onLeftArrowClick(v));
        rightArrowIv.setOnClickListener(v -> onRightArrowClick(v));
        allTv.setOnClickListener(v -> onAllClick(v));
    }

    /**
     * The target is the last index; with eight dates, it scrolls to position 7.
     */
    private void onRightArrowClick(View v) {
        // 右滑
        dateRv.smoothScrollToPosition(dateList.size() - 1);
    }

    /**
     * A null schedulingDate means there is no day filter: onRefresh sends it as scheduleDate, and
     * doctor taps open the home page instead of loading numbers.
     */
    private void onAllClick(View v) {
        // 全部排班
        schedulingDate = null;
        allTv.setTextColor(ContextCompat.getColor(context, R.color.main));
        clearDateSelection();
        // clearDateSelection leaves the redraw to the caller, so the strip is notified here before
        // the doctors reload.
        dateAdapter.notifyDataSetChanged();
        loadDoctors();
    }

    /**
     * Shows loading on the current viewHelper, then posts listScheduleCycle for the logged-in
     * user's orgid; results go to onSchedulesLoaded or onSchedulesError.
     */
    private void loadSchedules() {
        viewHelper.showLoading();
        if (scheduleRequest == null) {
            scheduleRequest = new ApiRequest();
        }
        scheduleRequest
                .setUrl("auth/appointment/listScheduleCycle")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .setSuccessListener((msg, data, extras) -> onSchedulesLoaded(msg, data, extras))
                .setFailListener((errorCode, msg) -> onSchedulesError(errorCode, msg))
                .post();
    }

    private void onSchedulesLoaded(String msg, String data, String extras) {
        // Parsed dates are appended to dateList, not swapped in, and only a non-empty result goes
        // on to the doctor request.
        List<DateVo> list = JSON.parseArray(data, DateVo.class);
        if (list != null && list.size() > 0) {
            dateList.addAll(list);
            dateAdapter.notifyDataSetChanged();
            // 创建下拉刷新控件
            viewHelper.showContent();
            // From here on, viewHelper wraps the refresh layout and is bound to it, so doctor
            // loading, empty and error states and finishRefresh act on that layout rather than on
            // the outer load layout.
            viewHelper = new LoadingHelper(swipeRefreshLayout);
            viewHelper.setRefreshLayout(swipeRefreshLayout);
            // 请求医生数据
            loadDoctors();
        } else {
            // 空数据
            viewHelper.showEmpty();
        }
    }

    private void onSchedulesError(int errorCode, String msg) {
        // Retry runs loadSchedules again with the same request object.
        viewHelper.showError(v -> onSchedulesRetry(v));
    }

    private void onSchedulesRetry(View v) {
        loadSchedules();
    }

    /**
     * Loads started from code enter here: this shows loading, makes sure doctorRequest exists, and
     * then shares onRefresh with the swipe gesture.
     */
    private void loadDoctors() {
        viewHelper.showLoading();
        if (doctorRequest == null) {
            doctorRequest = new ApiRequest();
        }
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Relies on doctorRequest already having been created by loadDoctors. Parameters are set
        // again on every call from the current deptVo and schedulingDate, and the finish listener
        // hands off to onDoctorsRequestComplete.
        doctorRequest
                .setUrl("auth/appointment/listDoctor")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("departmentCode", deptVo.departmentCode)
                .addParam("scheduleDate", schedulingDate)
                .addParam("query", "")
                .addParam("outpatientTpye", 1)
                .setSuccessListener((msg, data, extras) -> onDoctorsLoaded(msg, data, extras))
                .setFailListener((errorCode, msg) -> onLoadError(errorCode, msg))
                .setFinishListener(() -> onDoctorsRequestComplete())
                .post();
    }

    private void onDoctorsLoaded(String msg, String data, String extras) {
        //数据加载完成
        List<DocVo> list = JSON.parseArray(data, DocVo.class);
        if (list != null && list.size() > 0) {
            // A non-empty result replaces docList entirely; an empty one shows the empty state and
            // passes this activity, the refresh listener, to it.
            docList.clear();
            docList.addAll(list);
            docAdapter.notifyDataSetChanged();
            viewHelper.showContent();
        } else {
            //空数据
            viewHelper.showEmpty(this);
        }
    }

    private void onLoadError(int errorCode, String msg) {
        //数据获取失败
        viewHelper.showError(v -> onDoctorsRetry(v));
    }

    private void onDoctorsRetry(View v) {
        loadDoctors();
    }

    private void onDoctorsRequestComplete() {
        // Stops the pull-to-refresh indicator through the helper that now wraps the refresh
        // layout.
        viewHelper.finishRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending schedule and doctor requests when the screen is destroyed.
        RequestUtils.cancelRequest(scheduleRequest);
        RequestUtils.cancelRequest(doctorRequest);
    }

    /**
     * Closes this screen when a RefreshEvent is posted, with delivery on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(RefreshEvent event) {
        finish();
    }

    @Override
    public List<SchedulesVo> getSchedules() {
        return null;
    }
}
