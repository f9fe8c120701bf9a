/*
 * Shows one patient's inpatient charges for a single day, grouped by cost category in an
 * expandable list. onCreate sets currentDate to today, then loadBill posts the hospital code, the
 * patient identity from familyVo and that date; onBillLoaded binds the header summary from the
 * first returned record and rebuilds costGroups for the adapter. The day arrows, the date picker
 * and the error retry all change or keep currentDate and call loadBill again. An app bar offset
 * listener tracks headerState and, once the bar fully collapses, swaps the full header for a
 * compact bar with its own date row.
 */
package com.dallavan.inventory.activity;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.inventory.R;
import com.dallavan.inventory.adapter.CostExpandableAdapter;
import com.dallavan.inventory.model.CostDetailVo;
import com.dallavan.inventory.model.CostVo;
import com.dallavan.inventory.model.InventoryVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Route(path = "/inventory/ZyfyActivity")
public class ZyfyActivity extends BaseActivity {

    /**
     * Filled from the "familyVo" intent extra by the companion injector; loadBill reads
     * patientcode, cardtype and idcard from it on every request.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    private CostExpandableAdapter adapter;
    /**
     * Shared with the adapter: onBillLoaded clears and refills this same list, then calls
     * adapter.refresh.
     */
    private List<ExpandableItem<CostVo, CostDetailVo>> costGroups = new ArrayList<>();
    /**
     * Created on the first loadBill and reused for every later request.
     */
    private ApiRequest requestClient;

    private ActionBar actionBar;
    private LinearLayout fixedLayout, barLayout;
    private TextView titleTv, nameTv, deptTv, totalCostTv, balanceTv, barTotalCostTv, barBalanceTv, barNameTv, inHospNumTv, inHospDateTv, dateTv, dayCostTv;
    private ImageView beforeIv, afterIv;
    /**
     * Twins of dateTv and dayCostTv in the row shown only when the bar is collapsed; loadBill,
     * bindSummary and clearCosts always write both copies.
     */
    private TextView fixedDateTv, fixedDayCostTv;
    private ImageView fixedBeforeIv, fixedAfterIv;

    /**
     * Null until the first offset callback; it is remembered so each bar switch runs once per
     * state change rather than on every scroll step.
     */
    private ScrollState headerState;

    public enum ScrollState {
        EXPANDED, COLLAPSED, MIDDLE
    }

