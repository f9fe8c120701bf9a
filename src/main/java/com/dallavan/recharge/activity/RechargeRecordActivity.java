/*
 * Shows one family member's account transactions as a two-level list. Each consumption detail
 * becomes a parent row followed by one child row per item, and all rows sit in the flat records
 * list that AccountAdapter draws. loadRecords shows the loading view and calls refreshListener,
 * which posts the account query. A non-empty result is flattened on a background thread and
 * swapped into records on the UI thread. Pull-to-refresh uses the same listener, and tapping a
 * child row that has a trade number opens the detail screen.
 */
package com.dallavan.recharge.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.MultiTypeAdapter;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.AccountVo;
import com.dallavan.baselib.model.ConsumptionDetailVo;
import com.dallavan.baselib.model.ConsumptionItemVo;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.recharge.R;
import com.dallavan.recharge.adapter.AccountAdapter;
import com.dallavan.recharge.model.AdapterVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/recharge/RechargeRecordActivity")
public class RechargeRecordActivity extends BaseActivity {

    /**
     * The field is package-private so the injector in the same package can assign it from the
     * "familyVo" extra. initUIData calls a method on it, so it must be set before that runs.
     */
    @Autowired(name = "familyVo")
    FamilyVo familyVo;

    /**
     * Created once in loadRecords, reused by every refresh and cancelled in onDestroy.
     */
    private ApiRequest queryRequest;
    private AccountAdapter adapter;
    /**
     * The flat row list shared with the adapter; it is only cleared and refilled on the UI thread.
     */
    private List<AdapterVo> records = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity_record);
        initUIData();
        loadRecords();
    }

    private void initUIData() {
        setupToolbar("门诊交易记录");

        // 初始化界面控件
        ((TextView) findViewById(R.id.name_tv)).setText(familyVo.getNameAndCardNumber());

        adapter = new AccountAdapter(context, records);
        adapter.setOnItemClickListener(new MultiTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // position indexes the flat records list. Parent rows carry no childVo, so only
                // item rows with a non-empty tradeNo open the detail screen.
                ConsumptionItemVo childVo = records.get(position).childVo;
                if (childVo != null && !TextUtils.isEmpty(childVo.tradeNo)) {
                    ARouter.getInstance()
                            .build("/recharge/RecordDetailActivity")
                            .withParcelable("familyVo", familyVo)
                            .withParcelable("consumptionItemVo", childVo)
                            .navigation();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(swipeRefreshLayout, refreshListener);
        viewHelper = new LoadingHelper(swipeRefreshLayout);
        viewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void loadRecords() {
        viewHelper.showLoading("账户查询中...");
        // queryRequest must exist before onRefresh runs, because the listener uses it directly.
        // Later pull-to-refresh gestures reuse the same object.
        if (queryRequest == null) {
            queryRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * 界面刷新记录列表
     */
    private void showRecords(final List<ConsumptionDetailVo> list) {
        // Flattening runs off the main thread, and buildRecordItems posts the result back by
        // itself.
        new Thread() {
            @Override
            public void run() {
                buildRecordItems(list);
            }
        }.start();
    }

    /**
     * 计算生成父子层显示数据
     */
    private void buildRecordItems(List<ConsumptionDetailVo> list) {
        // region 解析生成显示数据
        final List<AdapterVo> rows = new ArrayList<>();
        // Example: details with 2 items and 1 item give five rows, in the order parent, child,
        // last child, parent, last child. Each detail's consumptionItems must be non-null.
        for (ConsumptionDetailVo detailVo : list) {
            AdapterVo parentItem = new AdapterVo();
            parentItem.isParent = true;
            parentItem.parentVo = detailVo;
            rows.add(parentItem);
            for (int i = 0; i < detailVo.consumptionItems.size(); i++) {
                ConsumptionItemVo itemVo = detailVo.consumptionItems.get(i);
                // isLastOne is written onto the item object itself and is true only for the final
                // item of each detail.
                itemVo.isLastOne = i == detailVo.consumptionItems.size() - 1;
                AdapterVo childItem = new AdapterVo();
                childItem.isParent = false;
                childItem.childVo = itemVo;
                rows.add(childItem);
            }
        }
        // endregion
        // region 刷新列表
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // records is replaced only here, on the UI thread, so the adapter never sees a
                // half-built list.
                records.clear();
                records.addAll(rows);
                refreshList();
            }
        });
        // endregion
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        adapter.notifyDataSetChanged();
        viewHelper.showContent();
    }

    /**
     * A field initializer creates this listener before onCreate runs. It is both the swipe
     * listener and the entry point that loadRecords uses for each query.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The identity card type, card number and uid come from the logged-in user, and the
            // medical card fields are sent empty. patientCode falls back to an empty string when
            // familyVo is null.
            queryRequest.setUrl("auth/hisaccount/queryAccount")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                    .addParam("patientMedicalCardType", "").addParam("patientMedicalCardNumber", "")
                    .addParam("patientIdentityCardType", UserPrefs.getLoginUser().cardtype)
                    .addParam("patientIdentityCardNumber", UserPrefs.getLoginUser().idcard)
                    .addParam("source", 1)
                    .addParam("uid", UserPrefs.getLoginUser().id)
                    .addParam("patientCode", familyVo != null ? familyVo.patientcode : "")
                    .setSuccessListener(new ApiRequest.SuccessListener() {
                        @Override
                        public void onSuccess(String msg, String data, String extras) {
                            onAccountLoaded(msg, data, extras);
                        }
                    })
                    .setFailListener(new ApiRequest.FailListener() {
                        @Override
                        public void onFail(int code, String msg) {
                            onAccountError(code, msg);
                        }
                    })
                    .setFinishListener(new ApiRequest.FinishListener() {
                        @Override
                        public void onFinish() {
                            onRequestFinished();
                        }
                    })
                    .post();
        }

        private void onAccountLoaded(String msg, String data, String extras) {
            AccountVo accountVo = JSON.parseObject(data, AccountVo.class);
            // There are three outcomes. A null parse shows the error view, a null or empty detail
            // list shows the empty view with refresh as its action, and any other result builds
            // rows.
            if (accountVo != null) {
                List<ConsumptionDetailVo> list = accountVo.consumptionDetail;
                if (list != null && list.size() > 0) {
                    showRecords(list);
                } else {
                    viewHelper.showEmpty(refreshListener);
                }
            } else {
                ToastUtil.show(getResString(R.string.base_account_query_failed));
                viewHelper.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryAfterMissingData(v);
                    }
                });
            }
        }

        // Both retry paths call loadRecords, so the loading view shows again before the new query
        // is posted.
        private void retryAfterMissingData(View v) {
            loadRecords();
        }

        private void onAccountError(int code, String msg) {
            ToastUtil.show(msg);
            viewHelper.showError(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retryAfterError(v);
                }
            });
        }

        private void retryAfterError(View v) {
            loadRecords();
        }

        // Runs after both success and failure, so the refresh state ends either way.
        private void onRequestFinished() {
            viewHelper.finishRefresh();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(queryRequest);
    }

}
