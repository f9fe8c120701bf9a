/*
 * Shows the selected family member's account balance and grouped consumption records under a
 * collapsing app bar. onCreate sets up the views and listeners and then calls loadFamilyList. The
 * onFamilyReady and onFamilyUpdated overrides fill the name views and start queryAccount. A
 * successful query sets the balance, then flattens the records into rows on a background thread
 * and posts them back to the main thread for the adapter. The app bar offset listener swaps
 * between the expanded header and the compact bar. A DismissEvent on the main thread re-runs the
 * query.
 */
package com.dallavan.recharge.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.MultiTypeAdapter;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.event.DismissEvent;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.LogUtil;
import com.dallavan.baselib.util.StatusBarUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.model.AccountVo;
import com.dallavan.baselib.model.ConsumptionDetailVo;
import com.dallavan.baselib.model.ConsumptionItemVo;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.recharge.R;
import com.dallavan.recharge.adapter.AccountAdapter;
import com.dallavan.recharge.model.AdapterVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 账户信息
 */
@Route(path = "/recharge/AccountQueryActivity")
public class AccountQueryActivity extends BaseChangeFamilyActivity {

    /**
     * titleText is the title shown while the app bar is expanded; barLayout is the compact bar
     * shown once it is collapsed.
     */
    private TextView titleText;
    private LinearLayout barLayout;
    private ImageView backImage;

    /**
     * Name, balance and recharge views for the expanded header; the bar-prefixed fields below are
     * their counterparts in the collapsed bar and are updated together.
     */
    private TextView nameText;
    private TextView balanceText;
    private RoundTextView rechargeButton;

    private TextView barBalanceText;
    private RoundTextView barRechargeButton;
    private TextView barNameText;
    private AppBarLayout appBarLayout;

    private ActionBar actionBar;

    private ApiRequest requestBuilder;

    /**
     * Null until a query parses successfully; navigateToRecharge will not open the recharge screen
     * while it is null.
     */
    private AccountVo accountVo;

    /**
     * Row list shared with the adapter; populateItems clears and refills it only on the main
     * thread.
     */
    private List<AdapterVo> items = new ArrayList<>();
    private AccountAdapter adapter;