    private String currentDate;//当前时间，格式yyyy-MM-dd

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_zyfy);

        // Views are bound before the listeners use them, and loadBill runs last because it writes
        // dateTv and uses viewHelper.
        currentDate = DateUtil.formatDate(new Date());
        initViews();
        initListeners();
        loadBill();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.inventory_zy_cost));

        fixedLayout = (LinearLayout) findViewById(R.id.fixed_layout);
        barLayout = (LinearLayout) findViewById(R.id.bar_layout);
        titleTv = (TextView) findViewById(R.id.title_tv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        deptTv = (TextView) findViewById(R.id.dept_tv);
        totalCostTv = (TextView) findViewById(R.id.total_cost_tv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        barTotalCostTv = (TextView) findViewById(R.id.bar_total_cost_tv);
        barBalanceTv = (TextView) findViewById(R.id.bar_balance_tv);
        barNameTv = (TextView) findViewById(R.id.bar_name_tv);
        inHospNumTv = (TextView) findViewById(R.id.in_hosp_num_tv);
        inHospDateTv = (TextView) findViewById(R.id.in_hosp_date_tv);
        dateTv = (TextView) findViewById(R.id.date_tv);
        dayCostTv = (TextView) findViewById(R.id.day_cost_tv);
        beforeIv = (ImageView) findViewById(R.id.before_iv);
        afterIv = (ImageView) findViewById(R.id.after_iv);
        fixedDateTv = (TextView) findViewById(R.id.fixed_date_tv);
        fixedDayCostTv = (TextView) findViewById(R.id.fixed_day_cost_tv);
        fixedBeforeIv = (ImageView) findViewById(R.id.fixed_before_iv);
        fixedAfterIv = (ImageView) findViewById(R.id.fixed_after_iv);

        adapter = new CostExpandableAdapter(context, costGroups);
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // With nested scrolling off, the RecyclerView does not pass its scroll events to a
        // nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // viewHelper switches load_layout between the loading, empty, error and content states
        // used by loadBill and its callbacks.
        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
    }

    private void initListeners() {
        //标题折叠监听
        actionBar = getSupportActionBar();
        assert actionBar != null;
        // Runs after actionBar is fetched, because the bar switches triggered by the offset
        // listener use it.
        initAppBar();

        findViewById(R.id.bar_back_iv).setOnClickListener(view -> onBackClick(view));

        beforeIv.setOnClickListener(view -> onPrevDayClick(view));
        afterIv.setOnClickListener(view -> onNextDayClick(view));
        findViewById(R.id.date_tv).setOnClickListener(v -> onDateClick(v));

        fixedBeforeIv.setOnClickListener(view -> onFixedPrevDayClick(view));
        fixedAfterIv.setOnClickListener(view -> onFixedNextDayClick(view));
        findViewById(R.id.fixed_date_tv).setOnClickListener(v -> onFixedDateClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    /*前一天*/
    private void onPrevDayClick(View v) {
        // Moves back one day with no lower limit and reloads.
        currentDate = DateUtil.getPreviousDay(currentDate);
        loadBill();
    }

    /*后一天*/
    private void onNextDayClick(View v) {
        // The next day is computed first and kept only if it is before today, so a refused step
        // leaves currentDate unchanged and sends no request; from yesterday, the step to today is
        // refused with a toast.
        String newDate = DateUtil.getNextDay(currentDate);
        if (DateUtil.isTodayOrLater(newDate)) {
            ToastUtil.show("无法查询今天及以后的住院费用");
            return;
        }
        currentDate = newDate;
        loadBill();
    }

    /*日期点击*/
    private void onDateClick(View v) {
        showDatePicker();
    }

    /*前一天*/
    private void onFixedPrevDayClick(View v) {
        // Same behaviour as the header arrows, for the fixed row shown when collapsed.
        currentDate = DateUtil.getPreviousDay(currentDate);
        loadBill();
    }

    /*后一天*/
    private void onFixedNextDayClick(View v) {
        String newDate = DateUtil.getNextDay(currentDate);
        if (DateUtil.isTodayOrLater(newDate)) {
            ToastUtil.show("无法查询今天及以后的住院费用");
            return;
        }
        currentDate = newDate;
        loadBill();
    }

    /*日期点击*/
    private void onFixedDateClick(View v) {
        showDatePicker();
    }

    private void showDatePicker() {
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, R.style.MyDatePickerDialogTheme,
                (view1, year, month, dayOfMonth) -> onDateSet(view1, year, month, dayOfMonth),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = dialog.getDatePicker();
        // The picker opens on today; capping at the current time blocks future dates, but today
        // itself can still be picked, unlike with the next-day arrows.
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    private void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear is zero-based, so it is raised by one and padded like the day to build
        // yyyy-MM-dd: monthOfYear 2 and dayOfMonth 7 give "03" and "07".
        String month = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1) + "";
        String day = dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth + "";
        currentDate = year + "-" + month + "-" + day;
        loadBill();
    }

    /*查询账单*/
    private void loadBill() {
        // Both date labels change before the request, so the shown date is the requested one even
        // if the request fails.
        dateTv.setText(currentDate);
        fixedDateTv.setText(currentDate);
        viewHelper.showLoading("住院费用查询中...");
        if (requestClient == null) requestClient = new ApiRequest();
        // The hospital code comes from the logged-in user's orgid and costDate is currentDate;
        // dismissLoading is registered as the finish listener.
        requestClient.setUrl("auth/onedaybill/listBill")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientCode", familyVo.patientcode)
                .addParam("patientIdentityCardType", familyVo.cardtype)
                .addParam("patientIdentityCardNumber", familyVo.idcard)
                .addParam("costDate", currentDate)
                .setSuccessListener((msg, json, extras) -> onBillLoaded(msg, json, extras))
                .setFailListener((errorNo, error) -> onBillError(errorNo, error))
                .setFinishListener(() -> dismissLoading())
                .post();
    }

    private void onBillLoaded(String msg, String json, String extras) {
        // The record list is parsed from the json argument (the reply's data); extras is not read.
        List<InventoryVo> data = JSON.parseArray(json, InventoryVo.class);
        // A null or empty list shows the empty view and blanks only the day-cost labels.
        if (data == null || data.size() <= 0) {
            ToastUtil.show("未查询到住院费用记录");
            viewHelper.showEmpty();
            clearCosts();
            return;
        }
        InventoryVo vo = data.get(0);
        // Only the first record is used, and its summary is bound before the cost list is checked,
        // so header totals update even for a day with no categories.
        bindSummary(vo);
        List<CostVo> costList = vo.mainCostList;
        if (costList == null || costList.size() <= 0) {
            ToastUtil.show("未查询到住院费用记录");
            viewHelper.showEmpty();
            clearCosts();
        } else {
            // Rebuilt from scratch so groups from the previous date do not remain.
            costGroups.clear();
            for (int i = 0; i < costList.size(); i++) {
                CostVo costVo = costList.get(i);
                // The first category is forced open; the others keep whatever isExpanded the reply
                // set. With three categories, three groups are added and only the first is sure to
                // be expanded.
                if (i == 0) costVo.isExpanded = true;
                costGroups.add(new ExpandableItem<>(costVo, costVo.costList, costVo.isExpanded));
            }
            adapter.refresh();
            viewHelper.showContent();
        }
    }

    private void onBillError(int errorNo, String error) {
        ToastUtil.show(error);
        clearCosts();
        // The error view's retry reloads the same currentDate.
        viewHelper.showError(rootView -> onRetryClick(rootView));
    }

    private void onRetryClick(View v) {
        loadBill();
    }

    private void clearCosts() {
        dayCostTv.setText("");
        fixedDayCostTv.setText("");
    }

    /**
     * Header and bar labels both go through PriceUtil.formatPrice.
     */
    private void bindSummary(InventoryVo vo) {
        nameTv.setText(vo.patientName);
        barNameTv.setText(vo.patientName);
        deptTv.setText(vo.departmentName);
        totalCostTv.setText(PriceUtil.formatPrice(vo.totalFee));
        barTotalCostTv.setText(PriceUtil.formatPrice(vo.totalFee));
        balanceTv.setText(PriceUtil.formatPrice(vo.balance));
        barBalanceTv.setText(PriceUtil.formatPrice(vo.balance));
        inHospNumTv.setText(vo.inHospitalRecordCode);
        inHospDateTv.setText(vo.inDate);
        dayCostTv.setText(PriceUtil.formatPrice(vo.totalCost, 12, 16));
        fixedDayCostTv.setText(PriceUtil.formatPrice(vo.totalCost, 12, 16));
    }

    /**
     * 初始化标题栏折叠监听
     */
    private void initAppBar() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> onAppBarOffset(appBarLayout1, verticalOffset));
    }

    /**
     * Offset 0 marks EXPANDED without changing views; reaching the full scroll range switches to
     * the compact bar once; any offset in between restores the full header only when coming from
     * COLLAPSED. With a range of 300, -300 collapses, then -150 restores the header and sets
     * MIDDLE.
     */
    private void onAppBarOffset(AppBarLayout appBarLayout, int verticalOffset) {
        if (verticalOffset == 0) {
            headerState = ScrollState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (headerState != ScrollState.COLLAPSED) {
                showCollapsedBar();
                headerState = ScrollState.COLLAPSED;
            }
        } else {
            if (headerState != ScrollState.MIDDLE) {
                if (headerState == ScrollState.COLLAPSED) {
                    showExpandedBar();
                }
                headerState = ScrollState.MIDDLE;
            }
        }
    }

    private void setAppBarHeight(int heightDp) {
        // The cast requires the toolbar's layout params to be FrameLayout.LayoutParams; the dp
        // value is converted to pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        params.height = DensityUtil.dp2px(heightDp);
        toolbar.setLayoutParams(params);
    }

    /**
     * Full-header look: title shown, compact bar and fixed date row hidden, 50dp toolbar with the
     * up arrow, white status bar in light mode.
     */
    private void showExpandedBar() {
        titleTv.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        fixedLayout.setVisibility(View.GONE);
        setAppBarHeight(50);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The status bar is recoloured only above API 21, since the check is strictly greater than
        // LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    /**
     * Compact look: title hidden, bar and fixed date row shown, 60dp toolbar without the up arrow,
     * main-colour status bar in dark mode.
     */
    private void showCollapsedBar() {
        titleTv.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        fixedLayout.setVisibility(View.VISIBLE);
        setAppBarHeight(60);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.main));
            StatusBarUtil.setDarkMode(getWindow());
        }
    }
}
