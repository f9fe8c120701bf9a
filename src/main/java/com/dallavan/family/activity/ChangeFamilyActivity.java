/*
 * Shows the logged-in account's family members as expandable items, each carrying that member's
 * card list, so that one member can be picked. onCreate reads two intent flags and builds the list
 * and refresh views. loadFamilies then creates the shared ApiRequest and runs refreshListener,
 * whose success handler rebuilds familyList and refreshes the adapter. The same listener is reused
 * by swipe-to-refresh, by the empty view and by the event handlers for added, deleted or unbound
 * members and for ToggleEvent, while a FamilyEvent closes the page. requester is reused for every
 * list call and is handed to RequestUtils.cancelRequest in onDestroy.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.event.FamilyEvent;
import com.dallavan.baselib.event.ToggleEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.family.R;
import com.dallavan.family.adapter.FamilyAdapter;
import com.dallavan.family.event.AddFamilySuccessEvent;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 切换家庭成员
 */
@Route(path = "/family/ChangeFamilyActivity")
public class ChangeFamilyActivity extends BaseActivity {
    /**
     * Defaults to true when the intent omits it, and is passed both to the adapter and to every
     * ExpandableItem built from the response.
     */
    private boolean isNeedToSelectCard;//是否需要选择就诊卡
    private List<ExpandableItem<FamilyVo, HisCardVo>> familyList = new ArrayList<>();
    private FamilyAdapter familyAdapter;
    /**
     * Defaults to false when the intent omits it, and the adapter receives it through
     * setAllowNoCard.
     */
    private boolean isAppoint;//是否是预约挂号

    private ApiRequest requester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_activity_change_family);

        // The flags must be read before initViews, which hands them to the adapter.
        isAppoint = getIntent().getBooleanExtra("isAppoint", false);
        isNeedToSelectCard = getIntent().getBooleanExtra("isNeedToSelectCard", true);

        initViews();//初始化控件
        bindAddFamilyClick();//添加家人
        loadFamilies();//加载家庭成员列表数据
    }

    //添加家人
    private void bindAddFamilyClick() {
        // openAddFamily is static but still fits the click callback because it takes the clicked
        // View, and it opens the add page with isAddFamily set to true.
        ClickUtil.setOnClickListener(findViewById(R.id.add_family_layout), ChangeFamilyActivity::openAddFamily);
    }

    //打开添加家人页面
    private static void openAddFamily(View v) {
        ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
    }

    //初始化控件
    private void initViews() {
        setupToolbar(getResString(R.string.family_change_family));

        // The adapter holds familyList itself, so onListLoaded changes that list in place and
        // calls refresh instead of replacing it.
        familyAdapter = new FamilyAdapter(context, familyList);
        familyAdapter.setAllowNoCard(isAppoint);
        familyAdapter.setSelectCardMode(isNeedToSelectCard);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(familyAdapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(refreshLayout, refreshListener);

        // viewHelper switches load_layout between the loading, content, empty and error states,
        // and it is linked to the refresh layout so that finishRefresh can stop the spinner.
        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
        viewHelper.setRefreshLayout(refreshLayout);
    }

    //加载家庭成员列表数据
    private void loadFamilies() {
        viewHelper.showLoading();
        // requester is created once here, and refreshListener.onRefresh dereferences it, so every
        // refresh must come after this call.
        if (requester == null) {
            requester = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    /**
     * Created during field initialisation, so it exists before onCreate runs, and all list loads
     * go through onRefresh.
     */
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onRefresh() {
            // Each call sets the URL and the three callbacks again on the one shared requester
            // before posting.
            requester.setUrl("auth/ainfo/contact/list")
                    .setSuccessListener(this::onListLoaded)
                    .setFailListener(this::onListError)
                    .setFinishListener(this::hideLoading)
                    .post();
        }

        private void onListLoaded(String msg, String json, String extras) {
            List<FamilyVo> list = JSON.parseArray(json, FamilyVo.class);
            // Only a non-empty result replaces the list; a null or empty one switches to the empty
            // view, whose retry calls onRefresh directly without showing the loading view.
            if (list != null && list.size() > 0) {
                familyList.clear();
                for (FamilyVo vo : list) {
                    // Each member becomes an item built from the FamilyVo, with its listHisBusCard
                    // as children and with the card-selection flag.
                    familyList.add(new ExpandableItem<>(vo, vo.listHisBusCard, isNeedToSelectCard));
                }
                familyAdapter.refresh();
                viewHelper.showContent();
            } else {
                viewHelper.showEmpty(refreshListener);
            }
        }

        private void onListError(int errorCode, String message) {
            ToastUtil.show(message);
            // This retry goes through loadFamilies, so the loading view is shown again, unlike the
            // retry from the empty view.
            viewHelper.showError(this::onRetry);
        }

        private void onRetry(View view) {
            loadFamilies();
        }

        private void hideLoading() {
            viewHelper.finishRefresh();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared requester to RequestUtils.cancelRequest when the page is destroyed.
        RequestUtils.cancelRequest(requester);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeFamilyEvent(FamilyEvent event) {//完成换成员事件
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFamilySuccessEvent(AddFamilySuccessEvent event) {//添加家人成功事件
        // Event handlers run on the main thread and reload through onRefresh without showing the
        // full-screen loading view.
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveBindSuccessEvent(RemoveBindSuccessEvent event) {//就诊卡移除成功事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFamilySuccessEvent(DeleteFamilySuccessEvent event) {//删除家人成功事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEventEvent(ToggleEvent event) {//实名认证成功事件
        refreshListener.onRefresh();
    }
}
