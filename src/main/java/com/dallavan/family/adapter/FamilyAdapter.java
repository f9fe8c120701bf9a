/*
 * Binds a two-level list where each group row is a family member (FamilyVo) and each child row is
 * one of that member's HisCardVo cards. Selections are not returned to a caller but posted as a
 * FamilyEvent on the default EventBus. The two setters switch behaviour. In normal mode, tapping a
 * member posts it with all card ids joined. In select-card mode, the tap picks a single card. A
 * member without cards gets a dialog that routes to CertificateActivity.
 */
package com.dallavan.family.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.adapter.expandable.ExpandableAdapter;
import com.dallavan.baselib.adapter.expandable.ExpandableItem;
import com.dallavan.baselib.event.FamilyEvent;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DialogUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.view.MessageDialog.MessageDialogBuilder;
import com.dallavan.family.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

/***
 * 就诊人列表
 */
public class FamilyAdapter extends ExpandableAdapter<FamilyVo, HisCardVo, FamilyViewHolder> {
    private Context appContext;
    /**
     * The same list handed to the base adapter; indexed by groupPosition for divider and
     * child-count checks.
     */
    private List<ExpandableItem<FamilyVo, HisCardVo>> familyItems;
    /**
     * When true, selectCard also accepts cards whose patientIsHasBusCard is 0.
     */
    private boolean allowNoCard;
    private boolean selectCardMode;

    public FamilyAdapter(Context appContext, List<ExpandableItem<FamilyVo, HisCardVo>> items) {
        super(appContext, items);
        this.appContext = appContext;
        this.familyItems = items;
    }

    public void setAllowNoCard(boolean allowNoCard){
        this.allowNoCard = allowNoCard;
    }

    public void setSelectCardMode(boolean selectCardMode){
        this.selectCardMode = selectCardMode;
    }

    @Override
    public View createGroupView(ViewGroup viewGroup) {
        return LayoutInflater.from(appContext).inflate(R.layout.family_item_family_group, viewGroup, false);
    }

    @Override
    public View createChildView(ViewGroup viewGroup) {
        return LayoutInflater.from(appContext).inflate(R.layout.family_item_family_child, viewGroup, false);
    }

    @Override
    public FamilyViewHolder createViewHolder(Context appContext, View itemView, int viewType) {
        return new FamilyViewHolder(appContext, itemView, viewType);
    }

    @Override
    public void bindGroup(FamilyViewHolder holder, final int groupPosition, final int groupIndex, final FamilyVo vo) {
        holder.nameText.setText(vo.realname);
        if (selectCardMode){
            // In select-card mode the bottom layout shows only for members with a null or empty
            // card list, and groupDivider is left unchanged.
            holder.bottomLayout.setVisibility(vo.listHisBusCard == null || vo.listHisBusCard.size() <= 0 ? View.VISIBLE : View.GONE);
        }else {
            // The last group hides its divider, e.g. with 5 members, position 4 shows none.
            holder.groupDivider.setVisibility(groupPosition == familyItems.size() - 1 ? View.GONE : View.VISIBLE);
            holder.bottomLayout.setVisibility(View.GONE);
        }
        holder.statusText.setText(vo.hasCertificated() ? appContext.getResources().getString(R.string.family_certificated) : appContext.getResources().getString(R.string.family_un_certificated));
        holder.cardNumText.setText(vo.idcard);
        holder.statusText.getDelegate().setBackgroundColor(ContextCompat.getColor(appContext, vo.hasCertificated() ? R.color.main : R.color.orange));
        // Tag image marks the member whose relation is "0".
        holder.tagImage.setVisibility(vo.relation.equals("0") ? View.VISIBLE : View.GONE);
        Glide.with(appContext).load("")
                .apply(new RequestOptions()
                        .signature(new ObjectKey(UUID.randomUUID().toString()))
                        .circleCrop()
                        .placeholder(vo.getHeaderIcon())
                        .error(vo.getHeaderIcon())
                )
                .into(holder.headerImage);
        holder.groupLayout.setOnClickListener(view -> {
            final List<HisCardVo> cards = vo.listHisBusCard;
            if (cards != null && cards.size() > 0) {
                if (!selectCardMode) {
                    StringBuilder cardBuilder = new StringBuilder();
                    for (HisCardVo cardVo : vo.listHisBusCard) {
                        cardBuilder.append(cardVo.patientBusCardId).append(",");
                    }
                    String cardIds = cardBuilder.toString();
                    // The check above guarantees at least one card, so dropping the final comma is
                    // safe, e.g. ids 11 and 12 give "11,12," and then "11,12".
                    vo.cardStr = cardIds.substring(0, cardIds.length() - 1);
                    EventBus.getDefault().post(new FamilyEvent(vo));
                } else {
                    // A single card is chosen directly; with several, a toast asks the user to
                    // choose one of the child rows instead.
                    if (cards.size() == 1){
                        selectCard(vo, cards.get(0));
                    } else {
                        ToastUtil.show("\u8bf7\u9009\u62e9\u5c31\u8bca\u5361");
                    }
                }
            } else {
                // No cards: a confirm dialog whose positive button opens CertificateActivity with
                // this member as the familyVo parcel.
                new MessageDialogBuilder(appContext)
                        .setMessage("" + vo.realname + "\u8fd8\u672a\u8ba4\u8bc1\uff0c\u73b0\u5728\u53bb\u8ba4\u8bc1\u5417\uff1f")
                        .setNegativeButton("", (dialog, which) -> dialog.dismiss()).setPositiveButton("", (dialog, which) -> {
                    dialog.dismiss();
                    ARouter.getInstance()
                            .build("/family/CertificateActivity")
                            .withParcelable("familyVo", vo)
                            .navigation();
                }).create().show();
            }
        });

    }

    @Override
    public void bindChild(FamilyViewHolder holder, final int groupPosition, final int childPosition, final int position, final HisCardVo childEntity) {
        holder.cardInfoText.setText(childEntity.getCardNumAndBalance());
        final ExpandableItem<FamilyVo, HisCardVo> parentDataItem = familyItems.get(groupPosition);
        // The last card of its group shows lastDivider instead of dividerView, e.g. with 3 cards
        // only childPosition 2 does.
        if (childPosition == parentDataItem.getData().listHisBusCard.size() - 1) {
            holder.lastDivider.setVisibility(View.VISIBLE);
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.lastDivider.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        ClickUtil.setOnClickListener(holder.childLayout, view -> selectCard(parentDataItem.getData(), childEntity));
    }

    private void selectCard(FamilyVo familyVo, HisCardVo hisCardVo){
        // A card with patientIsHasBusCard 0 is rejected with a message unless allowNoCard is set.
        if (hisCardVo.patientIsHasBusCard == 0 && !allowNoCard) {
            DialogUtil.showMessage(appContext ,hisCardVo.getCardInfo() + "  \u672a\u529e\u5361\uff0c\u65e0\u6cd5\u9009\u62e9");
            return;
        }
        // Writes the chosen card into the member object held in the list itself, then posts that
        // same object.
        familyVo.patientcode = hisCardVo.patientBusCardId;
        familyVo.cardNumber = hisCardVo.patientBusCardNumber;
        EventBus.getDefault().post(new FamilyEvent(familyVo));
    }
}
