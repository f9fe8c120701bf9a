/*
 * Shows one outpatient expense record for a family member: a header with name, total cost and
 * date, and an expandable list of cost groups with their item lines. onCreate builds the views and
 * then wires the listeners. The header and the list read family and mzfyRecord, which must already
 * hold the intent extras by then. As the app bar scrolls, onOffsetChanged tracks an AppBarState
 * and swaps between a full title header and a compact bar that repeats the same name, cost and
 * date, switching the status bar colour with it.
 */
package com.dallavan.mzfy.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.adapter.MzfyExpandableAdapter;
import com.dallavan.mzfy.model.MzfyChildVo;
import com.dallavan.mzfy.model.MzfyGroupVo;
import com.dallavan.mzfy.model.MzfyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊费用详细页面
 */

@Route(path = "/mzfy/MzfyDetailActivity")
public class MzfyDetailActivity extends BaseActivity {
    private TextView titleView;

    private ActionBar actionBar;
    private LinearLayout barLayout;
    private AppBarLayout appBarLayout;
    private ImageView backButton;

    /**
     * Null until the first offset callback. It lets onOffsetChanged skip repeated header switches
     * while the bar stays in the same region.
     */
    private AppBarState appBarState;

    @Autowired(name = "familyVo")
    FamilyVo family;
    @Autowired(name = "mzfyVo")
    MzfyVo mzfyRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzfy_activity_detail);
        // initViews must run before initListeners, because the listeners use backButton and
        // appBarLayout, which initViews looks up.
        initViews();
        initListeners();
    }

    /**
     * 初始化
     */
    private void initViews() {
        setupToolbar(getResString(R.string.mzfy_detail));
        fillHeaderData();
        initList();

        titleView = findViewById(R.id.title_tv);
        barLayout = findViewById(R.id.bar_layout);
        appBarLayout = findViewById(R.id.app_bar_layout);
        backButton = findViewById(R.id.bar_back_iv);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * 事件监听初始化
     */
    private void initListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        actionBar = getSupportActionBar();
        assert actionBar != null;
        addOffsetListener();
    }

    /**
     * 填充头部数据
     */
    private void fillHeaderData() {
        TextView nameView = findViewById(R.id.name_tv);
        TextView barNameView = findViewById(R.id.bar_name_tv);
        TextView totalCostView = findViewById(R.id.total_cost_tv);
        TextView barTotalCostView = findViewById(R.id.bar_total_cost_tv);
        TextView dateView = findViewById(R.id.date_tv);
        TextView barDateView = findViewById(R.id.bar_date_tv);

        // Each value goes to two views: the expanded header and the compact bar that
        // showCollapsedHeader reveals. A null family or mzfyRecord throws NullPointerException
        // here.
        nameView.setText(family.realname);
        barNameView.setText(family.realname);

        totalCostView.setText(mzfyRecord.costAmount);
        barTotalCostView.setText(mzfyRecord.costAmount);

        dateView.setText(mzfyRecord.costDate);
        barDateView.setText(mzfyRecord.costDate);
    }

    private void initList() {
        List<ExpandableItem<MzfyGroupVo, MzfyChildVo>> items = new ArrayList<>();
        List<MzfyGroupVo> costDetails = this.mzfyRecord.costDetails;
        // Only the first group starts open. It is opened both in the group's own isExpanded flag,
        // which the adapter reads for the arrow and divider, and in the ExpandableItem. An empty
        // costDetails gives an empty list, and a null one throws.
        for (int i = 0; i < costDetails.size(); i++) {
            MzfyGroupVo group = costDetails.get(i);
            if (i == 0) {
                group.isExpanded = true;
                items.add(new ExpandableItem<>(group, group.itmeDetails, true));
            } else {
                items.add(new ExpandableItem<>(group, group.itmeDetails, false));
            }
        }
        MzfyExpandableAdapter adapter = new MzfyExpandableAdapter(context, items);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 给appBarLayout添加偏移监听
     */
    private void addOffsetListener() {
        appBarLayout.addOnOffsetChangedListener(this::onOffsetChanged);
    }

    /**
     * appBarLayout偏移监听
     */
    private void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        LogUtil.log("TAG", "verticalOffset=========" + verticalOffset);
        LogUtil.i("TAG", "appBarLayout的可滑动范围:" + appBarLayout.getTotalScrollRange());
        appBarLayout.getTotalScrollRange();
        // verticalOffset is 0 when the bar is fully expanded and goes negative as it collapses.
        // Example with a total scroll range of 300: an offset of 0 shows the expanded header, -300
        // shows the collapsed header once, and -150 enters MIDDLE, restoring the expanded header
        // only if the previous state was COLLAPSED. The 0 case is not guarded by state, so it
        // reapplies the expanded header on each such callback.
        if (verticalOffset == 0) {
            showExpandedHeader();
            appBarState = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (appBarState != AppBarState.COLLAPSED) {
                showCollapsedHeader();
                appBarState = AppBarState.COLLAPSED;
            }
        } else {
            if (appBarState != AppBarState.MIDDLE) {
                if (appBarState == AppBarState.COLLAPSED) {
                    showExpandedHeader();
                }
                appBarState = AppBarState.MIDDLE;
            }
        }
    }

    /**
     * 显示伸展袋头部
     */
    private void showExpandedHeader() {
        titleView.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The status bar is only changed above API 21, because the check is strictly greater than
        // LOLLIPOP.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    /**
     * 显示折叠头部
     */
    private void showCollapsedHeader() {
        titleView.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.main));
            StatusBarUtil.setDarkMode(getWindow());
        }
    }

    /**
     * EXPANDED means offset 0, COLLAPSED means an offset at or past the full scroll range, and
     * MIDDLE is anything in between.
     */
    public enum AppBarState {
        EXPANDED, COLLAPSED, MIDDLE
    }
}
