/*
 * Shows the costs of one past hospital stay: a header with patient, department, stay number,
 * admission date and total, then a list of days that expand into per-item charges. onCreate binds
 * views, wires the back button and the app-bar offset listener, then loadDates posts the stay
 * number and patient identity to fetch the stay summary and its days. Each day starts with an
 * empty charge list; the first tap fetches that day's charges through a second request and expands
 * it, and later taps only toggle it. As the app bar collapses, the screen swaps a large title for
 * a compact bar, with scrollState holding the last state. Both requests are cancelled in
 * onDestroy.
 */
package com.dallavan.inventory.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.HistoryChildVo;
import com.dallavan.inventory.model.HistoryDetailVo;
import com.dallavan.inventory.model.HistoryGroupVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史住院费用
 */
@Route(path = "/inventory/HistoryZyfyActivity")
public class HistoryZyfyActivity extends BaseActivity {
    /**
     * Both injected fields are read by every request and by the header, so they must be set before
     * loadDates runs.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;
    @Autowired(name = "inHospitalRecordNumber")
    String inHospitalRecordNumber;

    /**
     * Set in setupAppBar and used by both header switches to show or hide the up arrow.
     */
    private ActionBar actionBar;
    private LinearLayout barLayout;
    private TextView titleTv;
    private TextView nameTv;
    private TextView barNameTv;
    private TextView deptTv;
    private TextView inHospNumTv;
    private TextView inHospDateTv;
    private TextView totalCostTv;
    private TextView barTotalCostTv;

    private SimpleAdapter<HistoryGroupVo> groupAdapter;

