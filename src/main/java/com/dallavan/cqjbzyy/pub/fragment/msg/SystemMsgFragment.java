/*
 * Shows the signed-in user's type-1 messages in a pull-to-refresh list and opens a detail screen
 * when a row is tapped. Once the view exists, setupRecyclerView builds the adapter, refresh
 * control and loading helper, and only then does loadData decide whether to request. All loading
 * funnels through refreshListener.onRefresh, which posts to auth/msg/list and refills msgList when
 * it succeeds. EventBus subscriptions live from onCreate to onDestroy. They reload the list on
 * login and appointment events, show the empty state on logout and clear unread marks on read
 * events.
 */
package com.dallavan.cqjbzyy.pub.fragment.msg;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.account.event.AccountLoginEvent;
import com.dallavan.appoint.event.AppointStateEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.fragment.BaseFragment;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.cqjbzyy.pub.data.ValueHolder;
import com.dallavan.cqjbzyy.pub.model.MsgVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemMsgFragment extends BaseFragment {

    /**
     * Created in setupRecyclerView over msgList and notified after each successful refill.
     */
    private SimpleAdapter<MsgVo> msgAdapter;
    /**
     * The single list instance shared with the adapter; it is only cleared and refilled, never
     * replaced.
     */
    private List<MsgVo> msgList;
    /**
     * Reused for every refresh and cancelled in onDestroy; it exists only after onCreate, which
     * onRefresh depends on.
     */
    private ApiRequest httpClient;

    public SystemMsgFragment() {
        this.msgList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; events can arrive from here on, even before
        // onActivityCreated has built the views.
        EventBus.getDefault().register(this);
        httpClient = new ApiRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.app_fragment_msg_common, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: loadData calls loadingHelper, which setupRecyclerView creates.
        setupRecyclerView();
        loadData();
    }

    private void setupRecyclerView() {
        msgAdapter = (new SimpleAdapter<MsgVo>(activity, R.layout.app_item_msg_list, msgList) {

            @Override
            protected void convert(CommonViewHolder holder, final MsgVo msg, int position) {
                holder.setText(R.id.title_tv, msg.title);
                holder.setText(R.id.time_tv, DateUtil.formatDate(DateUtil.TIME_PATTERN, msg.sendTime));
                holder.setText(R.id.content_tv, msg.content);

                RoundTextView indicatorView = (RoundTextView) holder.getView(R.id.indicator_view);
                // An unread count above zero gives a red indicator; zero or below gives the hint
                // colour.
                int color = ContextCompat.getColor(context, msg.unread > 0 ? R.color.red : R.color.text_hint);
                indicatorView.getDelegate().setBackgroundColor(color);

                // The divider shows under every row but the last: for 2 messages, position 0 shows
                // it and position 1 hides it.
                holder.setVisible(R.id.divider_view, position != (msgList.size() - 1));

                holder.getItemView().setOnClickListener(view -> openMsgDetail(msg, view));
            }

            private void openMsgDetail(MsgVo msg, View view) {
                ARouter.getInstance()
                        .build("/app/MsgDetailActivity")
                        .withParcelable("msgVo", msg)
                        .withInt("source", 1)
                        .navigation();
            }

        });
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(msgAdapter);
        SwipeRefreshLayout swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(swipeRefreshLayout, refreshListener);
        loadingHelper = new LoadingHelper(swipeRefreshLayout);
        loadingHelper.setRefreshLayout(swipeRefreshLayout);
    }

    private void loadData() {
        // Logged-out users get the empty state with fixed text and no request, and earlier rows
        // remain in msgList.
        if (UserPrefs.isLoggedIn()) {
            loadingHelper.showLoading();
            refreshListener.onRefresh();
        } else {
            loadingHelper.showEmpty("暂无新消息", R.drawable.base_bg_empty_msg);
        }
    }

    /**
     * Constructed with the fragment, before httpClient exists; it only reads httpClient once
     * onRefresh is invoked.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // No loading view and no login check here, so event-driven and pull-down reloads hit
            // the network directly.
            httpClient
                    .setUrl("auth/msg/list")
                    .addParam("msgType", 1)
                    .setSuccessListener((msg, json, extras) -> onMsgListLoaded(msg, json, extras))
                    .setFailListener((code, error) -> onMsgListError(code, error))
                    .setFinishListener(() -> showContent())
                    .post();
        }

        private void onMsgListLoaded(String msg, String json, String extras) {
            List<MsgVo> msgVoList = JSON.parseArray(json, MsgVo.class);
            // A null or empty parse result shows the empty view and offers this listener as its
            // retry; the early return leaves the old rows in msgList.
            if (msgVoList == null || msgVoList.size() <= 0) {
                loadingHelper.showEmpty(R.drawable.base_bg_empty_msg, refreshListener);
                return;
            }
            // The list is swapped wholesale, so any message missing from the new response
            // disappears from the screen.
            loadingHelper.showContent();
            msgList.clear();
            msgList.addAll(msgVoList);
            msgAdapter.notifyDataSetChanged();
        }

        private void onMsgListError(int code, String error) {
            ToastUtil.show(error);
            // Retry calls loadData, which checks login again before sending anything.
            loadingHelper.showError(view -> onRetryClicked(view));
        }

        private void onRetryClicked(View view) {
            loadData();
        }

        private void showContent() {
            // Ends the pull-down spinner once the request reports it is finished.
            loadingHelper.finishRefresh();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RequestUtils.cancelRequest(httpClient);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginSuccessEvent(AccountLoginEvent event) {
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(ClickEvent event) {
        // Only the displayed state changes; msgList still holds the earlier messages.
        loadingHelper.showEmpty("暂无新消息", R.drawable.base_bg_empty_msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(RefreshEvent event) {
        // This handler and the AppointStateEvent one below both reload without the loading view,
        // relying on the finish listener to stop the spinner.
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAppointSuccessEvent(AppointStateEvent event) {
        refreshListener.onRefresh();
    }

    //消息已读
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgHasReadEvent(ValueHolder event) {
        // Only the first message with a matching kinds is marked read, and each vo.kinds must be
        // non-null. The whole list is redrawn even when no kinds matched.
        String id = event.value;
        for (MsgVo vo : msgList) {
            if (vo.kinds.equals(id)) {
                vo.unread = 0;
                break;
            }
        }
        msgAdapter.notifyDataSetChanged();
    }
}
