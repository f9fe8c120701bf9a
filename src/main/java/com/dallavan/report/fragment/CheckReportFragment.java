/*
 * Shows the check reports of one family member, fetched from the server. onCreate reads the source
 * and familyVo arguments, and onCreateView inflates the shared list layout. onActivityCreated then
 * builds the adapter and the loading helper before the first loadData. A successful response
 * replaces the rows. An empty or null result shows the empty state. A failure shows a toast and an
 * error view whose click retries. onDestroy cancels the request object reused across loads.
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
import com.dallavan.report.model.CheckVo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 检查报告列表
 */
@Route(path = "/report/CheckReportFragment")
public class CheckReportFragment extends BaseFragment {

    private SimpleAdapter<CheckVo> adapter;
    /**
     * The adapter is built over this same list object, and onDataLoaded refills it in place rather
     * than assigning a new list.
     */
    private List<CheckVo> list = new ArrayList<>();
    /**
     * Created lazily on the first load and reused by each retry, so onDestroy cancels the latest
     * request. It stays null if no load ran.
     */
    private ApiRequest request;

    private int sourceType;
    private FamilyVo family;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, sourceType stays 0 and family stays null, but loadData reads family's
        // fields, so callers must pass familyVo.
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
        // initRecyclerView must run first because it creates adapter and loadingHelper, which
        // loadData and its callbacks use.
        initRecyclerView();
        loadData();
    }

    private void initRecyclerView() {
        adapter = new SimpleAdapter<CheckVo>(context, R.layout.report_item_common, list) {
            @Override
            protected void convert(CommonViewHolder holder, CheckVo item, int position) {
                holder.setText(R.id.item_name_tv, item.checkName);
                holder.setText(R.id.dept_tv, item.departmentName);
                holder.setText(R.id.date_tv, item.getCheckDate());
                // The divider is hidden only on the last row. With 3 items, positions 0 and 1 show
                // it and position 2 does not.
                holder.setVisible(R.id.divider_view, position != CheckReportFragment.this.list.size() - 1);
                // The listener is set on every bind, so a reused holder opens the item it
                // currently shows.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> openDetail(item, v));
            }

            // The detail screen gets the tapped report plus the family member these reports were
            // fetched for.
            private void openDetail(CheckVo item, View v) {
                ARouter.getInstance().build("/report/CheckDetailActivity")
                        .withParcelable("checkVo", item)
                        .withParcelable("familyVo", CheckReportFragment.this.family)
                        .navigation();
            }
        };

        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // loadingHelper is a base-class field wrapping the list. It switches the list between
        // loading, content, empty and error views.
        loadingHelper = new LoadingHelper(recyclerView);
    }

    private void loadData() {
        loadingHelper.showLoading();

        if (request == null) {
            request = new ApiRequest();
        }
        // The hospital comes from the logged-in user's orgid. The medical card fields go out as
        // empty strings, and the patient is identified by the family member's cardStr, cardtype
        // and idcard.
        request.setUrl("auth/checkreport/listCheckReport")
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
        // A null or empty parse result takes the empty branch. That branch leaves any earlier rows
        // in list untouched and only shows the empty view.
        List<CheckVo> newList = JSON.parseArray(resultContent, CheckVo.class);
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
        // Retrying calls loadData again, which shows the loading view and posts the same request
        // object anew.
        loadingHelper.showError(v -> loadData());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // request is null here if loadData never ran.
        RequestUtils.cancelRequest(request);
    }
}
