/*
 * Shows the chosen family member's past hospital stays in a pull-to-refresh list and opens the
 * cost page for a tapped stay. onCreate builds the list and the loading helper, then loadRecords
 * shows the loading state and calls the same listener a swipe uses, so the first load and every
 * pull post one request to the hospitalization-record endpoint with the member's patient and
 * identity-card details. The success, failure and finish callbacks switch the helper to content,
 * empty or error and stop the spinner. One request object is reused for every load and cancelled
 * in onDestroy.
 */
package com.dallavan.inventory.activity;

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
import com.dallavan.inventory.R;
import com.dallavan.inventory.model.HistoryRecordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史住院记录页面
 */
@Route(path = "/inventory/HistoryRecordsActivity")
public class HistoryRecordsActivity extends BaseActivity {
    /**
     * Set from the "familyVo" extra; every row and every request reads it, so a null value fails
     * at the first load.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    /**
     * The adapter holds this exact list, so results are swapped in place with clear and addAll
     * rather than by assigning a new list.
     */
    private List<HistoryRecordVo> records = new ArrayList<>();
    private SimpleAdapter<HistoryRecordVo> adapter;
    private ApiRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_history_record);

        initViews();
        loadRecords();
    }


    private void initViews() {
        setupToolbar(getResString(R.string.inventory_zy_record));

        adapter = new SimpleAdapter<HistoryRecordVo>(context, R.layout.inventory_item_history_record, records) {
            @Override
            protected void convert(CommonViewHolder holder, final HistoryRecordVo vo, int position) {
                // The name column shows the family member for every row, not a field of the
                // record.
                holder.setText(R.id.name_tv, family.realname);
                holder.setText(R.id.zyh_tv, vo.inHospitalRecordCode);
                holder.setText(R.id.dept_tv, vo.departmentName);
                holder.setText(R.id.in_hos_date_tv, vo.inDate);
                holder.setText(R.id.out_hos_date_tv, vo.outDate);

                ClickUtil.setOnClickListener(holder.getItemView(), v -> openDetail(vo, v));
            }

            private void openDetail(final HistoryRecordVo vo, View v) {
                // Sends the member plus the record's inHospitalRecordNumber, not the
                // inHospitalRecordCode shown in the row, under the keys the cost page's injector
                // reads.
                ARouter.getInstance().build("/inventory/HistoryZyfyActivity")
                        .withParcelable("familyVo", family)
                        .withString("inHospitalRecordNumber", vo.inHospitalRecordNumber)
                        .navigation();
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull runs refreshListener, the same code loadRecords calls directly.
        RefreshUtil.setup(refreshLayout, refreshListener);

        // The loading, empty and error states are drawn over the refresh layout, which also
        // receives finishRefresh when a request ends.
        viewHelper = new LoadingHelper(refreshLayout);
        viewHelper.setRefreshLayout(refreshLayout);
    }

    private void loadRecords() {
        // Also the retry target from the error view, so every retry shows the loading state again.
        viewHelper.showLoading();

        // Created once and reused, so onDestroy has a single request to cancel.
        if (request == null) {
            request = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * Assigned by a field initializer, which runs before onCreate, so it is already set when
     * initViews and loadRecords use it.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
            request.setUrl("auth/hospitalization/listHospitalizationRecord")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientCode", family.patientcode)
                    .addParam("patientIdentityCardType", family.cardtype)
                    .addParam("patientIdentityCardNumber", family.idcard)
                    .setSuccessListener((msg, data, extra)-> onRecordsLoaded(msg, data, extra))
                    .setFailListener((code, msg)->onRecordsError(code,msg))
                    .setFinishListener(() -> onRequestFinished())
                    .post();
        }

        private void onRecordsLoaded(String msg, String data, String extra) {
            // An empty or null result leaves the previous rows in the list; only the helper
            // switches to the empty view, whose retry runs this listener again.
            List<HistoryRecordVo> list = JSON.parseArray(data, HistoryRecordVo.class);
            if (list != null && list.size() > 0) {
                records.clear();
                records.addAll(list);
                adapter.notifyDataSetChanged();

                viewHelper.showContent();
            } else {
                viewHelper.showEmpty(refreshListener);
            }
        }

        private void onRecordsError(int code, String msg) {
            ToastUtil.show(msg);
            // Retry goes through loadRecords rather than onRefresh so the loading view reappears
            // before the request.
            viewHelper.showError(v -> onRetryClick(v));
        }

        private void onRetryClick(View v) {
            loadRecords();
        }

        private void onRequestFinished() {
            // Runs as the finish callback, after either outcome, to stop the pull-to-refresh
            // spinner.
            viewHelper.finishRefresh();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // request is null only if onCreate never reached loadRecords.
        RequestUtils.cancelRequest(request);
    }
}