    private ApiRequest dailyRequest;
    private ApiRequest detailRequest;
    /**
     * Backing list of groupAdapter, replaced in place so the adapter keeps the same reference.
     */
    private List<HistoryGroupVo> groups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_history_zyfy);

        initViews();
        bindActions();
        loadDates();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.inventory_zy_cost));

        barLayout = (LinearLayout) findViewById(R.id.bar_layout);
        titleTv = (TextView) findViewById(R.id.title_tv);
        nameTv = (TextView) findViewById(R.id.name_tv);
        deptTv = (TextView) findViewById(R.id.dept_tv);
        totalCostTv = (TextView) findViewById(R.id.total_cost_tv);
        barTotalCostTv = (TextView) findViewById(R.id.bar_total_cost_tv);
        barNameTv = (TextView) findViewById(R.id.bar_name_tv);
        inHospNumTv = (TextView) findViewById(R.id.in_hosp_num_tv);
        inHospDateTv = (TextView) findViewById(R.id.in_hosp_date_tv);

        // day
        groupAdapter = new SimpleAdapter<HistoryGroupVo>(context, R.layout.inventory_item_group, groups) {
            @Override
            protected void convert(CommonViewHolder holder, final HistoryGroupVo vo, int position) {
                holder.setText(R.id.item_name_tv, vo.costDate);
                holder.setImageResource(R.id.arrow_iv, vo.isExpanded ?
                        R.drawable.inventory_arrow_close : R.drawable.inventory_arrow_open);
                holder.setVisible(R.id.child_rv, vo.isExpanded);

                // detail
                final SimpleAdapter<HistoryChildVo> childAdapter = new SimpleAdapter<HistoryChildVo>(context,
                        R.layout.inventory_item_child, vo.costDetail) {
                    @Override
                    protected void convert(CommonViewHolder holder, HistoryChildVo vo, int position) {
                        holder.setText(R.id.detail_name_tv, vo.itemName);
                        holder.setText(R.id.number_tv, vo.getNumber());
                        TextView amountTv = (TextView) holder.getView(R.id.detail_amount_tv);
                        amountTv.setText(PriceUtil.formatPrice(vo.itemTotalFee, 12, 16));
                    }
                };
                RecyclerView childRecyclerView = (RecyclerView)holder.getView(R.id.child_rv);
                childRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                childRecyclerView.setAdapter(childAdapter);
                // Turns off the inner list's own scrolling so it moves with the outer list.
                childRecyclerView.setNestedScrollingEnabled(false);

                // The listener is replaced on each bind and captures the day currently bound to
                // this row.
                holder.getItemView().setOnClickListener(v -> onGroupClick(vo, v));
            }

            // 展开
            private void onGroupClick(final HistoryGroupVo vo, View v) {
                // A non-empty costDetail means the charges were already fetched: a day with 3
                // charges only toggles, a day with 0 triggers a fetch. A day whose fetch returned
                // nothing stays empty, so each tap fetches again. costDetail must be non-null,
                // which onDatesLoaded ensures.
                if (vo.costDetail.size() > 0) {
                    vo.isExpanded = !vo.isExpanded;
                    notifyDataSetChanged();
                } else {
                    loadGroupCost(vo);
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(groupAdapter);
        recyclerView.setNestedScrollingEnabled(false);

        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
    }

    private void loadGroupCost(final HistoryGroupVo vo) {
        // A modal message that the finish callback dismisses after success or failure.
        showLoadingMessage("查询中...");
        if (detailRequest == null) {
            detailRequest = new ApiRequest();
        }
        // The same request object serves every day, carrying the day's costDate beside the stay
        // number.
        detailRequest.setUrl("auth/hospitalization/listHospitalizationPayment")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("inHospitalRecordNumber", inHospitalRecordNumber)
                .addParam("costDate", vo.costDate)
                .setSuccessListener((msg, data, extra) -> onGroupCostLoaded(vo,msg,data,extra))
                .setFailListener((code, msg) -> onCostLoadError(code, msg))
                .setFinishListener(() -> dismissLoading())
                .post();
    }

    private void onGroupCostLoaded(HistoryGroupVo vo, String msg, String data, String extra) {
        final List<HistoryChildVo> list = JSON.parseArray(data, HistoryChildVo.class);
        if (list != null && list.size() > 0) {
            // Charges go into the list the row's child adapter wraps, and the flag is flipped
            // rather than set, so the day opens only if it was closed before the fetch.
            vo.costDetail.addAll(list);
            vo.isExpanded = !vo.isExpanded;
            groupAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.show("未查询到费用详情");
        }
    }

    /**
     * Only shows the message; the day stays collapsed with an empty list, so the next tap fetches
     * again.
     */
    private static void onCostLoadError(int code, String msg) {
        ToastUtil.show(msg);
    }

    private void bindActions() {
        // This back button sits in the compact bar, which stands in for the up arrow that
        // showCollapsedHeader hides.
        findViewById(R.id.bar_back_iv).setOnClickListener(view -> onBackClicked(view));

        setupAppBar();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void setupAppBar() {
        actionBar = getSupportActionBar();
        // If the theme supplies no action bar, the header switches fail later when they call
        // actionBar.
        assert actionBar != null;

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> onOffsetChanged(appBarLayout1, verticalOffset));
    }

    /**
     * Starts null. A first callback at full collapse still shows the compact header because null
     * differs from COLLAPSED, while a first callback mid-way changes nothing.
     */
    private ScrollState scrollState;

    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded; the expanded header is reapplied on every such callback.
        if (verticalOffset == 0) {
            showExpandedHeader();

            scrollState = ScrollState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (scrollState != ScrollState.COLLAPSED) {
                showCollapsedHeader();
            }

            scrollState = ScrollState.COLLAPSED;
        } else {
            // Example: with range 300 and offset -150, the expanded look is restored only when
            // coming from COLLAPSED; moving down from EXPANDED leaves the header as it is until
            // full collapse.
            if (scrollState != ScrollState.MIDDLE) {
                if (scrollState == ScrollState.COLLAPSED) {
                    showExpandedHeader();
                }
            }

            scrollState = ScrollState.MIDDLE;
        }
    }

    private void showExpandedHeader() {
        titleTv.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The check is strictly greater than LOLLIPOP, so the status-bar color and icon mode
        // change only on API 22 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            // White bar with light-mode icons for the expanded header; the collapsed header uses
            // the main color with dark mode.
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    private void showCollapsedHeader() {
        titleTv.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.main));
            StatusBarUtil.setDarkMode(getWindow());
        }
    }

    private void loadDates() {
        // The full-page loading state; hideDatesLoading ends it on either outcome, and both retry
        // paths return here.
        viewHelper.showLoading("住院费用查询中...");
        if (dailyRequest == null) {
            dailyRequest = new ApiRequest();
        }
        dailyRequest.setUrl("auth/hospitalization/listHospitalizationPaymentDate")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("inHospitalRecordNumber", inHospitalRecordNumber)
                .setSuccessListener((msg, data, extra) -> onDatesLoaded(msg, data, extra))
                .setFailListener((code, msg) -> onDatesLoadError(code, msg))
                .setFinishListener(() -> hideDatesLoading())
                .post();
    }

    private void onDatesLoaded(String msg, String data, String extra) {
        // The response is an array but only its first element is used, as the stay summary holding
        // the daily list.
        final List<HistoryDetailVo> list = JSON.parseArray(data, HistoryDetailVo.class);
        if (list != null && list.size() > 0) {
            final HistoryDetailVo vo = list.get(0);
            showDetail(vo);

            final List<HistoryGroupVo> dailyList = vo.dailyList;
            if (dailyList != null && dailyList.size() > 0) {
                // Each day gets an empty, non-null charge list, which onGroupClick reads as "not
                // fetched yet".
                for (HistoryGroupVo detail : dailyList) {
                    detail.costDetail = new ArrayList<>();
                }

                groups.clear();
                groups.addAll(dailyList);
                groupAdapter.notifyDataSetChanged();

                viewHelper.showContent();
            } else {
                // A summary with no days shows the header but an empty list, with no retry
                // offered.
                viewHelper.showEmpty();
            }
        } else {
            // An empty response is treated like a failure: a toast, then an error view whose retry
            // reloads everything.
            ToastUtil.show("未查询到住院费用信息");
            viewHelper.showError(view -> onDatesRetry(view));
        }
    }

    private void onDatesRetry(View view) {
        loadDates();
    }

    private void onDatesLoadError(int code, String msg) {
        ToastUtil.show(msg);
        viewHelper.showError(view -> onDatesRetryClicked(view));
    }

    private void onDatesRetryClicked(View view) {
        loadDates();
    }

    private void hideDatesLoading() {
        viewHelper.finishRefresh();
    }

    /**
     * The name and total are set on both the full header and the compact bar, so whichever is
     * visible matches.
     */
    private void showDetail(HistoryDetailVo vo) {
        nameTv.setText(family.realname);
        barNameTv.setText(family.realname);
        deptTv.setText(vo.departmentName);
        totalCostTv.setText(PriceUtil.formatPrice(vo.totalFee));
        barTotalCostTv.setText(PriceUtil.formatPrice(vo.totalFee));
        inHospNumTv.setText(inHospitalRecordNumber);
        // Reformats the admission time from date-and-time to date only, dropping the time of day.
        inHospDateTv.setText(DateUtil.formatDate(vo.inDate, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RequestUtils.cancelRequest(dailyRequest);
        // detailRequest is still null if no day was ever tapped.
        RequestUtils.cancelRequest(detailRequest);
    }

    /**
     * The last app-bar position seen by onOffsetChanged, used to apply each header switch only
     * when the state changes.
     */
    public enum ScrollState {
        EXPANDED, COLLAPSED, MIDDLE
    }
}