    /**
     * Last app bar state seen by onOffsetChanged; it starts null, so the first collapsed or middle
     * offset always applies its change.
     */
    private AppBarState offsetState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_account_query);

        initViews();
        bindListeners();
        // onFamilyReady and onFamilyUpdated below fill the name views and start queryAccount.
        loadFamilyList();
    }

    private void initViews() {
        setupToolbar("账户查询");
        titleText = (TextView) findViewById(R.id.title_tv);
        barLayout = (LinearLayout) findViewById(R.id.bar_layout);
        backImage = (ImageView) findViewById(R.id.bar_back_iv);
        nameText = (TextView) findViewById(R.id.name_tv);
        balanceText = (TextView) findViewById(R.id.balance_tv);
        rechargeButton = (RoundTextView) findViewById(R.id.recharge_tv);

        barBalanceText = (TextView) findViewById(R.id.bar_balance_tv);
        barRechargeButton = (RoundTextView) findViewById(R.id.bar_recharge_tv);
        barNameText = (TextView) findViewById(R.id.bar_name_tv);

        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);

        adapter = new AccountAdapter(context, items);
        adapter.setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Parent rows carry no childVo, so only consumption-item rows with a trade number
                // open the detail screen. That screen receives both the family member and the
                // item.
                ConsumptionItemVo item = items.get(position).childVo;
                if (item != null && !TextUtils.isEmpty(item.tradeNo)) {
                    ARouter.getInstance()
                            .build("/recharge/RecordDetailActivity")
                            .withParcelable("familyVo", family)
                            .withParcelable("consumptionItemVo", item)
                            .navigation();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        // The loading, empty and error views are attached to this list rather than to the whole
        // page.
        RecyclerView rvAll = (RecyclerView) findViewById(R.id.recyclerview);
        rvAll.setLayoutManager(new LinearLayoutManager(context));
        rvAll.setAdapter(adapter);

        // Turns off the list's nested-scrolling dispatch, so its scrolling is not passed on to
        // nested-scrolling parents.
        rvAll.setNestedScrollingEnabled(false);

        // 页面状态
        viewHelper = new LoadingHelper(rvAll);
    }

    private void bindListeners() {
        backImage.setOnClickListener(v -> onBackClick(v));
        // actionBar must be set before the offset listener is added, because both bar-switching
        // methods change its home-as-up display.
        actionBar = getSupportActionBar();
        assert actionBar != null;
        addOffsetListener();

        ClickUtil.setOnClickListener(rechargeButton, v -> onRechargeClick(v));
        ClickUtil.setOnClickListener(barRechargeButton, v -> onBarRechargeClick(v));
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), v -> onChangeFamilyClick(v));
        ClickUtil.setOnClickListener(barNameText, v -> onBarNameClick(v));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRechargeClick(View view) {
        navigateToRecharge();
    }

    private void onBarRechargeClick(View view) {
        navigateToRecharge();
    }

    private void onChangeFamilyClick(View view) {
        openChangeFamily();
    }

    private void onBarNameClick(View view) {
        openChangeFamily();
    }

    /**
     * Opens recharge only when a family member is selected and an account has been loaded;
     * otherwise a toast says which of the two is missing.
     */
    private void navigateToRecharge() {
        // 跳转到充值界面
        if (family != null) {
            if (accountVo != null) {
                ARouter.getInstance()
                        .build("/recharge/RechargeHomeActivity")
                        .withParcelable("familyVo", family)
                        .navigation();
            } else {
                ToastUtil.show("未获取到账户信息，无法充值");
            }
        } else {
            ToastUtil.show("就诊人为空，无法充值");
        }
    }

    private void queryAccount() {
        viewHelper.showLoading("账户查询中...");

        if (requestBuilder == null) {
            requestBuilder = new ApiRequest();
        }
        // Card type and number are sent empty. The patient is identified by the login user's data
        // plus the selected family member's patientcode, or an empty code if none is selected. No
        // finish listener is set, so loading ends only through the content, empty or error views
        // chosen in the callbacks.
        requestBuilder.setUrl("auth/hisaccount/queryAccount")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid) // 机构代码
                .addParam("patientMedicalCardType", "") // 就诊卡类型
                .addParam("patientMedicalCardNumber", "") // 就诊卡卡号
                .addParam("patientIdentityCardType", UserPrefs.getLoginUser().cardtype) // 身份证卡类型
                .addParam("patientIdentityCardNumber", UserPrefs.getLoginUser().idcard) // 身份证卡号
                .addParam("source", 1) // 信息来源
                .addParam("uid", UserPrefs.getLoginUser().id) // 用户Uid
                .addParam("patientCode", family != null ? family.patientcode : "") // 就诊人Code
                .setSuccessListener((msg, data, extras) -> onAccountLoaded(msg, data, extras))
                .setFailListener((errorCode, errorMsg) -> onAccountError(errorCode, errorMsg))
                .post();
    }

    private void onAccountLoaded(String msg, String data, String extras) {
        accountVo = JSON.parseObject(data, AccountVo.class);
        if (accountVo != null) {
            // The expanded header falls back to "0.00" for a null balance, while the bar text
            // comes from getAccountBalance on AccountVo.
            balanceText.setText(accountVo.accountBalance == null ? "0.00" : accountVo.accountBalance);
            barBalanceText.setText(accountVo.getAccountBalance());

            rechargeButton.setVisibility(View.VISIBLE);
            barRechargeButton.setVisibility(View.VISIBLE);

            // 有消费记录
            List<ConsumptionDetailVo> list = accountVo.consumptionDetail;
            // Records are flattened into rows off the main thread; a null or empty record list
            // shows the empty view instead.
            if (list != null && list.size() > 0) {
                joinCardIds(list);
            } else {
                viewHelper.showEmpty();
            }
        } else {
            // A response that parses to null is treated like a failure: the recharge buttons are
            // hidden and the error view retries the query.
            rechargeButton.setVisibility(View.GONE);
            barRechargeButton.setVisibility(View.GONE);

            ToastUtil.show(getResString(R.string.base_account_query_failed));
            viewHelper.showError(v -> onAccountRetry(v));
        }
    }

    private void onAccountRetry(View view) {
        queryAccount();
    }

    private void onAccountError(int errorCode, String errorMsg) {
        rechargeButton.setVisibility(View.GONE);
        barRechargeButton.setVisibility(View.GONE);
        ToastUtil.show(errorMsg);
        viewHelper.showError(v -> onErrorRetry(v));
    }

    private void onErrorRetry(View view) {
        queryAccount();
    }

    private void joinCardIds(List<ConsumptionDetailVo> items) {
        // Starts a plain background thread for each successful query; populateItems posts its
        // result back with runOnUiThread.
        new Thread(() -> populateItems(items)).start();
    }

    private void populateItems(List<ConsumptionDetailVo> items) {
        // Flattens each record into one parent row followed by one row per consumption item, and
        // marks the last item of each group so the adapter hides its divider. For two records with
        // 2 and 1 items this gives 5 rows: P, C, C(last), P, C(last).
        List<AdapterVo> rows = new ArrayList<>();
        for (ConsumptionDetailVo item : items) {
            AdapterVo adapterVo = new AdapterVo();
            adapterVo.isParent = true;
            adapterVo.parentVo = item;
            rows.add(adapterVo);

            for (int i = 0; i < item.consumptionItems.size(); i++) {
                ConsumptionItemVo detail = item.consumptionItems.get(i);
                detail.isLastOne = i == item.consumptionItems.size() - 1;

                AdapterVo adapterVoChild = new AdapterVo();
                adapterVoChild.isParent = false;
                adapterVoChild.childVo = detail;
                rows.add(adapterVoChild);
            }
        }
        // Swaps the rows and refreshes on the main thread, so the list the adapter reads only
        // changes there.
        runOnUiThread(() -> {
            this.items.clear();
            this.items.addAll(rows);
            refreshAdapter();
        });
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        viewHelper.showContent();
    }

    private void addOffsetListener() {
        appBarLayout.addOnOffsetChangedListener((appBarLayout, offset) -> onOffsetChanged(appBarLayout, offset));
    }

    private void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        LogUtil.log("TAG", "verticalOffset=========" + offset);
        LogUtil.i("TAG", "appBarLayout的可滑动范围:" + appBarLayout.getTotalScrollRange());
        appBarLayout.getTotalScrollRange();
        // An offset of 0 means fully expanded, and its magnitude reaches getTotalScrollRange when
        // fully collapsed. With a range of 300, offset -300 shows the collapsed bar. Then -150
        // moves to MIDDLE and restores the expanded look, and a further -100 changes nothing
        // because the state is already MIDDLE.
        if (offset == 0) {
            showExpandedBar();
            offsetState = AppBarState.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (offsetState != AppBarState.COLLAPSED) {
                showCollapsedBar();
                offsetState = AppBarState.COLLAPSED;
            }
        } else {
            if (offsetState != AppBarState.MIDDLE) {
                if (offsetState == AppBarState.COLLAPSED) {
                    showExpandedBar();
                }
                offsetState = AppBarState.MIDDLE;
            }
        }
    }

    private void showExpandedBar() {
        titleText.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.GONE);

        // The expanded layout uses the toolbar's up arrow, whereas the collapsed bar has its own
        // back image that calls finish.
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The status bar colour only changes on API levels above 21: expanded uses white with
        // light mode, and collapsed uses the main colour with dark mode.
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.white));
            StatusBarUtil.setLightMode(getWindow());
        }
    }

    private void showCollapsedBar() {
        titleText.setVisibility(View.GONE);
        barLayout.setVisibility(View.VISIBLE);

        actionBar.setDisplayHomeAsUpEnabled(false);
        if (Build.VERSION.SDK_INT > 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.main));
            StatusBarUtil.setDarkMode(getWindow());
        }
    }

    @Override
    protected void onFamilyReady() {
        // Both name views are refreshed before each query, so the header matches the family member
        // whose account is requested.
        nameText.setText(family.getNameAndCardNumber());
        barNameText.setText(family.realname);

        queryAccount();
    }

    @Override
    protected void onFamilyUpdated() {
        // Same steps as onFamilyReady, run when the selected family member changes.
        nameText.setText(family.getNameAndCardNumber());
        barNameText.setText(family.realname);

        queryAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(requestBuilder);
    }

    /**
     * EventBus delivers DismissEvent on the main thread; re-querying refreshes both the balance
     * and the records.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeSuccessEvent(DismissEvent event) {
        queryAccount();
    }

    /**
     * States kept in offsetState, so onOffsetChanged only switches views when the app bar moves
     * into a new state.
     */
    public enum AppBarState {
        EXPANDED, COLLAPSED, MIDDLE
    }
}
