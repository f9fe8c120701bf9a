/*
 * A screen that lists a family member's bound medical cards, grouping cards that share a
 * patientBusCardId into one row with an unbind action. In onCreate, groupCards builds cardGroups
 * from family.listHisBusCard, and the adapter draws rows straight from that list. A confirmed
 * unbind sends the group's shared id, then removes that group, or closes the screen if it was the
 * last one. "Add other account" opens the certification screen; the ToggleEvent posted when
 * certification finishes makes this screen refetch the contact list, replace this member's cards
 * and regroup them.
 */
package com.dallavan.family.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.event.ToggleEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.LinearLineWrapLayout;
import com.dallavan.baselib.view.MessageDialog.MessageDialogBuilder;
import com.dallavan.baselib.view.loading.LoadingHelper;
import com.dallavan.family.R;
import com.dallavan.family.event.RemoveBindSuccessEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * <pre>
 *   desc   : 账户认证管理界面
 * </pre>
 */
@Route(path = "/family/CertificateManageActivity")
public class CertificateManageActivity extends BaseActivity {
    /**
     * Injected from the "familyVo" extra. groupCards reads its listHisBusCard, and loadContacts
     * replaces the contents of that list.
     */
    @Autowired(name = "familyVo") FamilyVo family;

    /**
     * Holds one inner list per patientBusCardId, in the order each id first appears. The adapter
     * holds this same list, so it must be changed in place and followed by notifyDataSetChanged.
     */
    private List<List<HisCardVo>> cardGroups = new ArrayList<>();
    private SimpleAdapter<List<HisCardVo>> cardAdapter;
    private ApiRequest removeCardRequest;
    private ApiRequest contactListRequest;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.family_activity_certificate_manage);

        initView();
        setListeners();
    }

    private void initView() {
        setupToolbar(getResString(R.string.family_certificate_manage));

        TextView nameText = findViewById(R.id.name_tv);
        TextView idcardText = findViewById(R.id.idcard_tv);
        RecyclerView cardRecyclerView = findViewById(R.id.recyclerview);

        nameText.setText(family.realname);
        idcardText.setText(family.idcard);

        //就诊卡绑定信息分组
        groupCards();

        //就诊卡绑定列表
        cardAdapter = new SimpleAdapter<List<HisCardVo>>(context, R.layout.family_item_certificate_manage, cardGroups) {
            @Override protected void convert(CommonViewHolder helper, List<HisCardVo> item, int position) {

                // A group of one shows its text in a single view; a larger group adds one TextView
                // per card to the wrap layout. Groups are never empty, because each one is created
                // with a card.
                if (item.size() == 1) {
                    helper.setVisible(R.id.wrap_layout, false);
                    helper.setVisible(R.id.common_tv, true);
                    helper.setText(R.id.common_tv, item.get(0).getCardInfo());
                } else if (item.size() > 1) {
                    helper.setVisible(R.id.wrap_layout, true);
                    helper.setVisible(R.id.common_tv, false);
                    LinearLineWrapLayout cardWarpLayout = helper.getView(R.id.wrap_layout);
                    //复用的条目需先清掉上次添加的卡信息
                    cardWarpLayout.removeAllViews();
                    for (HisCardVo cardVo : item) {
                        TextView cardInfoView = new TextView(context);
                        cardInfoView.setTextSize(14);
                        cardInfoView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.text_primary));
                        cardInfoView.setText(cardVo.getCardInfo());
                        LinearLineWrapLayout.LayoutParams layoutParams = new LinearLineWrapLayout.LayoutParams(LinearLineWrapLayout.LayoutParams.MATCH_PARENT, LinearLineWrapLayout.LayoutParams.WRAP_CONTENT);
                        // Each card line gets 1dp of margin above and below; the other margins are
                        // zero.
                        layoutParams.setMargins(0, DensityUtil.dp2px(1), 0, DensityUtil.dp2px(1));
                        cardInfoView.setLayoutParams(layoutParams);
                        cardWarpLayout.addView(cardInfoView);
                    }
                }
                // The divider is hidden on the last row. With three groups, rows 0 and 1 show it
                // and row 2 does not.
                helper.setVisible(R.id.divider_view, position != cardGroups.size() - 1);
                // The listener is set again on every bind, so a recycled row unbinds the group it
                // currently shows.
                ClickUtil.setOnClickListener(helper.getView(R.id.remove_bind_tv), view -> confirmRemove(item, view));
            }

            private void confirmRemove(List<HisCardVo> item, View view) {
                new MessageDialogBuilder(context).setMessage(CertificateManageActivity.this.getResString(R.string.family_certificate_manage_dialog_tips))
                        .setNegativeButton(CertificateManageActivity.this.getResString(R.string.base_cancel), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .setPositiveButton(CertificateManageActivity.this.getResString(R.string.base_confirm), (dialog, which) -> {
                            dialog.dismiss();
                            removeCard(item);//请求接口，解除绑定
                        }).create().show();
            }
        };
        cardRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        cardRecyclerView.setAdapter(cardAdapter);

        // viewHelper wraps the load layout; loadContacts uses it to switch between the loading,
        // content, empty and error states.
        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
    }

    private void setListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.add_other_account_tv), this::onAddOtherAccountClick);
    }

    /**
     * 添加其他账号
     *
     * @param v view
     */
    private void onAddOtherAccountClick(View v) {
        // Opens the certification screen for the same member, passing it under the key that
        // screen's injection reads.
        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", family).navigation();
    }

    /**
     * 将就诊卡绑定信息按照 patientBusCardId 进行分组
     */
    private void groupCards() {
        //分组
        for (int i = 0; i < family.listHisBusCard.size(); i++) {
            // The first card starts a group; each later card joins the first group that holds its
            // patientBusCardId, or starts a new one. For example, ids A, B, A give the groups [A,
            // A] and [B]. Groups are appended and never cleared here, so callers clear cardGroups
            // before regrouping.
            HisCardVo hisBusCard = family.listHisBusCard.get(i);
            if (i == 0) {
                addCardGroup(hisBusCard);
            } else {
                if (!addToExistingGroup(hisBusCard)) addCardGroup(hisBusCard);
            }
        }
    }

    /**
     * 以该卡新建一个分组
     *
     * @param hisBusCard 卡信息
     */
    private void addCardGroup(HisCardVo hisBusCard) {
        List<HisCardVo> oneCardList = new ArrayList<>();
        oneCardList.add(hisBusCard);
        cardGroups.add(oneCardList);
    }

    /**
     * 判断数据是否属于已有分组，属于已有分组则添加到列表中
     *
     * @param hisBusCard 卡信息
     * @return 是否已属于已有分组，属于已有分组则添加到列表中
     */
    private boolean addToExistingGroup(HisCardVo hisBusCard) {
        for (List<HisCardVo> bindList : cardGroups) {
            // All cards in a group share one id, so the search stops at the first match. The new
            // card's patientBusCardId must be non-null, because equals is called on it.
            for (HisCardVo oneBind : bindList) {
                //判断是否属于同一账号
                if (hisBusCard.patientBusCardId.equals(oneBind.patientBusCardId)) {
                    bindList.add(hisBusCard);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除就诊卡列表
     *
     * @param list 就诊卡列表
     */
    private void removeCard(List<HisCardVo> list) {
        showLoading();
        if (removeCardRequest == null) {
            removeCardRequest = new ApiRequest();
        }
        // Only the first card's patientBusCardId is sent; every card in the group shares it, so
        // one request unbinds the whole group.
        removeCardRequest.setUrl("auth/ainfo/card/del")
                .addParam("fid", family.isLoginUser() ? "" : "" + family.id)
                .addParam("patientCode", list.get(0).patientBusCardId)
                .setSuccessListener((msg, data, extras) -> {
                    ToastUtil.show(getResString(R.string.family_remove_bind_success));
                    //通知家庭账号列表更新列表页内容
                    EventBus.getDefault().post(new RemoveBindSuccessEvent());

                    // RemoveBindSuccessEvent is posted first in both cases. If this was the last
                    // group, the screen closes instead of showing an empty list; otherwise the
                    // group is removed from cardGroups by identity and the list is redrawn.
                    if (cardGroups.size() == 1) finish();
                    else {
                        cardGroups.remove(list);
                        cardAdapter.notifyDataSetChanged();
                    }
                })
                .setFailListener((code, msg) -> ToastUtil.show(msg))
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * 获取联系人列表，刷新当前成员的绑定卡信息
     */
    private void loadContacts() {
        viewHelper.showLoading();
        if (contactListRequest == null) {
            contactListRequest = new ApiRequest();
        }
        contactListRequest.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((msg, data, extras) -> {

                    List<FamilyVo> familyList = JSON.parseArray(data, FamilyVo.class);
                    if (familyList != null && familyList.size() > 0) {
                        for (FamilyVo vo : familyList) {
                            // The member is matched by id. When it is found, its cards are swapped
                            // in and the groups rebuilt from scratch; when it is missing from a
                            // non-empty list, the old groups stay and the content view is still
                            // shown.
                            if (vo.id == family.id) {
                                family.listHisBusCard.clear();
                                family.listHisBusCard.addAll(vo.listHisBusCard);
                                cardGroups.clear();
                                groupCards();
                                break;
                            }
                        }
                        cardAdapter.notifyDataSetChanged();
                        viewHelper.showContent();
                    } else {
                        // An empty or unparsable response shows the empty state rather than the
                        // old list.
                        viewHelper.showEmpty();
                    }
                })
                .setFailListener((code, msg) -> {
                    ToastUtil.show(msg);
                    // The error state's retry button calls loadContacts again through
                    // onRetryClick.
                    viewHelper.showError(this::onRetryClick);
                })
                .post();
    }

    private void onRetryClick(View v) {
        loadContacts();
    }

    /**
     * Both request fields are passed to RequestUtils.cancelRequest when the screen is destroyed,
     * including any request that was never created.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(removeCardRequest);
        RequestUtils.cancelRequest(contactListRequest);
    }

    /**
     * Runs on the main thread for every ToggleEvent, whatever its flag, and reloads the contacts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCertificateSuccessEventEvent(ToggleEvent event) {
        loadContacts();
    }
}
