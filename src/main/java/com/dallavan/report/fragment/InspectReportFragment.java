/*
 * Shows the inspect reports of one family member, fetched from the server. The flow matches the
 * check report list. The source and familyVo arguments are read in onCreate, and the list layout
 * is inflated in onCreateView. The adapter and loading helper are built in onActivityCreated just
 * before the first load. Success refills the rows, an empty or null result shows the empty view,
 * and failure toasts the message and offers a retry. The single request object is cancelled in
 * onDestroy.
 */
package com.dallavan.report.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.report.R;
import com.dallavan.report.model.InspectVo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 检验报告列表
 */
@Route(path = "/report/InspectReportFragment")
public class InspectReportFragment extends BaseFragment {

    private SimpleAdapter<InspectVo> adapter;
    /**
     * The adapter holds this list object, so new data is copied into it with clear and addAll
     * rather than assigning a new list.
     */
    private List<InspectVo> list = new ArrayList<>();
    /**
     * Built on the first load and reused for retries. It is null if loading never started.
     */
    private ApiRequest request;

    private int sourceType;
    private FamilyVo family;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // If no arguments arrive, sourceType is 0 and family is null. loadData dereferences
        // family, so the familyVo argument is required.
        if (bundle != null) {
            sourceType = bundle.getInt("source");
            family = bundle.getParcelable("familyVo");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_fragment_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The order matters: loadData calls loadingHelper, and its success path calls adapter,
        // both of which are created by initRecyclerView.
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        adapter = new SimpleAdapter<InspectVo>(context, R.layout.report_item_common, list) {
            @Override
            protected void convert(CommonViewHolder holder, InspectVo item, int position) {
                holder.setText(R.id.item_name_tv, item.inspectName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getInspectDate());
                // Hides the divider only under the final row. For a 2-item list, position 0 shows
                // it and position 1 hides it.
                holder.setVisible(R.id.divider_view, position != InspectReportFragment.this.list.size() - 1);
                // The click handler is rebound on each bind so a recycled row opens its current
                // item.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> openDetail(item, v));
            }

            // Sends the tapped inspect report and this fragment's family member to the detail
            // screen.
            private void openDetail(InspectVo item, View v) {
                ARouter.getInstance()
                        .build("/report/InspectDetailActivity")
                        .withParcelable("inspectVo", item)
                        .withParcelable("familyVo", InspectReportFragment.this.family)
                        .navigation();
            }
        };

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // Wraps the recycler view so one helper can swap in the loading, content, empty and error
        // states.
        loadingHelper = new LoadingHelper(recyclerView);
    }

    private void loadData() {
        loadingHelper.showLoading();

        if (request == null) {
            request = new ApiRequest();
        }
        // The hospital code is the logged-in user's orgid and the medical card type and number are
        // sent empty. The patient is identified by the family member's cardStr, cardtype and
        // idcard.
        request.setUrl("auth/inspectionreport/listInspectionReport")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientMedicalCardType", "")
                .addParam("patientMedicalCardNumber", "")
                .addParam("source", sourceType)
                .addParam("patientCode", family.cardStr)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .setSuccessListener((msg, resultContent, extras) -> {
                    onDataLoaded(msg, resultContent, extras);
                })
                .setFailListener((errorCode, errorMsg) -> onLoadFailed(errorCode, errorMsg))
                .post();
    }

    private void onDataLoaded(String msg, String resultContent, String extras) {
        // A null result and an empty list both lead to showEmpty. Existing rows are not cleared in
        // that case.
        List<InspectVo> newList = JSON.parseArray(resultContent, InspectVo.class);
        if (newList != null && newList.size() > 0) {
            list.clear();
            list.addAll(newList);
            adapter.notifyDataSetChanged();
            loadingHelper.showContent();
        } else {
            loadingHelper.showEmpty();
        }
    }

    private void onLoadFailed(int errorCode, String errorMsg) {
        ToastUtil.show(errorMsg);
        // The error view's retry reruns loadData, showing loading again and reposting through the
        // same request.
        loadingHelper.showError(v -> loadData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the possibly null request to be cancelled when the fragment is destroyed.
        RequestUtils.cancelRequest(request);
    }
}
