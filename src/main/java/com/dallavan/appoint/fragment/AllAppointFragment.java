/*
 * Shows the logged-in user's appointment records, fetched from listAppointmentWait with
 * visitStatus 2, in a pull-to-refresh list. onActivityCreated builds the adapter and loading
 * helper, then loadData shows loading, creates the ApiRequest once and calls the same listener
 * that pull-to-refresh uses. A non-empty result replaces the shared records list in place. An
 * empty result shows the empty state, and a failure shows a toast plus an error state whose retry
 * calls loadData. Each row opens detail, cancel or book-again screens through ARouter, and
 * onDestroy passes the request to RequestUtils.cancelRequest.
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
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

public class AllAppointFragment extends BaseFragment {
    /**
     * One ApiRequest is reused for every refresh. It is null until loadData runs.
     */
    private ApiRequest httpClient;
    private SimpleAdapter<AppointRecordVo> adapter;
    /**
     * The adapter holds this list object, so results are cleared and added into it and the list is
     * never replaced.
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
        // initViews must come first. It creates loadingHelper and the adapter, and loadData and the
        // callbacks need both.
        initViews();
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
                // Tapping anywhere on the row opens the detail screen with the record passed as a
                // Parcelable.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> openDetail(record, v));

                // 是否显示取消预约
                holder.setVisible(R.id.cancel_appoint_tv, record.orderStatus == 1);
                // payStatus 1 gives the unpaid label and any other value the paid label. payStatus
                // 2 with orderStatus 2 overrides that with the refunded label; payStatus 2 with
                // orderStatus 1 stays paid.
                String orderStatus = record.payStatus == 1 ? "未支付" : "已支付";
                if (record.payStatus == 2 && record.orderStatus == 2) {
                    orderStatus = "已退款";
                }
                holder.setText(R.id.pay_status_tv, orderStatus);
                ClickUtil.setOnClickListener(holder.getView(R.id.cancel_appoint_tv), v -> cancelAppoint(record, v));
                // 是否显示继续预约
                holder.setVisible(R.id.appoint_again_tv, record.orderStatus != 1);
                ClickUtil.setOnClickListener(holder.getView(R.id.appoint_again_tv), v -> appointAgain(record, v));
            }

            private void openDetail(AppointRecordVo item, View view) {
                ARouter.getInstance().build("/appoint/AppointRecordDetailActivity")
                        .withParcelable("appointRecordVo", item)
                        .navigation();
            }

            private void cancelAppoint(AppointRecordVo item, View view) {
                ARouter.getInstance().build("/appoint/CancelAppointActivity")
                        .withParcelable("appointRecordVo", item)
                        .navigation();
            }

            private void appointAgain(AppointRecordVo item, View view) {
                // Builds a minimal DeptVo and DocVo from the record so DocHomeActivity opens for
                // the same department and doctor. appointmentType is carried over as doctorType.
                DeptVo deptVo = new DeptVo();
                deptVo.departmentName = item.departmentName;
                deptVo.departmentCode = item.departmentCode;
                DocVo docVo = new DocVo();
                docVo.doctorName = item.doctorName;
                docVo.doctorCode = item.doctorCode;
                docVo.doctorType = item.appointmentType;

                ARouter.getInstance().build("/appoint/DocHomeActivity")
                        .withParcelable("deptVo", deptVo)
                        .withParcelable("docVo", docVo)
                        .navigation();
            }
        };

        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        RefreshUtil.setup(refreshLayout, refreshListener);
        // loadingHelper wraps the refresh layout, so the loading, empty and error states replace the
        // list area.
        loadingHelper = new LoadingHelper(refreshLayout);
        loadingHelper.setRefreshLayout(refreshLayout);
    }

    /**
     * Shows the full loading state, then goes through the same request path as a pull. The
     * listener needs httpClient, so this must run before any refresh.
     */
    public void loadData() {
        loadingHelper.showLoading();
        if (httpClient == null)
            httpClient = new ApiRequest();
        refreshListener.onRefresh();
    }

    /**
     * Skips showLoading, so the current content stays visible while the request runs.
     */
    public void reload() {
        refreshListener.onRefresh();
    }

    /**
     * A field initializer, so it already exists when initViews passes it to RefreshUtil.setup.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // hospitalCode comes from the logged-in user. visitStatus 2 chooses this list's
            // records.
            httpClient.setUrl("auth/appointment/listAppointmentWait")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientCode", "")
                    .addParam("visitStatus", 2)
                    .addParam("outpatientTpye", 1)
                    .setSuccessListener((msg, data, extras) -> {
                        List<AppointRecordVo> array = JSON.parseArray(data, AppointRecordVo.class);
                        // A null or empty result shows the empty state with this listener as its
                        // retry. It returns before clearing, so the old records stay in the list
                        // behind that state.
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
                        // Retry goes through loadData so the loading state shows again before the
                        // request.
                        loadingHelper.showError(v -> loadData());
                    })
                    .setFinishListener(() -> loadingHelper.finishRefresh())
                    .post();

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // httpClient is still null here if loadData never ran.
        RequestUtils.cancelRequest(httpClient);
    }
}
