/*
 * Edits the logged-in user's own profile using the shared family-info form from
 * BaseFamilyInfoActivity. If the cached login user already has an idcard, fillData fills the form
 * and the mobile field is locked. Otherwise bindListeners fetches auth/ainfo/detail, and
 * fillUserDetail copies the result into the form and into the selectedSex, certType and birthday
 * state. submitInfo posts these values to auth/ainfo/modify, and on success a non-cancelable
 * dialog leads to onSaveSuccessConfirm. That method writes the values into the cached login user,
 * posts ScrollEvent and opens the certificate page, and both requesters are created lazily and
 * cancelled in onDestroy.
 */
package com.dallavan.family.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.DictionaryHelper;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.event.ScrollEvent;
import com.dallavan.baselib.model.DictionaryVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.DateUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.family.R;
import com.dallavan.family.model.UserDetailVo;

import org.greenrobot.eventbus.EventBus;

/**
 * 完善自己信息
 */

@Route(path = "/family/CompleteInfoActivity")
public class CompleteInfoActivity extends BaseFamilyInfoActivity {
    /**
     * Created only on the path that fetches the detail, so it stays null when the form is filled
     * from the cached user.
     */
    private ApiRequest detailRequester;
    private ApiRequest modifyRequester;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    //初始化控件
    private void initViews() {
        setupToolbar(getResString(R.string.family_complete_info));
        // The cached login user decides the path: a non-empty idcard means the local data is used
        // and the mobile number becomes read-only.
        if (!TextUtils.isEmpty(UserPrefs.getLoginUser().idcard)) {//如果用户的证件号不为空，则填充用的信息
            fillData();
            //不允许修改手机号码
            mobileEdt.setFocusable(false);
            //修改文本颜色
            mobileEdt.setTextColor(ContextCompat.getColor(context, R.color.text_tips));
        } else {
            bindListeners();
        }
    }

    //查询用户详细资料
    private void bindListeners() {
        // Despite its name, this method fetches the user detail, and dismissLoading is set as the
        // finish listener to hide the indicator shown here.
        showLoading();
        if (detailRequester == null) {
            detailRequester = new ApiRequest();
        }
        detailRequester
                .setUrl("auth/ainfo/detail")
                .addParam("uid", "" + UserPrefs.getLoginUser().id)
                .setSuccessListener(this::onUserDetailLoaded)
                .setFailListener(CompleteInfoActivity::onLoadDetailError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    private void onUserDetailLoaded(String msg, String json, String extras) {
        UserDetailVo vo = JSON.parseObject(json, UserDetailVo.class);
        // A response that parses to null leaves the form unfilled and only shows a toast.
        if (vo != null) {
            fillUserDetail(vo);
        } else {
            ToastUtil.show(getResString(R.string.family_get_user_info_failed));
        }

    }

    private static void onLoadDetailError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    //将查询到的用户资料填充入相应的控件
    private void fillUserDetail(UserDetailVo vo) {
        //选择的性别
        selectedSex = new DictionaryVo();
        // Only iid is set here, and the gender name shown in sexTv is looked up from it below.
        selectedSex.iid = vo.sexcode;
        //证件类型
        if (TextUtils.isEmpty(vo.cardtype)) {
            certType = DictionaryHelper.getCertificates().get(0);
        } else {
            certType = new DictionaryVo();
            certType.iid = Integer.parseInt(vo.cardtype);
            certType.title = DictionaryHelper.getCertificateName(certType.iid);
        }
        // A birthdate of 0 counts as unset and leaves the inherited birthday value as it was.
        if (vo.birthdate != 0) {
            birthday = DateUtil.formatDate(vo.birthdate);
        }

        nameEdt.setText(vo.realname);
        sexTv.setText(DictionaryHelper.getGenderName(selectedSex.iid));
        certificateTypeTv.setText(certType.title);
        certificateNumEdt.setText(vo.idcard);
        birthdayTv.setText(birthday);
        mobileEdt.setText(vo.mobile);
    }

    //请求编辑完善资料
    @Override
    protected void submitInfo() {
        showLoading();
        if (modifyRequester == null) {
            modifyRequester = new ApiRequest();
        }
        // sexcode and cardtype are sent as strings built from the dictionary iids, while idcard
        // and birthday come from the inherited fields.
        modifyRequester
                .setUrl("auth/ainfo/modify")
                .addParam("mobile", mobileEdt.getText().toString())
                .addParam("realname", nameEdt.getText().toString())
                .addParam("sexcode", "" + selectedSex.iid)
                .addParam("birthdate", birthday)
                .addParam("cardtype", "" + certType.iid)
                .addParam("idcard", idcard)
                .addParam("uid", "" + UserPrefs.getLoginUser().id)
                .setSuccessListener(this::onModifySuccess)
                .setFailListener(CompleteInfoActivity::onModifyError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    //保存成功
    private void onModifySuccess(String msg, String json, String extras) {
        showSaveSuccessDialog();
    }

    private static void onModifyError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    //弹出保存成功对话框
    private void showSaveSuccessDialog() {
        // The dialog cannot be cancelled, so the only way out is the confirm button, which updates
        // the cached user and opens the certificate page.
        new MessageDialog.MessageDialogBuilder(context)
                .setMessage(getResString(R.string.family_save_success))
                .setCancelable(false)
                .setPositiveButton("确定", this::onSaveSuccessConfirm)
                .create().show();
    }

    //确定更新登录用户信息
    private void onSaveSuccessConfirm(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        LoginUserVo vo = UserPrefs.getLoginUser();
        // Copies the submitted values into the cached login user, and the name is trimmed here.
        vo.realname = nameEdt.getText().toString().trim();
        vo.sexcode = selectedSex.iid;
        // birthday holds the formatted date string, which DateUtil.parseDate converts back.
        vo.birthdate = DateUtil.parseDate(birthday);
        vo.cardtype = "" + certType.iid;
        vo.idcard = idcard;
        //保存登录用户信息
        UserPrefs.saveLoginUser(vo);

        //发送完善资料成功事件
        EventBus.getDefault().post(new ScrollEvent());
        //自动跳入认证页面
        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", UserPrefs.buildFamilyMember()).navigation();
        // By this point ScrollEvent has been posted, and MyFamilyListActivity reloads its list on
        // it; the certificate page has also been opened with a member built after the save.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // detailRequester may still be null here when the form was filled from the cached user.
        RequestUtils.cancelRequest(detailRequester);
        RequestUtils.cancelRequest(modifyRequester);
    }

}
