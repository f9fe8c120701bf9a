/*
 * Shows the logged-in user's appointments, fetched from listAppointmentWait with visitStatus 1, in
 * a pull-to-refresh list. onActivityCreated builds the adapter and loading helper, then loadData
 * shows loading, creates the ApiRequest once and calls the listener that pull-to-refresh also
 * uses. A non-empty result refills the shared records list in place. An empty result shows the
 * empty state, and a failure shows a toast and an error state whose retry calls loadData. Each row
 * can open detail, payment or cancel screens through ARouter, and onDestroy passes the request to
 * RequestUtils.cancelRequest.
 */
package com.dallavan.appoint.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.model.PayAppointBodyVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class DjzFragment extends BaseFragment {
    /**
     * Reused for every refresh, and null until loadData runs.
     */
    private ApiRequest httpClient;
    private SimpleAdapter<AppointRecordVo> adapter;
    /**
     * Shared with the adapter, so it is only cleared and refilled, never reassigned.
     */
    private List<AppointRecordVo> records = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.appoint_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // initViews must come first. It creates loadingHelper and the adapter, and loadData and the
        // callbacks need both.
        loadData();
    }


    private void initViews() {
        adapter = new SimpleAdapter<AppointRecordVo>(context, R.layout.appoint_item_record, records) {
            @Override
            protected void convert(CommonViewHolder holder, AppointRecordVo record, int position) {

                holder.setText(R.id.name_tv, record.getNameCardStr());
                TextView statusTv = holder.getView(R.id.status_tv);
                statusTv.setText(record.getOrderStatus(context));
                holder.setText(R.id.dept_tv, record.departmentName);
                holder.setText(R.id.doc_tv, record.doctorName);
                holder.setText(R.id.time_tv, record.getDiagnoseTime());
                holder.setText(R.id.price_tv, record.regFee + "元");
                // Tapping the row opens the detail screen with the whole record as a Parcelable.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> openDetail(record, v));

                // 支付状态
                String payStatus = record.payStatus == 1 ? "未支付" : "已支付";

                holder.setText(R.id.pay_status_tv, payStatus);

                // 是否显示支付预约
                holder.setVisible(R.id.pay_appoint_tv, record.payStatus == 1);
                ClickUtil.setOnClickListener(holder.getView(R.id.pay_appoint_tv), v -> payAppoint(record, v));
                // 是否显示取消预约
                holder.setVisible(R.id.cancel_appoint_tv, record.orderStatus == 1);
                ClickUtil.setOnClickListener(holder.getView(R.id.cancel_appoint_tv), v -> cancelAppoint(record, v));
            }

            private void openDetail(AppointRecordVo item, View view) {
                ARouter.getInstance().build("/appoint/AppointRecordDetailActivity")
                        .withParcelable("appointRecordVo", item)
                        .navigation();
            }

            // Builds the payment request from the record: outpatientTpye "1", the record's
            // hisOrderNumber, and amount as String.valueOf(regFee), the same value the row shows
            // before 元. An empty FamilyVo is passed as Checkedfamily.
            private void payAppoint(AppointRecordVo item, View view) {
                PayAppointBodyVo bodyVo = new PayAppointBodyVo();
                bodyVo.outpatientTpye = "1";
                bodyVo.hisOrderNumber = item.hisOrderNumber;
                bodyVo.amount = String.valueOf(item.regFee);
                ARouter.getInstance().build("/appoint/AppointToPayActivity")
                        .withParcelable("PayAppointBodyVo", bodyVo)
                        .withParcelable("Checkedfamily", new FamilyVo())
                        .navigation();
            }

            private void cancelAppoint(AppointRecordVo item, View view) {
                ARouter.getInstance().build("/appoint/CancelAppointActivity")
                        .withParcelable("appointRecordVo", item)
                        .navigation();
            }
        };

        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        RefreshUtil.setup(refreshLayout, refreshListener);
        loadingHelper = new LoadingHelper(refreshLayout);
        loadingHelper.setRefreshLayout(refreshLayout);
    }

    /**
     * Shows the loading state and creates httpClient if needed before running the refresh. The
     * listener depends on httpClient, so this must come before any pull.
     */
    public void loadData() {
        loadingHelper.showLoading();
        if (httpClient == null)
            httpClient = new ApiRequest();
        refreshListener.onRefresh();
    }

    /**
     * No showLoading here, so current rows stay visible during the request.
     */
    public void reload() {
        refreshListener.onRefresh();
    }

    /**
     * Built when the fragment is constructed, so it exists before initViews hands it to
     * RefreshUtil.setup.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            httpClient.setUrl("auth/appointment/listAppointmentWait")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientCode", "")
                    .addParam("visitStatus", 1)
                    .addParam("outpatientTpye", 1)
                    .setSuccessListener((msg, data, extras) -> {
                        List<AppointRecordVo> array = JSON.parseArray(data, AppointRecordVo.class);
                        // Null or empty shows the empty state, with this listener as its retry.
                        // The return comes before the clear, so earlier rows are kept behind that
                        // state.
                        if (array == null || array.size() <= 0) {
                            loadingHelper.showEmpty(refreshListener);
                            return;
                        }
                        records.clear();
                        records.addAll(array);
                        adapter.notifyDataSetChanged();
                        loadingHelper.showContent();
                    })
                    .setFailListener((code, msg) -> {
                        ToastUtil.show(msg);
                        // Retry calls loadData, which shows loading again and re-sends.
                        loadingHelper.showError(v -> loadData());
                    })
                    .setFinishListener(() -> loadingHelper.finishRefresh())
                    .post();

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // httpClient may be null here if loadData never ran.
        RequestUtils.cancelRequest(httpClient);
    }
}
