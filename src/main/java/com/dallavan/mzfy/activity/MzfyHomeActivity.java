/*
 * Lists outpatient expense records for the current family member and opens the detail page for a
 * tapped record. onCreate sets up the views and the change-family button, then calls
 * loadFamilyList. Whenever onFamilyReady or onFamilyUpdated is called, the name is shown and
 * loadExpenses posts the hospital and card codes. The response either replaces the shared records
 * list behind the adapter or switches the loading helper to its empty or error state, and the
 * error state's retry reloads.
 */
package com.dallavan.mzfy.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.mzfy.R;
import com.dallavan.mzfy.model.MzfyVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 门诊费用
 */

@Route(path = "/mzfy/MzfyHomeActivity")
public class MzfyHomeActivity extends BaseChangeFamilyActivity {

    private SimpleAdapter<MzfyVo> adapter;
    /**
     * Backing list handed to the adapter. onExpensesLoaded refills it in place, so the adapter
     * sees the new data after notifyDataSetChanged.
     */
    private List<MzfyVo> records = new ArrayList<>();
    private TextView nameView;
    /**
     * Created lazily and reused for every load and retry. onDestroy cancels it.
     */
    private ApiRequest expenseRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzfy_activity_home);
        // Set before any click, because onChangeFamilyClick passes it as isNeedToSelectCard.
        useCardDialog = false;
        initViews();
        initChangeFamily();
        loadFamilyList();
    }

    /**
     * 初始化
     */
    private void initViews() {
        ScreenUtils.setTransparentStatusBar(this);
        setupToolbar(getResString(R.string.mzfy));
        ScreenUtils.setNavigationIcon(toolbar, R.drawable.base_back_white_01);
        ScreenUtils.fitStatusBar(this, toolbar);

        nameView = findViewById(R.id.name_tv);
        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
        initRecyclerView();
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        adapter = new SimpleAdapter<MzfyVo>(context, R.layout.mzfy_item_home, records) {
            @Override
            protected void convert(CommonViewHolder holder, MzfyVo item, int position) {
                holder.setText(R.id.date_tv, item.costDate);
                TextView view = holder.getView(R.id.amount_tv);
                // costAmount is a string, so a value that is not a number makes Double.parseDouble
                // throw NumberFormatException during binding.
                view.setText(PriceUtil.formatPrice(Double.parseDouble(item.costAmount), 12, 16));

                // The divider is hidden only on the last row. For example, with 3 records it shows
                // at positions 0 and 1.
                holder.setVisible(R.id.divider_view, position != records.size() - 1);

                ClickUtil.setOnClickListener(holder.getItemView(), view1 -> openDetail(item, view1));
            }

            /**
             * 打开记录详细页面
             */
            private void openDetail(MzfyVo item, View view) {
                // The keys familyVo and mzfyVo must match the @Autowired names in
                // MzfyDetailActivity, or its fields stay null.
                ARouter.getInstance().build("/mzfy/MzfyDetailActivity").withParcelable("familyVo", family).withParcelable("mzfyVo", item).navigation();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * 初始化更改档案
     */
    private void initChangeFamily() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
    }

    /**
     * 更改档案点击
     */
    private void onChangeFamilyClick(View view) {
        ARouter.getInstance().build("/family/ChangeFamilyActivity").withBoolean("isNeedToSelectCard", useCardDialog).navigation();
    }

    /**
     * 加载门诊费用列表
     */
    private void loadExpenses() {
        // The loading state is shown on every call, including retries, before the request is sent.
        viewHelper.showLoading("门诊费用查询中...");
        if (expenseRequest == null) expenseRequest = new ApiRequest();
        expenseRequest.setUrl("auth/outpatient/listOutpatientExpenses")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientCode", family.cardStr)
                .setSuccessListener(this::onExpensesLoaded)
                .setFailListener(this::onExpensesError)
                .post();
    }

    /**
     * 门诊费用列表加载完成
     */
    private void onExpensesLoaded(String msg, String data, String extras) {
        List<MzfyVo> mzfyVos = JSON.parseArray(data, MzfyVo.class);
        // A null or empty result shows the empty state and leaves records and the adapter as they
        // were.
        if (mzfyVos != null && mzfyVos.size() > 0) {
            records.clear();
            records.addAll(mzfyVos);
            adapter.notifyDataSetChanged();
            viewHelper.showContent();
        } else {
            viewHelper.showEmpty();
        }
    }

    /**
     * 门诊费用列表加载错误
     */
    private void onExpensesError(int errorCode, String message) {
        ToastUtil.show(message);
        // The retry handler calls loadExpenses again, reusing the same request.
        viewHelper.showError(this::onRetryClick);
    }

    /**
     * 点击重试
     */
    private void onRetryClick(View view) {
        loadExpenses();
    }

    @Override
    protected void onFamilyReady() {
        nameView.setText(family.realname);
        loadExpenses();
    }

    /**
     * Takes the same steps as onFamilyReady, so a family change refreshes both the name and the
     * list.
     */
    @Override
    protected void onFamilyUpdated() {
        nameView.setText(family.realname);
        loadExpenses();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(expenseRequest);
    }
}
