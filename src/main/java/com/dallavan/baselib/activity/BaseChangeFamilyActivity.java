/*
 * Loads the logged-in user's visit-member record, picks its treatment card and hands the result to
 * subclasses. loadFamilyList posts a request on httpRequest, which onCreate creates and onDestroy
 * cancels. The success callback finds the login member and fills its card fields in one of three
 * ways: directly, by joining all card ids, or through a chooser dialog. It then calls
 * onFamilyReady. A FamilyEvent arriving over the event bus registered by the base class replaces
 * family and calls onFamilyUpdated.
 */
package com.dallavan.baselib.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.R;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.FamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.HisCardVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.CardChooserDialog;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseChangeFamilyActivity extends BaseActivity {

  protected boolean useCardDialog=true;//有多张就诊卡时，是否使用对话框选择就诊卡
  protected FamilyVo family;//当前家庭成员
  protected ApiRequest httpRequest;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    httpRequest = new ApiRequest();
  }

  protected abstract void onFamilyReady();

  protected abstract void onFamilyUpdated();

  protected void loadFamilyList() {
    showLoadingMessage("正在获取就诊人信息...");
    // The loading message stays up until either callback dismisses it. A null or empty parsed list
    // shows the failure toast. A non-empty list with no logged-in member, an uncertified member,
    // or a certified member with zero cards reaches neither onFamilyReady nor a toast.
    httpRequest.setUrl("auth/ainfo/contact/list")
        .setSuccessListener((msg, data, extras) -> {
          dismissLoading();

          List<FamilyVo> families = JSON.parseArray(data, FamilyVo.class);
          if (families != null && families.size() > 0) {
            family = findLoginFamily(families);

            //已认证
            if(family != null && family.hasCertificated()){
              List<HisCardVo> cards = family.listHisBusCard;
              //一张卡
              if(cards.size()==1){
                // With one card, its id is stored both as patientcode and as cardStr, so
                // subclasses see the same value in both fields.
                family.patientcode = cards.get(0).patientBusCardId;
                family.cardNumber = cards.get(0).patientBusCardNumber;
                family.cardStr = cards.get(0).patientBusCardId;

                onFamilyReady();
              }else if(cards.size()>1){//多张卡
                if(useCardDialog) {//使用对话框选择就诊卡
                  showCardChooser(cards);
                }else {//不使用对话框选择就诊卡，中间用逗号隔开
                  // For example, cards with ids A and B give cardStr "A,B"; patientcode and
                  // cardNumber are left as they were.
                  family.cardStr = joinCardIds(family.listHisBusCard);

                  onFamilyReady();
                }
              }
            }
          } else {
            ToastUtil.show(getResString(R.string.base_get_default_family_failed));
          }
        })
        .setFailListener((errorno, errmsg) -> {
          dismissLoading();

          ToastUtil.show(errmsg);
        })
        .post();
  }

  private String joinCardIds(List<HisCardVo> cards) {
    StringBuilder builder = new StringBuilder();
    for (HisCardVo card : cards) {
      builder.append(card.patientBusCardId);
      builder.append(",");
    }
    // Each id is followed by a comma, and the last character is cut off to drop the trailing one.
    return builder.toString().substring(0, builder.toString().length() - 1);
  }

  /**
   * 从家庭成员列表中找到当前登录用户
   */
  protected FamilyVo findLoginFamily(List<FamilyVo> families) {
    // Returns the first member whose isLoginUser is true, or null when none is.
    for (FamilyVo family : families) {
      if (family.isLoginUser()) {
        return family;
      }
    }
    return null;
  }

  protected void showCardChooser(List<HisCardVo> cards) {
    new CardChooserDialog(context)
        .setCards(cards)
        .setOnCardSelectedListener(this::onCardChosen)
        .create()
        .show();
  }

  /**
   * Runs from the dialog's selection callback; family was assigned in loadFamilyList before the
   * dialog opened. It fills the same three fields as the single-card path before calling
   * onFamilyReady.
   */
  private void onCardChosen(HisCardVo card) {
    family.patientcode = card.patientBusCardId;
    family.cardNumber = card.patientBusCardNumber;
    family.cardStr = card.patientBusCardId;

    onFamilyReady();
  }

  //切换就诊人
  protected void openChangeFamily() {
    ARouter.getInstance()
        .build("/family/ChangeFamilyActivity")
        .navigation();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Hands the family request to RequestUtils for cancellation as the activity is destroyed.
    RequestUtils.cancelRequest(httpRequest);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onChangeFamilyEvent(FamilyEvent event) {
    // Delivered on the main thread; the event's member replaces family as is, without the card
    // selection done in loadFamilyList.
    family = event.family;

    onFamilyUpdated();
  }
}
