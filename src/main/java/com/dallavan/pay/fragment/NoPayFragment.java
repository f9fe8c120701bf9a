/*
 * Shows the patient's unpaid charges as a selectable list and turns a selection into a payment
 * budget. The patient comes from the "familyVo" argument or from setFamily. refreshListener posts
 * the list request and flattens each returned group's costItems into totalList, which the outer
 * adapter renders; each row hosts a nested list of expandable item groups. Row toggles and the
 * select-all button both change isSelected on totalList entries, then refreshSummary recomputes
 * the select-all icon and the summed amount. Confirm joins the selected identification numbers,
 * requests a budget and opens the to-pay screen with the result and the patient.
 */
package com.dallavan.pay.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.pay.R;
import com.dallavan.pay.adapter.NoPayAdapter;
import com.dallavan.pay.model.NoPayItemChildVo;
import com.dallavan.pay.model.NoPayItemVo;
import com.dallavan.pay.model.NoPayTotalVo;
import com.dallavan.pay.model.NoPayVo;
import com.dallavan.pay.model.ToPayVo;

import java.util.ArrayList;
import java.util.List;

public class NoPayFragment extends BaseFragment {
    private FamilyVo family;
    private ApiRequest listRequest;
    /**
     * Backing list shared by the outer adapter and every selection and total computation; it is
     * cleared and refilled in place on each successful load, so the adapter keeps the same
     * reference.
     */
    private List<NoPayTotalVo> totalList = new ArrayList<>();
    private SimpleAdapter<NoPayTotalVo> adapter;
    private ImageView selectAllImageView;
    private TextView amountTextView, confirmTextView;
    /**
     * Separate request object for the budget call so confirming never reuses the list request;
     * both are created lazily in loadData and cancelled in onDestroy.
     */
    private ApiRequest budgetRequest;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them family stays null until setFamily is called, and
        // the list request reads its patientcode and idcard.
        if (getArguments() != null)
            family = getArguments().getParcelable("familyVo");
    }

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pay_fragment_nopay, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        bindClickListeners();
        // Order matters: initViews creates the adapter and loadingHelper that loadData and its
        // callbacks use, and the click listeners are bound before any data arrives.
        loadData();
    }

    private void initViews() {
        selectAllImageView = (ImageView) rootView.findViewById(R.id.select_all_iv);
        amountTextView = (TextView) rootView.findViewById(R.id.amount_tv);
        confirmTextView = (TextView) rootView.findViewById(R.id.confirm_tv);

        initRecyclerView();
    }

    private void initRecyclerView() {
        adapter = new SimpleAdapter<NoPayTotalVo>(context, R.layout.pay_item_nopay, totalList) {
            @Override
            protected void convert(CommonViewHolder holder, final NoPayTotalVo noPayTotalVo, int position) {
                // The selection icon mirrors isSelected, so a rebind after notifyDataSetChanged
                // always shows the current state.
                holder.setText(R.id.dept_tv, String.format(NoPayFragment.this.getContext().getString(R.string.nopay_dep_doctor), noPayTotalVo.departmentName, noPayTotalVo.doctorName))
                        .setText(R.id.date_tv, noPayTotalVo.costdate)
                        .setImageResource(R.id.select_iv, noPayTotalVo.isSelected ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
                holder.setOnClickListener(R.id.select_iv, view -> toggleSelection(noPayTotalVo, view));

                // The nested adapter and its groups are rebuilt on every bind, from this row's
                // mergingItems and with the row position passed in.
                List<ExpandableItem<NoPayItemVo, NoPayItemChildVo>> groupList = buildItemGroups(noPayTotalVo.mergingItems);
                NoPayAdapter noPayAdapter = new NoPayAdapter(context, groupList, position);
                RecyclerView recyclerView = holder.getView(R.id.recyclerview);
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                recyclerView.setAdapter(noPayAdapter);
            }

            private void toggleSelection(NoPayTotalVo noPayTotalVo, View view) {
                // Flipping the flag and notifying the whole adapter redraws every row's icon, and
                // refreshSummary keeps the select-all icon and total in step with the change.
                noPayTotalVo.isSelected = !noPayTotalVo.isSelected;
                notifyDataSetChanged();
                refreshSummary();
            }
        };
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh runs the same refreshListener that loadData triggers, and loadingHelper
        // wraps the same layout so it can stop the spinner and switch between loading, content and
        // error states.
        RefreshUtil.setup(swipeRefreshLayout, refreshListener);
        loadingHelper = new LoadingHelper(swipeRefreshLayout);
        loadingHelper.setRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Wraps each item as an expandable group whose children are its detailsItems and whose initial
     * open state is isExpanded; the input list must not be null because it is iterated directly.
     */
    private List<ExpandableItem<NoPayItemVo, NoPayItemChildVo>> buildItemGroups(List<NoPayItemVo> noPayItemVos) {
        List<ExpandableItem<NoPayItemVo, NoPayItemChildVo>> groupList = new ArrayList<>();
        for (NoPayItemVo noPayItemVo : noPayItemVos) {
            ExpandableItem<NoPayItemVo, NoPayItemChildVo> group = new ExpandableItem<>(noPayItemVo, noPayItemVo.detailsItems, noPayItemVo.isExpanded);
            groupList.add(group);
        }
        return groupList;
    }

    /**
     * Returns true for an empty list, so with no charges the select-all icon shows as selected.
     */
    private boolean isAllSelected() {
        for (NoPayTotalVo noPayTotalVo : totalList)
            if (!noPayTotalVo.isSelected)
                return false;
        return true;
    }

    private void selectAll(boolean isSelected) {
        for (NoPayTotalVo noPayTotalVo : totalList)
            noPayTotalVo.isSelected = isSelected;
    }

    /**
     * Adds totalCost for selected rows only, and each totalCost must parse as a double or
     * parseDouble throws. For example, selected rows costing "12.50" and "7.5" give 20.0, while
     * unselected rows add nothing.
     */
    private double calculateTotal() {
        double total = 0;
        for (NoPayTotalVo noPayTotalVo : totalList)
            if (noPayTotalVo.isSelected)
                total += Double.parseDouble(noPayTotalVo.totalCost);
        return total;
    }

    private void refreshSummary() {
        selectAllImageView.setImageResource(isAllSelected() ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
        amountTextView.setText(PriceUtil.formatPrice(calculateTotal(), 12, 16));
    }

    private void bindClickListeners() {
        // 全选
        ClickUtil.setOnClickListener(selectAllImageView, view -> onSelectAllClick(view));
        // 确定
        ClickUtil.setOnClickListener(confirmTextView, view -> onConfirmClick(view));
    }

    private void onSelectAllClick(View view) {
        // Inverts the all-selected state: if every row is selected all are cleared, otherwise all
        // are selected. With an empty list isAllSelected is true, so nothing changes and the total
        // stays at zero.
        boolean isAll = !isAllSelected();
        selectAll(isAll);
        adapter.notifyDataSetChanged();
        refreshSummary();
    }

    private void onConfirmClick(View view) {
        // 获取选中的项目
        StringBuilder ids = new StringBuilder();
        for (NoPayTotalVo noPayTotalVo : totalList) {
            if (noPayTotalVo.isSelected) {
                // Each selected id is followed by a comma, so ids A1 and B2 build "A1,B2,"; the
                // trailing comma is removed below to give "A1,B2".
                ids.append(noPayTotalVo.identificationNumber).append(",");
            }
        }
        // An empty builder means nothing is selected, which skips the request and only shows a
        // prompt.
        if (ids.length() > 0) {
            ids.deleteCharAt(ids.length() - 1);
            showLoading();
            budgetRequest.setUrl("auth/diagnosispayment/paymentBudget")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("identificationNumbers", ids.toString())
                    .setSuccessListener(new ApiRequest.SuccessListener() {
                        @Override
                        public void onSuccess(String msg, String data, String extras) {
                            dismissLoading();
                            ToPayVo toPayVo = JSON.parseObject(data, ToPayVo.class);
                            // The same joined ids are stored on the parsed budget so that the next
                            // screen receives them alongside the server's figures.
                            toPayVo.identificationNumbers = ids.toString();


                            // Navigation happens only after a successful budget response; on
                            // failure showError clears the loading state instead.
                            ARouter.getInstance().build("/pay/ToPayActivity")
                                    .withParcelable("ToPayVo", toPayVo)
                                    .withParcelable("Checkedfamily", family)
                                    .navigation();
                        }
                    }).setFailListener((code, msg) -> showError(code, msg)).post();
        } else {
            ToastUtil.show("请选择支付项目");
        }
    }

    /**
     * Used for budget failures: it closes the loading shown by confirm, puts loadingHelper into
     * its error state and shows the server message.
     */
    private void showError(int code, String msg) {
        dismissLoading();
        loadingHelper.showError();
        ToastUtil.show(msg);
    }

    private void loadData() {
        loadingHelper.showLoading();
        // Requests are created once and reused, so repeated loads and setFamily refreshes post
        // through the same objects.
        if (listRequest == null) {
            listRequest = new ApiRequest();
        }
        if (budgetRequest == null) {
            budgetRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Sends the hospital from the logged-in user and the patient's code and id card, with
            // the identity card type fixed to "1"; family must be set by this point.
            listRequest.setUrl("auth/diagnosispayment/listPayment")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientCode", family.patientcode)
                    .addParam("patientIdentityCardType", "1")
                    .addParam("patientIdentityCardNumber", family.idcard)
                    .setSuccessListener(new ApiRequest.SuccessListener() {
                        @Override
                        public void onSuccess(String msg, String data, String extras) {
                            // The list is cleared before parsing, so a null parse result leaves it
                            // empty and no charges are shown; each group's costItems must be
                            // non-null for addAll.
                            totalList.clear();
                            List<NoPayVo> noPayVos = JSON.parseArray(data, NoPayVo.class);
                            if (noPayVos != null) {
                                for (NoPayVo noPayVo : noPayVos) {
                                    totalList.addAll(noPayVo.costItems);
                                }
                            }
                            adapter.notifyDataSetChanged();
                            // Recomputes the select-all icon and total from the freshly parsed
                            // rows, since the previous rows and their selection are gone.
                            refreshSummary();
                            loadingHelper.finishRefresh();
                            loadingHelper.showContent();
                        }
                    })
                    .setFailListener((code, msg) -> onFailed(code, msg))
                    .post();
        }

        // Shows the error state and the server message; totalList keeps its previous contents.
        private void onFailed(int code, String msg) {
            loadingHelper.showError();
            ToastUtil.show(msg);
        }

    };

    /**
     * Refreshes immediately, so it relies on loadData having already created listRequest.
     */
    public void setFamily(FamilyVo family) {
        this.family = family;
        refreshListener.onRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(listRequest);
        RequestUtils.cancelRequest(budgetRequest);
    }
}
