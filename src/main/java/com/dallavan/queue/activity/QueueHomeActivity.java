/*
 * Shows the logged-in user's queue-calling entries in a pull-to-refresh list. onCreate builds the
 * views and the LoadingHelper, then loadQueues shows the loading view, makes sure the shared
 * ApiRequest exists and runs the refresh listener. That listener posts the query and then either
 * fills queueList or shows the empty or error view. The swipe gesture, the toolbar refresh action
 * and the error retry all reach the same onRefresh, so every reload reuses one request object, and
 * onDestroy cancels that object.
 */
package com.dallavan.queue.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.queue.R;
import com.dallavan.queue.model.QueueVo;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/queue/QueueHomeActivity")
public class QueueHomeActivity extends BaseActivity {

    /**
     * Adapter backed by queueList; renderQueues changes that list in place and then notifies this
     * adapter, so the list object itself is never replaced.
     */
    private SimpleAdapter<QueueVo> adapter;
    private List<QueueVo> queueList = new ArrayList<>();

    /**
     * 查询接口
     */
    private ApiRequest requestBuilder;

    /**
     * 刷新监听
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        // Parses the response data as a QueueVo array. Only a non-empty result replaces the list
        // contents and shows the content view; a null or zero-row result shows the empty view,
        // whose retry action is this same listener.
        private void renderQueues(String msg, String data, String extras) {
            List<QueueVo> tmpList = JSON.parseArray(data, QueueVo.class);
            if (tmpList != null && tmpList.size() > 0) {
                queueList.clear();
                queueList.addAll(tmpList);
                adapter.notifyDataSetChanged();

                viewHelper.showContent();
            } else {
                // 无数据
                String emptyText = "当前没有您的排队叫号信息";
                viewHelper.showEmpty(emptyText, refreshListener);
            }
        }

        // Shows the server message, then an error view whose retry goes through loadQueues, so the
        // loading view appears before the new request is sent.
        private void onLoadError(int errorCode, String errorMsg) {
            ToastUtil.show(errorMsg);
            // 显示出错视图
            viewHelper.showError(v -> loadQueues());
        }

        private void hideLoading() {
            // Set as the request's finish listener to stop the swipe refresh indicator.
            viewHelper.finishRefresh();
        }

        @Override
        public void onRefresh() {
            // Relies on requestBuilder already existing; loadQueues creates it during onCreate,
            // before the user can swipe. The three parameters come from the logged-in user:
            // organisation code, ID card type and ID card number.
            requestBuilder.setUrl("auth/queues/listQueues")
                    .addParam("hospitalCode", UserPrefs.getLoginUser().orgid) // 机构代码
                    .addParam("patientIdentityCardType", UserPrefs.getLoginUser().cardtype) // 身份证卡类型
                    .addParam("patientIdentityCardNumber", UserPrefs.getLoginUser().idcard) // 身份证卡号
                    .setSuccessListener((msg, data, extras) -> renderQueues(msg, data, extras))
                    .setFailListener((errorCode, errorMsg) -> onLoadError(errorCode, errorMsg))
                    .setFinishListener(() -> hideLoading())
                    .post();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.queue_activity_home);
        // initViews must run before loadQueues because it creates viewHelper, which loadQueues
        // uses at once.
        initViews();
        setupClickListeners();

        // 加载排号叫号数据
        loadQueues();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.queue_pdjh));

        //设置选中状态
        findViewById(R.id.tips_tv).setSelected(true);

        adapter = new SimpleAdapter<QueueVo>(context, R.layout.queue_item_my_queue, queueList) {

            @Override
            protected void convert(CommonViewHolder holder, QueueVo queueVo, int position) {
                holder.setText(R.id.dept_tv, queueVo.departmentName);
                holder.setText(R.id.wait_num_tv, queueVo.getWaitNums(context));
                holder.setText(R.id.my_num_tv, queueVo.serialNumber);
                holder.setText(R.id.current_num_tv, queueVo.currentNumber);
                holder.setText(R.id.name_tv, queueVo.getNameCardStr());
                holder.setText(R.id.update_time_tv, queueVo.getUpdateTime(context));
            }
        };

        RecyclerView rvAll = (RecyclerView) findViewById(R.id.recyclerview);
        rvAll.setLayoutManager(new LinearLayoutManager(context));
        rvAll.setAdapter(adapter);

        // 刷新相关
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The swipe gesture and loadQueues both end up in this same refreshListener.
        RefreshUtil.setup(swipeRefreshLayout, refreshListener);

        // 页面状态
        viewHelper = new LoadingHelper(swipeRefreshLayout);
        // The loading, empty and error views are placed on the swipe layout, and finishRefresh in
        // the listener acts on this same layout.
        viewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void setupClickListeners() {
        // The close icon hides the whole tips area; nothing on this screen shows it again.
        findViewById(R.id.close_iv).setOnClickListener(view -> hideTips(view));
    }

    private void hideTips(View view) {
        findViewById(R.id.tips_layout).setVisibility(View.GONE);
    }

    /**
     * 加载排号叫号数据
     */
    private void loadQueues() {
        viewHelper.showLoading();
        if (requestBuilder == null) {
            requestBuilder = new ApiRequest();
        }
        // Calls the listener directly rather than through the SwipeRefreshLayout, so on first load
        // and on retries the loading view shows progress.
        refreshListener.onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base_menu_common_tv, menu);
        // The menu item uses a TextView action view, so its clicks go to the listener set here.
        TextView textView = (TextView) menu.findItem(R.id.item_common).getActionView();
        textView.setText(getResString(R.string.base_refresh));
        textView.setOnClickListener(v -> onRefreshClick(v));
        return super.onCreateOptionsMenu(menu);
    }

    private void onRefreshClick(View view) {
        loadQueues();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared request to RequestUtils for cancellation when the screen is destroyed.
        RequestUtils.cancelRequest(requestBuilder);
    }
}
