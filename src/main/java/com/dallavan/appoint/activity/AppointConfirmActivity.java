/*
 * Confirms an appointment for the slot, doctor and department handed over through route extras. On
 * create it fills the summary from those extras and at once opens the family picker. Each patient
 * update shows the patient's name and queries that patient's account balance. A balance below the
 * registration fee reveals a recharge prompt, and a DismissEvent queries the balance again.
 * Submitting requires a chosen patient and posts the appointment; on success the order number and
 * fee go to the success screen.
 */
package com.dallavan.appoint.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointConfirmVo;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.PayAppointBodyVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.event.DismissEvent;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.AccountVo;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 确认预约信息
 */
@Route(path = "/appoint/AppointConfirmActivity")
public class AppointConfirmActivity extends BaseChangeFamilyActivity {

    private TextView nameTv;
    private TextView balanceTv;
    private TextView submitTv;
    private TextView rechargeTv;
    private LinearLayout tipsLayout;

    /**
     * The injector in AppointConfirmActivity$$ARouter$$Autowired writes these fields directly from
     * another class, so they cannot be private.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;
    @Autowired(name = "deptVo")
    DeptVo deptVo;
    @Autowired(name = "docVo")
    DocVo docVo;
    @Autowired(name = "selectDate")
    String selectDate;
    @Autowired(name = "timeFlag")
    int timeFlag;
    @Autowired(name = "numberVo")
    NumberVo numberVo;

    /**
     * Last parsed account reply; updateRechargeTips reads its balance, so it is only used after a
     * successful query.
     */
    private AccountVo accountVo;

