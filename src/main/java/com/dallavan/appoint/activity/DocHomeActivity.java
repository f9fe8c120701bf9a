/*
 * Shows one doctor's profile and a horizontally scrolling grid of dates, each with a morning and
 * an afternoon slot, then hands a chosen appointment number on to the confirm page. Loading runs
 * as a chain: the schedule cycle request fills dateList, its success starts the home-page request,
 * and that result binds the profile. It then starts a worker thread that pins each schedule onto
 * its date's half-day slot before the adapter refreshes. Tapping a bookable slot requests that
 * slot's numbers, shows a picker dialog and routes onward with the pick. The calendar dialog uses
 * scheduleDates to reload by date, and a RefreshEvent closes the page.
 */
package com.dallavan.appoint.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.dialog.CalendarDialog;
import com.dallavan.appoint.dialog.HalfDayNumDialog;
import com.dallavan.appoint.dialog.HeaderLoader;
import com.dallavan.appoint.model.DateVo;
import com.dallavan.appoint.model.DocHomeVo;
import com.dallavan.appoint.model.NumberVo;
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
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 专家主页
 */
@Route(path = "/appoint/DocHomeActivity")
public class DocHomeActivity extends BaseAllDayNumActivity {
    /**
     * Filled from the "docVo" extra; initViews reads docVo.doctorCode at once, so it must be
     * non-null by the time onCreate runs initViews.
     */
    @Autowired(name = "docVo")
    DocVo docVo;
    private TextView docNameTv;
    private TextView levelTv;
    private TextView deptTv;
    private TextView barDocTv;
    private TextView barLevelTv;
    private TextView barDeptTv;
    private TextView goodAtTv;
    private TextView introductionTv;
    private SimpleAdapter<DateVo> scheduleAdapter;
    private DocHomeVo docHomeVo;
    private ApiRequest scheduleCycleRequest;
    private ApiRequest doctorHomePageRequest;
    private ApiRequest numberRequest;
    /**
     * Backs scheduleAdapter; filled once by onScheduleCycleLoaded, and buildScheduleData later
     * writes the morning and afternoon schedules into these same elements.
     */
    private List<DateVo> dateList = new ArrayList<>();
    private List<NumberVo> numberList = new ArrayList<>();
    /**
     * Distinct dates having at least one non-stopped slot with numbers, handed to CalendarDialog
     * as its date status list.
     */
    private List<String> scheduleDates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_doc_home);
        ScreenUtils.setTransparentStatusBar(this);
        // initViews must come first, because initListeners attaches handlers to goodAtTv and
        // introductionTv, which initViews assigns.
        initViews();
        initListeners();
        loadScheduleCycle();
    }

    private void initViews() {
        // The status bar was made transparent just before, so the bar is padded down by its height
        // to keep its content out from under it.
        findViewById(R.id.bar_layout).setPadding(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        docNameTv = findViewById(R.id.doc_tv);
        levelTv = findViewById(R.id.level_tv);
        deptTv = findViewById(R.id.dept_tv);
        barDocTv = findViewById(R.id.bar_doc_tv);
        barLevelTv = findViewById(R.id.bar_level_tv);
        barDeptTv = findViewById(R.id.bar_dept_tv);
        goodAtTv = findViewById(R.id.good_at_tv);
        introductionTv = findViewById(R.id.introduction_tv);
        // The same avatar loads twice: once into the large card and once into the compact copy in
        // the top bar.
        HeaderLoader.loadHeader(context, docVo.doctorCode, (ImageView) findViewById(R.id.doc_header_iv));
        HeaderLoader.loadHeader(context, docVo.doctorCode, (ImageView) findViewById(R.id.bar_doc_header_iv));
        initAdapter();
    }

    private void initAdapter() {
        scheduleAdapter = new SimpleAdapter<DateVo>(context, R.layout.appoint_item_appoint_doc_home, dateList) {
            @Override
            protected void convert(CommonViewHolder viewHolder, DateVo dateVo, int position) {
                viewHolder.setText(R.id.week_tv, dateVo.weekOfDay);
                viewHolder.setText(R.id.date_tv, dateVo.getMonthDay());
                TextView morningTv = viewHolder.getView(R.id.morning_tv);
                TextView afternoonTv = viewHolder.getView(R.id.afternoon_tv);
                View morningLine = viewHolder.getView(R.id.morning_view);
                View afternoonLine = viewHolder.getView(R.id.afternoon_view);
                LinearLayout itemLayout = viewHolder.getView(R.id.item_layout);
                ViewGroup.LayoutParams layoutParams = itemLayout.getLayoutParams();
                // Fits seven cells across the screen: for example, if dp2px(40.5f) gives 122 on a
                // 1080px-wide screen, each cell is (1080 - 122) / 7 = 136px, using integer
                // division.
                layoutParams.width = (ScreenUtils.getScreenWidth() - DensityUtil.dp2px(40.5f)) / 7;
                itemLayout.setLayoutParams(layoutParams);
                //上午号源
                SchedulesVo morningVo = dateVo.morningSchedules;
                // A recycled cell may still carry the listener from an earlier bind, so it is
                // dropped here and only the bookable branch below sets one again.
                morningTv.setOnClickListener(null);
                // A null schedule leaves the slot blank; isStop is checked before isHasNum, so a
                // stopped slot shows the stopped text even if it has numbers.
                if (morningVo != null) {
                    if (!morningVo.isStop()) {
                        if (morningVo.isHasNum()) {
                            morningTv.setText(getResources().getString(R.string.appoint_appoint));
                            morningTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                            morningLine.setVisibility(View.VISIBLE);
                            ClickUtil.setOnClickListener(morningTv, v -> onMorningClick(morningVo, dateVo, v));
                        } else {
                            morningTv.setText(getResources().getString(R.string.appoint_full));
                            morningTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                            morningLine.setVisibility(View.GONE);
                        }
                    } else {
                        morningTv.setText("停诊");
                        morningTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                        morningLine.setVisibility(View.GONE);
                    }
                } else {
                    morningTv.setText("");
                    morningLine.setVisibility(View.GONE);
                }
                //下午号源
                SchedulesVo afterVo = dateVo.afternoonSchedules;
                afternoonTv.setOnClickListener(null);
                if (afterVo != null) {
                    if (!afterVo.isStop()) {
                        if (afterVo.isHasNum()) {
                            afternoonTv.setText(getResources().getString(R.string.appoint_appoint));
                            afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                            afternoonLine.setVisibility(View.VISIBLE);
                            ClickUtil.setOnClickListener(afternoonTv, v -> onAfternoonClick(afterVo, dateVo, v));
                        } else {
                            afternoonTv.setText(getResources().getString(R.string.appoint_full));
                            afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                            afternoonLine.setVisibility(View.GONE);
                        }
                    } else {
                        afternoonTv.setText("停诊");
                        afternoonTv.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
                        afternoonLine.setVisibility(View.GONE);
                    }
                } else {
                    afternoonTv.setText("");
                    afternoonLine.setVisibility(View.GONE);
                }
            }

            // Both handlers make the same call; the half-day is told apart only by the timeFlag
            // inside the SchedulesVo passed along.
            private void onMorningClick(SchedulesVo schedulesVo, DateVo dateVo, View v) {
                loadNumbers(schedulesVo, dateVo.date);
            }

            private void onAfternoonClick(SchedulesVo schedulesVo, DateVo dateVo, View v) {
                loadNumbers(schedulesVo, dateVo.date);
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(scheduleAdapter);
    }

    private void initListeners() {
        findViewById(R.id.back_iv).setOnClickListener(this::onBackClick);
        ClickUtil.setOnClickListener(findViewById(R.id.see_more_layout), this::onSeeMoreClick);
        ClickUtil.setOnClickListener(goodAtTv, this::onGoodAtClick);
        ClickUtil.setOnClickListener(introductionTv, this::onResumeClick);
        // View.setOnScrollChangeListener exists only from API 23, so the fade effect is set up
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            initScrollAlpha();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSeeMoreClick(View view) {
        // Dates in scheduleDates are passed as the dialog's status; picking a date reloads through
        // refreshByDate.
        new CalendarDialog(context)
                .setStatus(scheduleDates)
                .setDateSelectListener(date -> refreshByDate(date))
                .create()
                .show();
    }

    /**
     * 切换时间，重新加载排班信息
     */
    private void refreshByDate(String date) {
        // schedulingDate, firstNumbers and secondNumbers are not declared in this file, and the
        // loadNumbers(DocVo, int) overload called below resolves outside it too, not to the
        // private (SchedulesVo, String) method further down.
        schedulingDate = date;
        showLoading();
        firstNumbers.clear();
        secondNumbers.clear();
        loadNumbers(docVo, 1);
    }

    private void onGoodAtClick(View view) {
        // docHomeVo stays null until the home-page request succeeds, so taps before then, or on
        // empty text, do nothing.
        if (docHomeVo != null && !TextUtils.isEmpty(docHomeVo.doctorGoodAt)) {
            openDocInfo("擅长", docHomeVo.doctorGoodAt);
        }
    }

    private void onResumeClick(View view) {
        if (docHomeVo != null && !TextUtils.isEmpty(docHomeVo.doctorResume)) {
            openDocInfo("简介", docHomeVo.doctorResume);
        }
    }

    private void openDocInfo(String title, String content) {
        // DocInfoActivity reads these two extras into its title and content fields.
        ARouter.getInstance().build("/appoint/DocInfoActivity")
                .withString("title", title)
                .withString("content", content)
                .navigation();
    }

    /**
     * 随滚动渐隐专家卡片，同时渐显标题栏中的专家信息
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initScrollAlpha() {
        LinearLayout docLayout = findViewById(R.id.doc_layout);
        CardView cardView = findViewById(R.id.card_view);
        // Takes the height from the layout params, which gives the card's pixel height when the
        // layout sets one explicitly.
        float cardHeight = cardView.getLayoutParams().height;
        ScrollView scrollView = findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float y = scrollY;
                float alpha;
                // With cardHeight 600 and scrollY 150, the card gets alpha 0.75 and the bar's
                // doctor info gets 0.25; from scrollY 600 on, the card is fully hidden and the bar
                // info fully shown.
                if (y <= cardHeight) {
                    alpha = 1 - (y / cardHeight);
                } else {
                    alpha = 0;
                }
                cardView.setAlpha(alpha);
                docLayout.setAlpha(1.0f - alpha);
            }
        });
    }

    /**
     * 绑定专家信息
     */
    private void bindDocInfo() {
        // A doctorType of 0 counts as unset and is taken from the server, as is an empty
        // department code or name; since docVo and deptVo are changed in place, later number and
        // confirm requests send these values.
        if (docVo.doctorType == 0) {
            docVo.doctorType = docHomeVo.doctorType;
        }
        if (TextUtils.isEmpty(deptVo.departmentCode)) {
            deptVo.departmentCode = docHomeVo.departmentCode;
        }
        if (TextUtils.isEmpty(deptVo.departmentName)) {
            deptVo.departmentName = docHomeVo.departmentName;
        }
        docNameTv.setText(docVo.doctorName);
        // The doctor's name comes from the passed docVo, while level, specialty and résumé text
        // come only from the server reply.
        levelTv.setText(docHomeVo.doctorLevel);
        deptTv.setText(deptVo.departmentName);
        barDocTv.setText(docVo.doctorName);
        barLevelTv.setText(docHomeVo.doctorLevel);
        barDeptTv.setText(deptVo.departmentName);
        goodAtTv.setText(docHomeVo.doctorGoodAt);
        introductionTv.setText(docHomeVo.doctorResume);
    }

    /**
     * 查询排班周期
     */
    private void loadScheduleCycle() {
        // The loading indicator spans both chained requests; it is dismissed on either failure
        // path, or in refreshAdapter once the schedules are built.
        showLoading();
        // Each request object is created lazily and kept in a field so onDestroy can cancel it.
        if (scheduleCycleRequest == null) {
            scheduleCycleRequest = new ApiRequest();
        }
        scheduleCycleRequest
                .setUrl("auth/appointment/listScheduleCycle")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .setSuccessListener(this::onScheduleCycleLoaded)
                .setFailListener(this::onScheduleCycleFailed)
                .post();
    }

    private void onScheduleCycleLoaded(String msg, String data, String extras) {
        List<DateVo> list = JSON.parseArray(data, DateVo.class);
        // A null or empty cycle ends the chain here, so the home page is never requested.
        if (list != null && list.size() > 0) {
            dateList.addAll(list);
            //开始查询专家首页
            loadDoctorHomePage();
        } else {
            dismissLoading();
            ToastUtil.show("获取号源失败");
        }
    }

    private void onScheduleCycleFailed(int errorCode, String error) {
        dismissLoading();
        ToastUtil.show(error);
    }

    /**
     * 查询专家首页
     */
    private void loadDoctorHomePage() {
        if (doctorHomePageRequest == null) {
            doctorHomePageRequest = new ApiRequest();
        }
        doctorHomePageRequest.setUrl("auth/appointment/getDoctorHomePage")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("departmentCode", deptVo.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("doctorType", docVo.doctorType)
                .addParam("outpatientTpye", 1)
                .setSuccessListener(this::onDoctorHomePageLoaded)
                .setFailListener(this::onDoctorHomePageFailed)
                .post();
    }

    private void onDoctorHomePageLoaded(String msg, String data, String extras) {
        docHomeVo = JSON.parseObject(data, DocHomeVo.class);
        // With no listSchedule in the reply, neither the profile nor the grid is bound, and the
        // grid stays empty.
        if (docHomeVo != null && docHomeVo.listSchedule != null) {
            bindDocInfo();
            computeSchedules(docHomeVo.listSchedule);
        } else {
            ToastUtil.show("暂无排班");
            dismissLoading();
        }
    }

    private void onDoctorHomePageFailed(int errorCode, String error) {
        ToastUtil.show(error);
        dismissLoading();
    }

    @Override
    public List<SchedulesVo> getSchedules() {
        // Returns null both before the home page has loaded and when it carried no schedule list.
        return docHomeVo != null && docHomeVo.listSchedule != null ? docHomeVo.listSchedule : null;
    }

    /**
     * 查询号源
     */
    private void loadNumbers(SchedulesVo schedules, String selectDate) {
        // Unlike the load chain, this request hides the indicator through its finish listener,
        // after success and failure alike.
        showLoading();
        if (numberRequest == null) {
            numberRequest = new ApiRequest();
        }
        numberRequest.setUrl("auth/appointment/listNumber")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("departmentCode", deptVo.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("schedulingDate", selectDate)
                .addParam("doctorType", docVo.doctorType)
                .addParam("timeFlag", schedules.timeFlag)
                .addParam("outpatientTpye", 1)
                .setSuccessListener((msg, data, extras) -> onNumbersLoaded(schedules, selectDate, msg, data, extras))
                .setFailListener((errorCode, error) -> onLoadError(errorCode, error))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    private void onNumbersLoaded(SchedulesVo schedules, String selectDate, String msg, String data, String extras) {
        List<NumberVo> numberVos = JSON.parseArray(data, NumberVo.class);
        if (numberVos != null && numberVos.size() > 0) {
            // numberList is replaced for each slot rather than added to, and that same list is
            // handed to the picker dialog.
            numberList.clear();
            numberList.addAll(numberVos);
            showNumberPicker(schedules, selectDate);
        } else {
            ToastUtil.show("暂无号源");
        }
    }

    private static void onLoadError(int errorCode, String error) {
        ToastUtil.show(error);
    }

    private void showNumberPicker(SchedulesVo schedules, String selectDate) {
        new HalfDayNumDialog(context)
                .setDeptName(deptVo.departmentName)
                .setPrice(schedules.regFee)
                .setNumbers(numberList)
                .setListener((list, selectPosition) -> onNumberPicked(schedules, selectDate, list, selectPosition))
                .create()
                .show();
    }

    /**
     * 号源选择完成
     */
    private void onNumberPicked(SchedulesVo schedules, String selectDate, List<NumberVo> list, int selectPosition) {
        //没有坐诊地址，使用排班的
        DocVo pickedDocVo = docVo;
        if (TextUtils.isEmpty(docVo.visitAddress)) {
            // A copy takes the fallback address to the confirm page, so the shared docVo keeps
            // none for later picks.
            pickedDocVo = copyOf(docVo);
            pickedDocVo.visitAddress = schedules.visitAddress;
        }
        // The picked NumberVo is an element of numberList and is changed in place, so the confirm
        // page receives the fee together with the number.
        NumberVo numberVo = list.get(selectPosition);
        numberVo.regFee = schedules.regFee;
        ARouter.getInstance().build("/appoint/AppointConfirmActivity")
                .withBoolean("isCloud", isCloud)
                .withParcelable("docVo", pickedDocVo)
                .withParcelable("deptVo", deptVo)
                .withString("selectDate", selectDate)
                .withInt("timeFlag", schedules.timeFlag)
                .withParcelable("numberVo", numberVo)
                .navigation();
    }

    /**
     * 在子线程中计算排班信息：是否有号源，以及排班是否停诊
     */
    private void computeSchedules(List<SchedulesVo> schedulesList) {
        // Each successful home-page load starts one new thread; the adapter is told about changes
        // only afterwards, through runOnUiThread.
        new Thread(() -> buildScheduleData(schedulesList)).start();
    }

    /**
     * 子线程中创建完数据后，切换到UI线程刷新
     */
    private void buildScheduleData(List<SchedulesVo> schedulesList) {
        // Clearing first means a repeated build doesn't pile up dates, and the contains check
        // lists a date only once even when both its halves are bookable.
        scheduleDates.clear();
        for (SchedulesVo schedule : schedulesList) {
            if (!schedule.isStop()) {
                if (schedule.isHasNum() && !scheduleDates.contains(schedule.scheduleDate)) {
                    scheduleDates.add(schedule.scheduleDate);
                }
            }
            //将排班关联到日期列表中
            for (DateVo dateVo : dateList) {
                if (schedule.scheduleDate.equals(dateVo.date)) {
                    if (schedule.timeFlag == 1) {
                        dateVo.morningSchedules = schedule;
                    } else if (schedule.timeFlag == 2) {
                        dateVo.afternoonSchedules = schedule;
                    }
                    break;
                }
            }
        }
        // Adapter notification and indicator dismissal touch views, so they are posted back to the
        // UI thread.
        runOnUiThread(this::refreshAdapter);
    }

    private void refreshAdapter() {
        scheduleAdapter.notifyDataSetChanged();
        // Ends the loading indicator started in loadScheduleCycle once the grid is filled.
        dismissLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All three requests are cancelled, so no callback tries to update this page after it is
        // destroyed.
        RequestUtils.cancelRequest(scheduleCycleRequest);
        RequestUtils.cancelRequest(doctorHomePageRequest);
        RequestUtils.cancelRequest(numberRequest);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(RefreshEvent event) {
        finish();
    }
}
