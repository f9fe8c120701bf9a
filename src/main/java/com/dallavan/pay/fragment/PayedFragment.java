/*
 * Lists the patient's paid charges, filtered by one of three tabs, as a flat list of payment
 * headers, each followed by its cost lines. A tab click restyles the tabs, sets the status filter
 * and reloads; pull-to-refresh and setFamily reload with the current filter. A refresh starts a
 * background thread that waits one second and posts the list request under the listener's lock. On
 * success it builds a new row list and swaps it into the adapter's items on the UI thread.
 * Failures are also reported on the UI thread.
 */
package com.dallavan.pay.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.PayedAdapter;
import com.dallavan.pay.model.PayedAdapterVo;
import com.dallavan.pay.model.PaymentedNewCostList;
import com.dallavan.pay.model.PaymentedNewVo;

import java.util.ArrayList;
import java.util.List;

public class PayedFragment extends BaseFragment {
    private TextView allTextView, todayTextView, unExecutedTextView;
    private FamilyVo family;
    private ApiRequest listRequest;
    private PayedAdapter payedAdapter;
    /**
     * Shared with PayedAdapter, so it is cleared and refilled only on the UI thread.
     */
    private List<PayedAdapterVo> items = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * diaStatus filter sent with each list request; it starts at "3", the value the first tab's
     * handler sets, and each tab handler overwrites it before reloading.
     */
    private String status = "3";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            family = getArguments().getParcelable("familyVo");
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_fragment_payed, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindTabClicks();
        // Order matters: initViews creates loadingHelper and the adapter that loadData and the
        // request callbacks use.
        loadData();
    }

    private void initViews() {
        allTextView = (TextView) rootView.findViewById(R.id.all_tv);
        todayTextView = (TextView) rootView.findViewById(R.id.today_tv);
        unExecutedTextView = (TextView) rootView.findViewById(R.id.un_executed_tv);

        initRecyclerView();
    }

    private void initRecyclerView() {
        payedAdapter = new PayedAdapter(context, items);
        payedAdapter.setOnYSCFClickListener((holder, position) -> onItemClick(holder, position));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(payedAdapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(swipeRefreshLayout, refreshListener);
        loadingHelper = new LoadingHelper(swipeRefreshLayout);
        loadingHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void onItemClick(CommonViewHolder holder, int position) {
        // Position indexes the flattened items list, so parentVo is set only for header rows;
        // cost-line rows carry childVo instead.
        PaymentedNewVo paymentedNewVo = items.get(position).parentVo;
    }

    private void bindTabClicks() {
        // 全部
        ClickUtil.setOnClickListener(allTextView, view -> onAllClick(view));
        // 本日已缴费用
        ClickUtil.setOnClickListener(todayTextView, view -> onTodayClick(view));
        // 未执行费用
        ClickUtil.setOnClickListener(unExecutedTextView, view -> onUnExecutedClick(view));
    }

    /**
     * 全部
     */
    private void onAllClick(View view) {
        // Resetting every tab first lets selectTab highlight only the chosen one, whichever tab
        // was active before.
        resetTabs();
        selectTab(allTextView);
        status = "3";
        loadData();
    }

    /**
     * 本日已缴费用
     */
    private void onTodayClick(View view) {
        resetTabs();
        selectTab(todayTextView);
        status = "1";
        loadData();
    }

    /**
     * 未执行费用
     */
    private void onUnExecutedClick(View view) {
        resetTabs();
        selectTab(unExecutedTextView);
        status = "2";
        loadData();
    }

    private void selectTab(TextView textView) {
        // setTextSize with a plain number uses sp, so the active tab grows from 12 to 14 and turns
        // bold in the main color.
        textView.setTextSize(14);
        textView.setTextColor(ContextCompat.getColor(context, R.color.main));
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    private void resetTabs() {
        allTextView.setTextSize(12);
        todayTextView.setTextSize(12);
        unExecutedTextView.setTextSize(12);
        allTextView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        todayTextView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        unExecutedTextView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        allTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        todayTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        unExecutedTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
    }

    /**
     * The loading state is shown before the request starts, because the actual call is delayed by
     * the background thread.
     */
    private void loadData() {
        loadingHelper.showLoading();
        if (listRequest == null) {
            listRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Each refresh gets its own thread so that the one-second sleep stays off the UI
            // thread.
            new Thread(() -> requestList()).start();
        }

        // Synchronizing on the listener serializes overlapping refreshes, such as a tab click
        // during pull-to-refresh: the second thread waits, sleeps its own second, then posts with
        // whatever status is current.
        private synchronized void requestList() {
            SystemClock.sleep(1000);
            listRequest.setUrl("auth/diagnosispayment/listPaymented")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientCode", family.patientcode)
                    .addParam("patientIdentityCardType", "1")
                    .addParam("patientIdentityCardNumber", family.idcard)
                    .addParam("diaStatus", status)
                    .setSuccessListener(new ApiRequest.SuccessListener() {
                        @Override
                        public void onSuccess(String msg, String data, String extras) {
                            // The adapter holds items, so a new list is built here and copied in on the UI thread.
                            List<PayedAdapterVo> newItems = new ArrayList<>();
                            List<PaymentedNewVo> paymentedNewVos = JSON.parseArray(data, PaymentedNewVo.class);
                            // The parsed result is iterated directly, so data must be a non-null
                            // JSON array.
                            for (PaymentedNewVo paymentedNewVo : paymentedNewVos) {
                                PayedAdapterVo parent = new PayedAdapterVo();
                                parent.isParent = true;
                                parent.parentVo = paymentedNewVo;
                                newItems.add(parent);

                                // Each payment becomes one header row followed by one row per cost
                                // line. For example, payments with 2 and 1 cost lines flatten to 5
                                // rows: header, line, line, header, line.
                                for (int i = 0; i < paymentedNewVo.getCostList().size(); i++) {
                                    PaymentedNewCostList child = paymentedNewVo.getCostList().get(i);
                                    // Only the final cost line of each payment is flagged as last;
                                    // with three lines, indices 0 and 1 get false and index 2 gets
                                    // true.
                                    child.setLast(i == paymentedNewVo.getCostList().size() - 1);
                                    PayedAdapterVo childAdapterVo = new PayedAdapterVo();
                                    childAdapterVo.isParent = false;
                                    childAdapterVo.childVo = child;
                                    newItems.add(childAdapterVo);
                                }
                            }
                            // The adapter's list is replaced and the view refreshed on the UI
                            // thread.
                            activity.runOnUiThread(() -> {
                                items.clear();
                                items.addAll(newItems);
                                refreshUi();
                            });
                        }

                        private void refreshUi() {
                            // Scrolling to the top first keeps a switched filter from opening
                            // partway down the list.
                            recyclerView.scrollToPosition(0);
                            payedAdapter.notifyDataSetChanged();
                            loadingHelper.finishRefresh();
                            loadingHelper.showContent();
                        }
                    })
                    .setFailListener((code, msg) -> onFailed(code, msg))
                    .post();
        }

        private void onFailed(int code, String msg) {
            // Posted to the UI thread like the success path, since the request was started from a
            // background thread; the spinner is stopped before the error state is shown.
            activity.runOnUiThread(() -> {
                loadingHelper.finishRefresh();
                loadingHelper.showError();
                ToastUtil.show(msg);
            });
        }
    };

    /**
     * Reloads at once with the current status; listRequest must already exist, which loadData
     * ensures.
     */
    public void setFamily(FamilyVo family) {
        this.family = family;
        refreshListener.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(listRequest);
    }
}
