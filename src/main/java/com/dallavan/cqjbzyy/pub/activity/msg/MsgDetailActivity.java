/*
 * Shows a paged list of message details for one message kind, fetched from "auth/msg/detail".
 * onCreate builds the views and then calls loadData, which shows the loading state and runs the
 * same refresh path as pull-to-refresh: it resets page to 1, resets load-more and sends the
 * request. Reaching the end of the list calls onLoadMore, which raises page and requests again.
 * handleResponse clears msgList on page 1, appends each page and marks the end when a page is
 * short or empty. One ApiRequest is reused for all pages and is cancelled in onDestroy.
 */
package com.dallavan.cqjbzyy.pub.activity.msg;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.adapter.wrapper.LoadMoreWrapper;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.data.ValueHolder;
import com.dallavan.cqjbzyy.pub.model.MsgDetailVo;
import com.dallavan.cqjbzyy.pub.model.MsgVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/app/MsgDetailActivity")
public class MsgDetailActivity extends BaseActivity implements LoadMoreWrapper.OnLoadMoreListener {
    /**
     * Read from the int extra "source" and sent as the msgType parameter; it keeps its default of
     * 0 when the extra is absent.
     */
    @Autowired(name = "source")
    public int msgType;
    /**
     * Read from the parcelable extra "msgVo"; its kinds value is sent with every request and
     * posted on EventBus after a first page loads.
     */
    @Autowired
    public MsgVo msgVo;

    private LoadMoreWrapper adapter;
    private ApiRequest httpRequest;
    private List<MsgDetailVo> msgList = new ArrayList<>();
    /**
     * A 1-based page number sent as "start", not an item offset, so the third page sends start=3
     * with length=10.
     */
    private int page = 1;
    /**
     * Sent as "length"; a response with fewer items than this marks the last page.
     */
    private int pageSize = 10;
    //SwipeRefreshLayout刷新的监听事件
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            page = 1;
            // Re-enables load-more, so a list that was marked as having no more items can page
            // again after a refresh.
            adapter.resetLoadMore();
            requestData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_msg_detail);
        initView();
        loadData();
    }

    private void initView() {
        setupToolbar(msgType == 1 ? "" : "");

        // The adapter holds msgList itself, so handleResponse changes that list in place and only
        // has to notify.
        SimpleAdapter mSimpleAdapter = new SimpleAdapter<MsgDetailVo>(context, R.layout.app_item_msg_detail, msgList) {
            @Override
            protected void convert(CommonViewHolder holder, MsgDetailVo item, int position) {
                holder.setText(R.id.time_tv, DateUtil.formatDate(DateUtil.TIME_PATTERN, item.createTime));
                holder.setText(R.id.content_tv, item.content);
            }
        };
        // The RecyclerView is given this wrapper, which calls onLoadMore on this activity when the
        // end is reached, so all change notifications go through it.
        adapter = new LoadMoreWrapper<>(mSimpleAdapter);
        adapter.setOnLoadMoreListener(this);

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(swipeRefreshLayout, refreshListener);
        // Switches the swipe layout between the loading, content, empty and error states; setting
        // the refresh layout lets finishRefresh stop its spinner.
        viewHelper = new LoadingHelper(swipeRefreshLayout);
        viewHelper.setRefreshLayout(swipeRefreshLayout);
    }

    /**
     * Used for the first load and for retry after an error; the request object is created only
     * once and then reused.
     */
    private void loadData() {
        viewHelper.showLoading();
        if (null == httpRequest) {
            httpRequest = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Each load-more asks for the next page number with the same page size.
        page++;
        requestData();
    }

    private void requestData() {
        // Sends msgType, kinds, start=page and length=pageSize, and routes the result to
        // handleResponse or handleError, then to onRequestFinished.
        httpRequest.setUrl("auth/msg/detail").addParam("msgType", msgType)
                .addParam("kinds", msgVo.kinds)
                .addParam("start", page)
                .addParam("length", pageSize).setSuccessListener((msg, data, extras) -> handleResponse(msg, data, extras))
                .setFailListener((code, msg) -> handleError(code, msg))
                .setFinishListener(() -> onRequestFinished())
                .post();
    }

    private void handleResponse(String msg, String data, String extras) {
        // The old items are cleared only once a first page succeeds, so a failed refresh leaves
        // the current list on screen.
        if (page == 1) {
            msgList.clear();
            adapter.notifyDataSetChanged();
            EventBus.getDefault().post(new ValueHolder(msgVo.kinds));
        }
        viewHelper.showContent();
        // A null or empty parse result counts as no data.
        List<MsgDetailVo> list = JSON.parseArray(data, MsgDetailVo.class);
        if (null != list && list.size() > 0) {
            msgList.addAll(list);
            adapter.notifyDataSetChanged();

            // For example, with pageSize 10, page 3 returning 4 items appends them and marks the
            // end. A full page of 10 keeps load-more on, and an empty next page is caught by the
            // else branch.
            if (list.size() < pageSize) {
                // 最后一页了
                ToastUtil.show("");
                adapter.setNoMore();
            }
        } else {
            if (page == 1) {
                // An empty first page shows the empty view, whose retry runs a refresh.
                viewHelper.showEmpty(refreshListener);
            } else {
                ToastUtil.show("");
                adapter.setNoMore();
            }
        }
    }

    private void handleError(int code, String msg) {
        ToastUtil.show(msg);
        // The error view's retry calls loadData, which starts again from page 1.
        viewHelper.showError(v -> onRetry(v));
    }

    private void onRetry(View v) {
        loadData();
    }

    private void onRequestFinished() {
        // Runs after success or failure and stops the refresh spinner either way.
        viewHelper.finishRefresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request for this screen, which may still be pending, when the screen is
        // destroyed.
        RequestUtils.cancelRequest(httpRequest);
    }
}
