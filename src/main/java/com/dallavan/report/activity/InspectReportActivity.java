/*
 * Lists one family member's inspection reports and opens a detail screen for the tapped one.
 * onCreate builds the list and refresh views, and loadData shows the loading state, creates one
 * ApiRequest and calls refreshListener to post the query. Pull-to-refresh, the empty view and the
 * error retry all run through that listener. On success inspectList is replaced, on failure a
 * toast and an error view appear, and the finish callback stops the refresh animation.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 检验报告列表
 */
@Route(path = "/report/InspectReportActivity")
public class InspectReportActivity extends BaseActivity {

    /**
     * Forwarded unchanged as the source parameter of the inspection query.
     */
    @Autowired(name = "source")
    int source;

    @Autowired(name = "familyVo")
    FamilyVo familyVo;
    /**
     * Shared with the adapter, so results are copied into this list in place and the field is
     * never reassigned.
     */
    private List<InspectVo> inspectList = new ArrayList<>();
    private SimpleAdapter<InspectVo> adapter;
    private ApiRequest requestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_inspect);
        initViews();
        loadData();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        setupToolbar(getResString(R.string.report_inspect_report));
        adapter = new SimpleAdapter<InspectVo>(context,R.layout.report_item_common,inspectList) {
            @Override
            protected void convert(CommonViewHolder holder, InspectVo vo, int position) {
                holder.setText(R.id.item_name_tv, vo.inspectName);
                holder.setText(R.id.dept_tv, vo.departmentName);
                holder.setText(R.id.date_tv, vo.getInspectDate());
                // No divider under the last row: with 2 reports, only position 0 shows one.
                holder.setVisible(R.id.divider_view,position!=inspectList.size()-1);
                ClickUtil.setOnClickListener(holder.getItemView(),view -> navigateToDetail(vo,view));
            }
            // Sends the tapped InspectVo and this screen's familyVo under the keys inspectVo and
            // familyVo, which the detail screen's injector reads back.
            private void navigateToDetail(InspectVo vo, View view){
                ARouter.getInstance().build("/report/InspectDetailActivity")
                        .withParcelable("inspectVo",vo)
                        .withParcelable("familyVo",familyVo)
                        .navigation();
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(refreshLayout, refreshListener);
        // viewHelper moves refreshLayout between the loading, content, empty and error states
        // picked by the request callbacks.
        viewHelper = new LoadingHelper(refreshLayout);
        viewHelper.setRefreshLayout(refreshLayout);
    }
    /**
     * 加载数据
     */
    private void loadData() {
        viewHelper.showLoading();
        // Created on the first load only and reused on retries and refreshes, so onDestroy cancels
        // through the same object.
        if (requestHelper == null)
            requestHelper = new ApiRequest();
        refreshListener.onRefresh();
    }

    /**
     * As a field initializer it exists before onCreate, so initViews can register it with
     * RefreshUtil and loadData can call it directly.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Card type and number go out empty. The patient is identified by familyVo's cardStr,
            // cardtype and idcard, and the hospital by the logged-in user's orgid.
            requestHelper.setUrl("auth/inspectionreport/listInspectionReport")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientMedicalCardType", "")
                    .addParam("patientMedicalCardNumber", "")
                    .addParam("source", source)
                    .addParam("patientCode", familyVo.cardStr)
                    .addParam("patientIdentityCardType", familyVo.cardtype)
                    .addParam("patientIdentityCardNumber", familyVo.idcard)
                    .setSuccessListener((msg, data, extras) -> onSuccess(msg, data, extras))
                    .setFailListener((errorCode, errorMsg) -> onFailure(errorCode, errorMsg))
                    .setFinishListener(() -> onFinish())
                    .post();
        }

        private void onSuccess(String msg, String data, String extras) {
            List<InspectVo> result = JSON.parseArray(data, InspectVo.class);
            // A null or empty parse result shows the empty view and keeps whatever rows
            // inspectList held before. Retry from there reuses refreshListener.
            if (result != null && result.size() > 0) {
                inspectList.clear();
                inspectList.addAll(result);
                adapter.notifyDataSetChanged();
                viewHelper.showContent();
            } else {
                viewHelper.showEmpty(refreshListener);
            }
        }

        private void onFailure(int errorCode, String errorMsg) {
            ToastUtil.show(errorMsg);
            // The retry calls loadData, so the loading view is shown again before the request is
            // re-posted.
            viewHelper.showError(view -> onRetry(view));
        }

        private void onRetry(View view) {
            loadData();
        }

        private void onFinish() {
            viewHelper.finishRefresh();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the request to RequestUtils for cancellation on destroy. requestHelper is already
        // set here, because onCreate always calls loadData.
        RequestUtils.cancelRequest(requestHelper);
    }
}
