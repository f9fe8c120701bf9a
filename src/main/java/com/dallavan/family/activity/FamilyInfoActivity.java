/*
 * Edits one family member in the shared form from BaseFamilyInfoActivity and lets that member be
 * deleted. onCreate fills the form from the inherited family data, shows the bottom area and
 * connects the delete click to a confirm dialog. Confirming posts auth/ainfo/contact/del, and
 * submitInfo posts the edited fields to auth/ainfo/contact/update. Each success shows a toast,
 * posts an EventBus event that the list pages use to reload, and closes the page.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.family.R;
import com.dallavan.family.event.DeleteFamilySuccessEvent;
import com.dallavan.family.event.ModifyFamilySuccessEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑家人信息页面
 */
@Route(path = "/family/FamilyInfoActivity")
public class FamilyInfoActivity extends BaseFamilyInfoActivity {
    /**
     * Both requesters are created on first use and reused for any repeated attempt.
     */
    private ApiRequest deleteRequester;
    private ApiRequest updateRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        bindListeners();
    }

    //初始化控件
    private void initViews() {
        setupToolbar(getResString(R.string.family_personal_info));
        //显示删除家庭联系人
        bottomLayout.setVisibility(View.VISIBLE);
        //填充资料
        fillData();
    }

    //删除家人事件监听
    private void bindListeners() {
        // deleteFamilyTv is inherited from the base form, and a click only opens the confirm
        // dialog, so nothing is deleted yet.
        ClickUtil.setOnClickListener(deleteFamilyTv, this::onDeleteClick);
    }

    //删除家人
    private void onDeleteClick(View v) {
        new MessageDialog.MessageDialogBuilder(context)
                .setMessage(getResString(R.string.family_are_you_sure_to_delete_family))
                .setNegativeButton(getResString(R.string.base_cancel), FamilyInfoActivity::onCancelDelete)
                .setPositiveButton(getResString(R.string.base_confirm), this::onConfirmDelete)
                .create().show();
    }

    //取消删除家人
    private static void onCancelDelete(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    //确定删除家庭
    private void onConfirmDelete(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // The dialog is dismissed first, and only then does the delete request start.
        deleteFamily();
    }

    private void deleteFamily() {
        showLoading();
        if (deleteRequester == null) {
            deleteRequester = new ApiRequest();
        }
        // Only the member id is sent, as fid, and dismissLoading is the finish listener for the
        // indicator shown above.
        deleteRequester
                .setUrl("auth/ainfo/contact/del")
                .addParam("fid", family.id)
                .setSuccessListener(this::onDeleteSuccess)
                .setFailListener(FamilyInfoActivity::onDeleteError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    //删除家庭联系人成功
    private void onDeleteSuccess(String msg, String json, String extras) {
        ToastUtil.show(getResString(R.string.family_delete_success));
        // ChangeFamilyActivity and MyFamilyListActivity both reload their lists on this event, and
        // it is posted before this page finishes.
        EventBus.getDefault().post(new DeleteFamilySuccessEvent());
        finish();
    }

    //删除家人失败
    private static void onDeleteError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    @Override
    protected void submitInfo() {
        showLoading();
        if (updateRequester == null) {
            updateRequester = new ApiRequest();
        }

        // Unlike on the self-profile page, the dictionary iids are passed without string
        // conversion, and birthdate is read from the birthday text view.
        updateRequester
                .setUrl("auth/ainfo/contact/update")
                .addParam("id", family.id)
                .addParam("realname", nameEdt.getText().toString())
                .addParam("relation", relation.iid)
                .addParam("cardtype", certType.iid)
                .addParam("idcard", certificateNumEdt.getText().toString())
                .addParam("sexcode", selectedSex.iid)
                .addParam("birthdate", birthdayTv.getText().toString())
                .addParam("mobile", mobileEdt.getText().toString())
                .setSuccessListener(this::onSaveSuccess)
                .setFailListener(FamilyInfoActivity::onSaveError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    //保存资料成功
    private void onSaveSuccess(String msg, String json, String extras) {
        ToastUtil.show(getResString(R.string.family_modify_success));
        // MyFamilyListActivity reloads on this event, while ChangeFamilyActivity has no handler
        // for it.
        EventBus.getDefault().post(new ModifyFamilySuccessEvent());
        finish();
    }

    private static void onSaveError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either requester may be null if its action was never used.
        RequestUtils.cancelRequest(deleteRequester);
        RequestUtils.cancelRequest(updateRequester);
    }

}
