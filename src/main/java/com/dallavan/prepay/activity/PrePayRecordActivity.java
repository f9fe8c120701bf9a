/*
 * Shows a paged list of a patient's hospital prepayment records, with pull-to-refresh and
 * load-more. Every load goes through requestRecords, which posts the current pageNo, and
 * onRecordsLoaded puts each page into the shared records list that the adapter displays. Refresh
 * and retry reset pageNo to 1 so the next reply replaces the list, while load-more advances pageNo
 * and appends. The patient comes from family, which initViews reads at creation.
 */
package com.dallavan.prepay.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.prepay.R;
import com.dallavan.prepay.model.RecordDetailVo;
import com.dallavan.prepay.model.RecordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 预缴明细
 */
@Route(path = "/prepay/PrePayRecordActivity")
public class PrePayRecordActivity extends BaseActivity implements LoadMoreWrapper.OnLoadMoreListener {

    /**
     * Filled under the "familyVo" key, the same key the home screen uses when it opens this page.
     * Its name and inpatient number fill the header, and its patient IDs go into every request.
     */
    @Autowired(name = "familyVo")
    FamilyVo family;

    private LoadMoreWrapper recordAdapter;
    private ApiRequest requester;

    /**
     * Pages are counted from 1; a page shorter than pageSize is treated as the end of the data.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private List<RecordDetailVo> records = new ArrayList<>();

    // 刷新
    private SwipeRefreshLayout.OnRefreshListener refreshListener = () -> {
        // Going back to page 1 makes onRecordsLoaded clear the old rows, and resetLoadMore
        // re-enables paging after an earlier setNoMore.
        pageNo = 1;
        recordAdapter.resetLoadMore();
        requestRecords();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.prepay_activity_record);

        initViews();
        requestFirstPage();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.prepay_prepay_record));

        TextView nameTv = findViewById(R.id.name_tv);
        TextView zyhTv = findViewById(R.id.zyh_tv);

        nameTv.setText(family.realname);
        zyhTv.setText(family.inHosNumber);

        initRecyclerView();
    }

    private void initRecyclerView() {
        SimpleAdapter simpleAdapter = new SimpleAdapter<RecordDetailVo>(context, R.layout.prepay_item_record, records) {
            @Override
            protected void convert(CommonViewHolder holder, RecordDetailVo data, int position) {
                holder.setText(R.id.pay_type_tv, data.getPayModeString());
                holder.setText(R.id.pay_time_tv, data.getPayTime());
                TextView tv = (TextView) holder.getView(R.id.amount_tv);
                tv.setText(PriceUtil.formatPrice(data.payAmount, 12, 16));

                // Only the last row hides its divider; with 3 records, positions 0 and 1 show it
                // and position 2 does not.
                holder.setVisible(R.id.divider_view, position != records.size() - 1);
            }
        };
        recordAdapter = new LoadMoreWrapper<>(simpleAdapter);
        recordAdapter.setOnLoadMoreListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recordAdapter);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(refreshLayout, refreshListener);

        // 设置封面视图
        viewHelper = new LoadingHelper(refreshLayout);
        viewHelper.setRefreshLayout(refreshLayout);
    }

    private void requestFirstPage() {
        viewHelper.showLoading();
        // The requester is created once and reused for every page, which also lets onDestroy
        // cancel it.
        if (requester == null) {
            requester = new ApiRequest();
        }
        // Calls the refresh listener so the first load and a pull-to-refresh share one path.
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before the request, and the reply is appended to the current
        // rows.
        pageNo++;
        requestRecords();
    }

    private void requestRecords() {
        requester.setUrl("auth/hospitalization/listPaymentHistory")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientCode", family.patientcode)
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("pageNo", pageNo)
                .addParam("pageSize", pageSize)
                .addParam("inHospitalRecordNumber", family.inHosNumber)
                .setSuccessListener((msg, data, extras) -> {
                    onRecordsLoaded(msg, data, extras);
                })
                .setFailListener((code, message) -> {
                    onRequestError(code, message);
                })
                .setFinishListener(() -> {
                    onRequestComplete();
                })
                .post();
    }

    private void onRecordsLoaded(String msg, String json, String extras) {
        // Rows are cleared only for page 1 and only when the reply arrives, so the old rows stay
        // visible during a refresh.
        if (pageNo == 1) {
            records.clear();
            recordAdapter.notifyDataSetChanged();
        }
        viewHelper.showContent();

        // Only the first element's paymentRecord is used; a null or empty array adds nothing.
        List<RecordVo> list = JSON.parseArray(json, RecordVo.class);
        if (list != null && list.size() > 0) {
            List<RecordDetailVo> result = list.get(0).paymentRecord;
            if (result != null && result.size() > 0) {
                records.addAll(result);
                recordAdapter.notifyDataSetChanged();
                // For example, with pageSize 10 a page of 7 rows is shown and paging stops, while
                // a full page of 10 keeps load-more active.
                if (result.size() < pageSize) {
                    ToastUtil.show("已加载全部");
                    recordAdapter.setNoMore();
                }
            } else {
                // An empty page 1 shows the empty cover, whose retry reruns the refresh; an empty
                // later page just ends paging.
                if (pageNo == 1) {
                    viewHelper.showEmpty(refreshListener);
                } else {
                    ToastUtil.show("已加载全部");
                    recordAdapter.setNoMore();
                }
            }
        }
    }

    private void onRequestError(int code, String message) {
        ToastUtil.show(message);
        // Retry goes through requestFirstPage, so it shows the loading cover again and restarts
        // from page 1.
        viewHelper.showError(v -> onRetryClick(v));
    }

    private void onRetryClick(View v) {
        requestFirstPage();
    }

    private void onRequestComplete() {
        viewHelper.finishRefresh();
    }

    /**************************** 其他 ******************************/

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the shared requester to RequestUtils for cancelling when the screen is destroyed.
        RequestUtils.cancelRequest(requester);
    }

}
