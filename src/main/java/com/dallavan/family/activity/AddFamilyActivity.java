/*
 * Collects a new family member's details on the shared form and posts them to the contact add
 * endpoint. When the user confirms the success dialog, it broadcasts AddFamilySuccessEvent,
 * reloads the contact list and opens CertificateActivity for the entry whose idcard matches the
 * entered certificate number. Validation and picker state come from BaseFamilyInfoActivity, which
 * calls submitInfo only after its checks pass. Each ApiRequest is created on first use, reused on
 * later calls and handed to cancellation in onDestroy.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.family.R;
import com.dallavan.family.event.AddFamilySuccessEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/family/AddFamilyActivity")
public class AddFamilyActivity extends BaseFamilyInfoActivity {
    private ApiRequest addRequest;
    private ApiRequest queryRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This private initViews is separate from the base class one. That one already ran inside
        // super.onCreate, so the views touched here are bound.
        initViews();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.family_add_family));
        relationLayout.setVisibility(View.VISIBLE);
        mobileEdt.setFocusable(true);
        mobileEdt.setFocusableInTouchMode(true);
        mobileEdt.setHint(getResString(R.string.base_input_mobile_number_please));
        mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_primary));
    }

    @Override
    protected void submitInfo() {
        showLoading();
        if (addRequest == null)
            addRequest = new ApiRequest();
        // Sends the iid of each chosen dictionary entry plus the raw field text. The finish
        // listener hides the loading shown above, and a failure is only toasted.
        addRequest.setUrl("auth/ainfo/contact/add")
                .addParam("realname", nameEdt.getText().toString())
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("relation", relation.iid)
                .addParam("sexcode", selectedSex.iid)
                .addParam("birthdate", birthdayTv.getText().toString())
                .addParam("cardtype", certType.iid)
                .addParam("idcard", certificateNumEdt.getText().toString())
                .setSuccessListener(this::showSaveSuccessDialog)
                .setFailListener(AddFamilyActivity::showMessage)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    private void showSaveSuccessDialog(String msg, String data, String extras) {
        // The dialog cannot be cancelled, so the flow continues only through its positive button.
        new MessageDialog.MessageDialogBuilder(context)
                .setMessage(getResString(R.string.family_save_success))
                .setCancelable(false)
                .setPositiveButton("确定", this::onSaveSuccessConfirm)
                .create()
                .show();
    }

    private void onSaveSuccessConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The event is posted before the lookup starts, so it goes out whatever the lookup
        // returns.
        EventBus.getDefault().post(new AddFamilySuccessEvent());
        // The certificate number is read from the field at this moment and captured by the query's
        // success lambda.
        queryFamilyByIdcard(certificateNumEdt.getText().toString());
    }

    private static void showMessage(int code, String message) {
        ToastUtil.show(message);
    }

    //获取就诊人相关数据
    private void queryFamilyByIdcard(String idcard) {
        showLoadingMessage("正在获取就诊人信息...");
        if (queryRequest == null)
            queryRequest = new ApiRequest();
        queryRequest.setUrl("auth/ainfo/contact/list")
                .setSuccessListener((msg, data, extras) -> onQueryResult(idcard, msg, data, extras))
                .setFailListener(AddFamilyActivity::showQueryError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    private void onQueryResult(String idcard, String msg, String data, String extras) {
        // The response is the whole contact list, so the new entry is found locally by idcard.
        // With three contacts and one matching, that one opens; with no match, the not-found toast
        // shows; with a null or empty list, the failure toast shows.
        List<FamilyVo> familyList = JSON.parseArray(data, FamilyVo.class);
        if (familyList != null && familyList.size() > 0) {
            FamilyVo familyThis = findFamilyByIdcard(familyList, idcard);
            if (familyThis != null) {
                ARouter.getInstance()
                        .build("/family/CertificateActivity")
                        .withParcelable("familyVo", familyThis)
                        .navigation();
                finish();
            } else {
                ToastUtil.show("未获取到就诊人信息");
            }
        } else {
            ToastUtil.show("获取就诊人信息失败");
        }
    }

    private static void showQueryError(int code, String message) {
        ToastUtil.show(message);
    }

    private FamilyVo findFamilyByIdcard(List<FamilyVo> familyList, String idcard) {
        for (FamilyVo family : familyList) {
            // idcard is the receiver, so a contact whose idcard is null simply does not match; the
            // first match wins.
            if (idcard.equals(family.idcard)) {
                return family;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either request can still be null here if its call never ran.
        RequestUtils.cancelRequest(addRequest);
        RequestUtils.cancelRequest(queryRequest);
    }
}
