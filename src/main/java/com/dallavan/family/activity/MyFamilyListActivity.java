/*
 * Lists the logged-in account's family members with their certificate state and cards, and opens
 * the edit, add and certificate pages from there. onCreate builds the views and a SimpleAdapter
 * over familyList, then loadFamilies creates the shared requester and calls refreshListener, which
 * fetches auth/ainfo/contact/list. A non-empty response replaces familyList, redraws the list and
 * updates the member-count tip. It also copies the login user's certificate validity period into
 * UserPrefs. The same listener serves swipe-to-refresh, the empty and error views, and the
 * EventBus handlers for the add, modify, delete, unbind, certification and self-profile events.
 */
package com.dallavan.family.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.event.CloseEvent;
import com.dallavan.baselib.event.ScrollEvent;
import com.dallavan.baselib.event.ToggleEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.RefreshUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.LinearLineWrapLayout;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.baselib.view.round.RoundTextView;
import com.dallavan.family.R;
import com.dallavan.family.event.AddFamilySuccessEvent;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.ModifyFamilySuccessEvent;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的家庭成员列表
 */
@Route(path = "/family/MyFamilyListActivity")
public class MyFamilyListActivity extends BaseActivity {
    /**
     * This list backs the adapter directly, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<FamilyVo> familyList = new ArrayList<>();
    private ApiRequest requester;
    /**
     * These views are looked up in initViews and must be set before bindAddFamilyClick and
     * updateTips use them.
     */
    TextView tipsTv;
    LinearLayout addFamilyLayout;
    LinearLayout bottomLayout;
    private SimpleAdapter<FamilyVo> familyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_activity_my_family_list);

        initViews();

        bindAddFamilyClick();//添加家人

        loadFamilies();
    }

    //添加家人
    private void bindAddFamilyClick() {
        ClickUtil.setOnClickListener(addFamilyLayout, MyFamilyListActivity::openAddFamily);
    }

    //打开添加家人界面
    private static void openAddFamily(View v) {
        ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
    }

    //初始化界面
    private void initViews() {
        ScreenUtils.setTransparentStatusBar(this);

        // setupToolbar must run first so that the toolbar exists before the white back icon and
        // the status-bar fitting are applied to it.
        setupToolbar(getResString(R.string.family_my_family));
        ScreenUtils.setNavigationIcon(toolbar, R.drawable.base_back_white_01);
        ScreenUtils.fitStatusBar(this, toolbar);

        tipsTv = (TextView) findViewById(R.id.tips_tv);
        addFamilyLayout = (LinearLayout) findViewById(R.id.add_family_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

        initRecyclerView();
    }

    //初始化家人列表
    private void initRecyclerView() {
        // convert runs on every bind of a recycled holder, so each branch sets the visibility and
        // text of both the wrap layout and the single-line text explicitly.
        familyAdapter = new SimpleAdapter<FamilyVo>(context, R.layout.family_item_family, familyList) {
            @Override
            protected void convert(CommonViewHolder holder, FamilyVo item, int position) {
                holder.setText(R.id.name_tv, item.realname);
                holder.setText(R.id.certificate_tv, item.getCertificateStr());
                holder.setText(R.id.relation_tv, item.getRelation());
                // The login user's relation is drawn in deep orange and marked with tag_iv, and
                // every other member uses the main colour.
                holder.setTextColor(R.id.relation_tv, ContextCompat.getColor(context, item.isLoginUser() ? R.color.deep_orange : R.color.main));
                RoundTextView certificateTv = (RoundTextView) holder.getView(R.id.certificate_tv);
                // The background colour of the certificate badge comes from the member's
                // certificate state.
                certificateTv.getDelegate().setBackgroundColor(item.getCertificateColor(context));
                holder.setVisible(R.id.tag_iv, item.isLoginUser());

                List<HisCardVo> listHisBusCard = item.listHisBusCard;
                // Two or more cards are listed one per line in the wrap layout, exactly one card
                // goes into common_tv, and a null or empty card list shows the no-certificate text
                // in the tips colour.
                if (listHisBusCard != null && listHisBusCard.size() > 1) {
                    holder.setVisible(R.id.wrap_layout, true);
                    holder.setVisible(R.id.common_tv, false);
                    LinearLineWrapLayout wrapLayout = (LinearLineWrapLayout) holder.getView(R.id.wrap_layout);
                    // A recycled holder still holds the previous member's card lines, so they are
                    // removed first: a holder that showed 3 cards and is reused for a member with
                    // 2 ends with 2 lines, not 5.
                    wrapLayout.removeAllViews();
                    for (HisCardVo vo : listHisBusCard) {
                        TextView textView = new TextView(context);
                        textView.setTextSize(14f);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                        textView.setText(vo.getCardInfo());
                        LinearLineWrapLayout.LayoutParams lp = new LinearLineWrapLayout.LayoutParams
                                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        // Adds 1 dp of margin above and below each card line.
                        lp.setMargins(0, DensityUtil.dp2px(1), 0, DensityUtil.dp2px(1));
                        textView.setLayoutParams(lp);
                        wrapLayout.addView(textView);
                    }
                } else {
                    holder.setVisible(R.id.wrap_layout, false);
                    holder.setVisible(R.id.common_tv, true);
                    if (listHisBusCard != null && listHisBusCard.size() == 1) {
                        // The single-card text is built by FamilyVo.getCardInfo, while the
                        // multi-card lines use each card's own getCardInfo.
                        holder.setText(R.id.common_tv, item.getCardInfo(listHisBusCard.get(0)));
                        holder.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_secondary));
                    } else {
                        holder.setText(R.id.common_tv, MyFamilyListActivity.this.getResString(R.string.family_no_certificate_info));
                        holder.setTextColor(R.id.common_tv, ContextCompat.getColor(context, R.color.text_tips));
                    }
                }

                // Listeners are bound again on every bind so they capture the current item and not
                // the one the holder showed before.
                ClickUtil.setOnClickListener(holder.getView(R.id.modify_info_tv), v -> openEditPage(item, v));
                ClickUtil.setOnClickListener(holder.getView(R.id.certificate_tv), v -> openCertificatePage(item, v));
            }

            //打开修改信息页面
            private void openEditPage(FamilyVo item, View v) {
                // The login user edits through CompleteInfoActivity and any other member through
                // FamilyInfoActivity, and in both cases isCanModify becomes false once the member
                // is certified.
                if (item.isLoginUser()) {//修改本人信息
                    ARouter.getInstance().build("/family/CompleteInfoActivity")
                            .withParcelable("familyVo", item)
                            .withBoolean("isCanModify", !item.hasCertificated())//只要已经实名认证过的就不允许修改
                            .navigation();

                } else {//修改家人信息
                    ARouter.getInstance().build("/family/FamilyInfoActivity")
                            .withParcelable("familyVo", item)
                            .withBoolean("isModifyFamily", true)
                            .withBoolean("isCanModify", !item.hasCertificated())//只要已经实名认证过的就不允许修改
                            .navigation();
                }
            }

            //打开实名认证页面或证件管理页面
            private void openCertificatePage(FamilyVo item, View v) {
                // An uncertified member goes to the certificate flow, and a certified one goes to
                // certificate management.
                if (!item.hasCertificated()) {//未实名认证，打开认证页面
                    ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", item).navigation();
                } else {//如果已经实名过了就打开管理页面
                    ARouter.getInstance().build("/family/CertificateManageActivity").withParcelable("familyVo", item).navigation();
                }
            }
        };
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(familyAdapter);

        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        RefreshUtil.setup(refreshLayout, refreshListener);

        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
        viewHelper.setRefreshLayout(refreshLayout);
    }

    /**
     * The full loading view is shown only for the first load and for error retries; other reloads
     * call onRefresh directly.
     */
    private void loadFamilies() {
        viewHelper.showLoading();
        // onRefresh dereferences requester, so it must be created here before any refresh or
        // event-driven reload.
        if (requester == null) {
            requester = new ApiRequest();
        }
        refreshListener.onRefresh();
    }

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Each refresh sets the URL and the callbacks again on the one shared requester before
            // posting.
            requester.setUrl("auth/ainfo/contact/list")
                    .setSuccessListener(this::onListLoaded)
                    .setFailListener(this::onListError)
                    .setFinishListener(this::hideLoading)
                    .post();
        }

        private void onListLoaded(String msg, String json, String extras) {
            List<FamilyVo> list = JSON.parseArray(json, FamilyVo.class);
            // A null or empty response shows the empty view, with refreshListener as its retry,
            // and leaves familyList untouched.
            if (list != null && list.size() > 0) {
                familyList.clear();
                familyList.addAll(list);
                familyAdapter.notifyDataSetChanged();
                // The tip and the validity check both read familyList, so they run after the list
                // is refilled.
                updateTips();
                checkCertificateValidity();
                viewHelper.showContent();
            } else {
                viewHelper.showEmpty(refreshListener);
            }
        }

        private void onListError(int errorCode, String message) {
            ToastUtil.show(message);
            // This retry goes through loadFamilies, so the loading view is shown again.
            viewHelper.showError(this::onRetry);
        }

        private void onRetry(View view) {
            loadFamilies();
        }

        private void hideLoading() {
            viewHelper.finishRefresh();
        }
    };

    //更新提示文本
    @SuppressLint("SetTextI18n")
    private void updateTips() {
        // The tip uses a limit of 6 members: with 4 members it reads 已经添加4人，还能添加2人 and the add bar
        // stays visible, while at 6 members the bar is hidden.
        tipsTv.setText("已经添加" + familyList.size() + "人，还能添加" + (6 - familyList.size()) + "人");
        bottomLayout.setVisibility(familyList.size() < 6 ? View.VISIBLE : View.GONE);
    }

    //根据家庭成员列表中登录成员的认证有效期更新登录用户信息
    private void checkCertificateValidity() {
        // Looks for the entry whose uid equals the login user's id, and stops at the first match.
        LoginUserVo loginUserVo = UserPrefs.getLoginUser();
        for (FamilyVo familyVo : familyList) {
            if (familyVo.uid == loginUserVo.id) {
                // If the cached user is certified and the server entry has no validity period or
                // has "2", the cached period is set to "2", saved and followed by a CloseEvent;
                // any other value changes nothing.
                if (loginUserVo.isCertificated() && (familyVo.certificationValidityPeriod == null || "2".equals(familyVo.certificationValidityPeriod))) {
                    loginUserVo.certificationValidityPeriod="2";
                    UserPrefs.saveLoginUser(loginUserVo);
                    EventBus.getDefault().post(new CloseEvent());
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the shared requester to RequestUtils.cancelRequest when the page is destroyed.
        RequestUtils.cancelRequest(requester);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEvent(ToggleEvent event) {//实名认证成功事件 手动实名认证成功事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveBindSuccessEvent(RemoveBindSuccessEvent event) {//就诊卡解绑成功事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFamilySuccessEvent(AddFamilySuccessEvent event) {//添加家人成功事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onModifyFamilySuccessEvent(ModifyFamilySuccessEvent event) {//编辑家庭成员事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompleteInfoSuccessEvent(ScrollEvent event) {//编辑登陆成员资料事件
        refreshListener.onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteFamilySuccessEvent(DeleteFamilySuccessEvent event) {//删除家庭成员事件
        refreshListener.onRefresh();
    }
}