    /**
     * Both requests are created on first use, reused afterwards and cancelled in onDestroy.
     */
    private ApiRequest accountQueryRequest;
    private ApiRequest appointRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_confirm);
        initViews();
        bindListeners();
        // The patient picker opens right away, so a patient is chosen before any balance is
        // queried.
        openChangeFamily();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.appoint_confirm));
        nameTv = (TextView) findViewById(com.dallavan.baselib.R.id.name_tv);
        balanceTv = (TextView) findViewById(R.id.balance_tv);
        submitTv = (TextView) findViewById(R.id.submit_tv);
        rechargeTv = (TextView) findViewById(R.id.recharge_tv);
        tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
        TextView priceTv = (TextView) findViewById(R.id.price_tv);
        TextView docTv = (TextView) findViewById(R.id.doc_tv);
        TextView deptTv = (TextView) findViewById(R.id.dept_tv);
        TextView dateTv = (TextView) findViewById(R.id.date_tv);
        TextView timeTv = (TextView) findViewById(R.id.time_tv);
        TextView addressTv = (TextView) findViewById(R.id.address_tv);

        // initViews dereferences numberVo, docVo and deptVo, so the route that opens this screen
        // must supply all three extras.
        priceTv.setText(PriceUtil.formatPrice(numberVo.regFee, 12, 18));
        docTv.setText(docVo.doctorName);
        deptTv.setText(deptVo.departmentName);
        dateTv.setText(selectDate);
        timeTv.setText(numberVo.getTime());
        addressTv.setText(docVo.visitAddress);
    }

    @SuppressLint("CheckResult")
    private void bindListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
        ClickUtil.setOnClickListener(submitTv, this::onSubmitClick);
    }

    private void onChangeFamilyClick(View view) {
        openChangeFamily();
    }

    /**
     * Blocks submission until family is set, since confirmAppointment reads the patient's code,
     * name, mobile and identity card.
     */
    private void onSubmitClick(View view) {
        if (family == null) {
            ToastUtil.show(getResString(R.string.appoint_tip_select_jzr));
            return;
        }
        confirmAppointment();
    }

    @Override
    protected void onFamilyReady() {

    }

    /**
     * Queries the selected patient's balance using login-user fields from UserPrefs and
     * family.patientcode, so it expects family to be set; the finish listener closes the loading.
     */
    protected void queryAccount() {
        showLoadingMessage("账户余额查询中...");
        if (accountQueryRequest == null) {
            accountQueryRequest = new ApiRequest();
        }
        accountQueryRequest
                .setUrl("auth/hisaccount/queryAccount")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("patientMedicalCardType", "")
                .addParam("patientMedicalCardNumber", "")
                .addParam("patientIdentityCardType", UserPrefs.getLoginUser().cardtype)
                .addParam("patientIdentityCardNumber", UserPrefs.getLoginUser().idcard)
                .addParam("source", 1)
                .addParam("uid", UserPrefs.getLoginUser().id)
                .addParam("patientCode", family.patientcode)
                .setSuccessListener(this::onAccountQuerySuccess)
                .setFailListener(AppointConfirmActivity::onAccountQueryError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * A reply is usable only when it parses and carries a non-empty balance string. Otherwise the
     * balance text is blanked and a failure toast is shown.
     */
    private void onAccountQuerySuccess(String msg, String data, String extras) {
        accountVo = JSON.parseObject(data, AccountVo.class);
        if (accountVo != null && !TextUtils.isEmpty(accountVo.accountBalance)) {
            balanceTv.setText(accountVo.getAccountBalance());
            updateRechargeTips();
        } else {
            balanceTv.setText("");
            ToastUtil.show(getResString(R.string.base_account_query_failed));
        }
    }

    private static void onAccountQueryError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    /**
     * Parses the balance as a double and compares it with the slot fee. With a balance of 20.00
     * and a fee of 25, the tips row appears and the recharge link is wired; a balance of 30 hides
     * it.
     */
    private void updateRechargeTips() {
        if (Double.parseDouble(accountVo.accountBalance) < numberVo.regFee) {
            tipsLayout.setVisibility(View.VISIBLE);
            rechargeTv.setOnClickListener(this::onRechargeClick);
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the current patient to the recharge screen under the key familyVo.
     */
    private void onRechargeClick(View view) {
        ARouter.getInstance()
                .build("/recharge/RechargeHomeActivity")
                .withParcelable("familyVo", family)
                .navigation();
    }

    /**
     * Sends the department, doctor, schedule date and time flag, the slot's begin and end times
     * and serial number, the fee and the selected patient's details. The success and failure
     * listeners handle the reply, and the finish listener closes the loading.
     */
    private void confirmAppointment() {
        showLoading();
        if (appointRequest == null) {
            appointRequest = new ApiRequest();
        }
        appointRequest
                .setUrl("auth/appointment/confirmAppointment")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("departmentName", deptVo.departmentName)
                .addParam("departmentCode", deptVo.departmentCode)
                .addParam("doctorName", docVo.doctorName)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("appointmentType", docVo.doctorType)
                .addParam("scheduleDate", selectDate)
                .addParam("timeFlag", timeFlag)
                .addParam("beginTime", numberVo.getBeginTime())
                .addParam("endTime", numberVo.getEndTime())
                .addParam("scheduleDetailId", numberVo.serialNumber)
                .addParam("", String.valueOf(numberVo.regFee))
                .addParam("patientCode", family.patientcode)
                .addParam("patientType", 1)
                .addParam("patientMedicalCardType", "")
                .addParam("patientMedicalCardNumber", "")
                .addParam("patientName", family.realname)
                .addParam("patientMobile", family.mobile)
                .addParam("outOrderNumber", "")
                .addParam("patientIdentityCardType", family.cardtype)
                .addParam("patientIdentityCardNumber", family.idcard)
                .addParam("outpatientTpye", 1)
                .setSuccessListener(this::onConfirmSuccess)
                .setFailListener(AppointConfirmActivity::onConfirmError)
                .setFinishListener(this::dismissLoading)
                .post();
    }

    /**
     * Builds the payment body from the returned order number and the slot fee, and posts
     * RefreshEvent for listening screens. It then opens the success screen with the body and the
     * patient, and finishes so that back does not return to a submitted form.
     */
    private void onConfirmSuccess(String msg, String data, String extras) {
        AppointConfirmVo appointVo = JSON.parseObject(data, AppointConfirmVo.class);
        PayAppointBodyVo payBody = new PayAppointBodyVo();
        payBody.outpatientTpye = "1";
        payBody.hisOrderNumber = appointVo.hisOrderNumber;
        payBody.amount = String.valueOf(numberVo.regFee);
        EventBus.getDefault().post(new RefreshEvent());
        ARouter.getInstance()
                .build("/appoint/AppointSuccessActivity")
                .withParcelable("PayAppointBodyVo", payBody)
                .withParcelable("Checkedfamily", family)
                .navigation();
        finish();
    }

    private static void onConfirmError(int errorCode, String message) {
        ToastUtil.show(message);
    }

    /**
     * Overrides the base picker launch to flag the picker as opened for an appointment.
     */
    @Override
    protected void openChangeFamily() {
        ARouter.getInstance()
                .build("/family/ChangeFamilyActivity")
                .withBoolean("isAppoint", true)
                .navigation();
    }

    /**
     * Each patient update shows the name with card number and queries the balance again for that
     * patient.
     */
    @Override
    protected void onFamilyUpdated() {
        nameTv.setText(family.getNameAndCardNumber());
        queryAccount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RequestUtils.cancelRequest(appointRequest);
        RequestUtils.cancelRequest(accountQueryRequest);
    }

    /**
     * EventBus delivers DismissEvent on the main thread, so the balance query and the UI updates
     * it triggers can run directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRechargeSuccessEvent(DismissEvent event) {
        queryAccount();
    }
}
