/*
 * Loads a doctor's bookable numbers for one scheduling date in two chained requests, first for
 * timeFlag 1 and then for timeFlag 2. Each response is stamped with its timeFlag and appended to
 * firstNumbers or secondNumbers. Only after the second request does it open a two-page
 * AllDayNumDialog. Picking an entry routes to the confirm screen with the chosen number and its
 * timeFlag. Subclasses must set schedulingDate before calling loadNumbers and supply getSchedules,
 * which is used to look up a visit address when the doctor has none. deptVo comes from the
 * launching intent and must be present.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.dialog.AllDayNumDialog;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.model.SchedulesVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 全天号加载
 *
 */
public abstract class BaseAllDayNumActivity extends BaseActivity {
    protected boolean isCloud;
    protected List<NumberVo> firstNumbers = new ArrayList<>();
    protected List<NumberVo> secondNumbers = new ArrayList<>();
    private ApiRequest requestHelper;
    protected String schedulingDate;
    protected DeptVo deptVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCloud = getIntent().getBooleanExtra("isCloud", false);
        deptVo = getIntent().getParcelableExtra("deptVo");
    }

    /**
     * The timeFlag 1 success callback always calls loadNumbers again with 2, whether or not it
     * found numbers, so the chain has at most two requests. A failure at either step dismisses
     * loading and stops the chain, so no dialog appears.
     */
    protected void loadNumbers(DocVo docVo, final int timeFlag) {
        // One ApiRequest is reused for both chained calls, so onDestroy has a single request to
        // cancel.
        if (requestHelper == null) {
            requestHelper = new ApiRequest();
        }
        requestHelper.setUrl("auth/appointment/listNumber")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("departmentCode", deptVo.departmentCode)
                .addParam("doctorCode", docVo.doctorCode)
                .addParam("schedulingDate", schedulingDate)
                .addParam("doctorType", docVo.doctorType)
                .addParam("timeFlag", timeFlag)
                .addParam("outpatientTpye", 1)
                .setSuccessListener((msg, resultJson, extras) -> {
                    List<NumberVo> combinedNumbers = JSON.parseArray(resultJson, NumberVo.class);
                    if (combinedNumbers != null && combinedNumbers.size() > 0) {
                        for (NumberVo number : combinedNumbers) {
                            // The dialog listener later reads timeFlag from the picked entry to
                            // route and to look up the address, so each entry must carry the
                            // half-day it came from.
                            number.timeFlag = timeFlag;
                        }
                        // For example, 3 numbers for timeFlag 1 go to firstNumbers and trigger the
                        // timeFlag 2 request. 2 numbers for timeFlag 2 then go to secondNumbers,
                        // and the dialog opens with both pages.
                        if (timeFlag == 1) {
                            firstNumbers.addAll(combinedNumbers);
                            loadNumbers(docVo, 2);
                        } else {
                            secondNumbers.addAll(combinedNumbers);

                            showNumberDialog(docVo);

                            dismissLoading();
                        }
                    } else {
                        // A null or empty result still advances from 1 to 2. At 2, the outcome
                        // depends on whether the first half-day yielded anything.
                        if (timeFlag == 1) {
                            loadNumbers(docVo, 2);
                        } else {
                            dismissLoading();
                            // This is reached only when the second half-day is empty. If both are
                            // empty, only the toast appears. If only the first has numbers, the
                            // dialog opens with an empty second page.
                            if (firstNumbers.size() == 0) {
                                ToastUtil.show("暂无号源");
                            } else {
                                showNumberDialog(docVo);
                            }
                        }
                    }
                })
                .setFailListener((errorCode, errorMsg) -> {
                            dismissLoading();
                            ToastUtil.show(errorMsg);
                        }
                ).post();
    }

    private void showNumberDialog(DocVo docVo) {
        new AllDayNumDialog(context)
                .setDeptName(deptVo.departmentName)
                .setPrice(docVo.regFee)//价格
                .setFirstPageNumbers(firstNumbers)
                .setSecondPageNumbers(secondNumbers)
                .setListener((numberList, position) -> {
                    // This only fills the address when the doctor has none, and it writes into a
                    // copy, so the shared docVo keeps no address for later selections.
                    DocVo pickedDocVo = docVo;
                    // When getSchedules returns null, the doctor is passed on without an address.
                    if (TextUtils.isEmpty(docVo.visitAddress) && getSchedules() != null) {
                        pickedDocVo = copyOf(docVo);
                        pickedDocVo.visitAddress = findVisitAddress(getSchedules(), numberList.get(position).timeFlag);
                    }

                    // The confirm screen receives the department, date, picked number and its
                    // timeFlag as extras, along with the possibly copied doctor.
                    ARouter.getInstance().build("/appoint/AppointConfirmActivity")
                            .withBoolean("isCloud", isCloud)
                            .withParcelable("docVo", pickedDocVo)
                            .withParcelable("deptVo", deptVo)
                            .withString("selectDate", schedulingDate)
                            .withInt("timeFlag", numberList.get(position).timeFlag)
                            .withParcelable("numberVo", numberList.get(position))//选择号源
                            .navigation();
                }).create().show();
    }

    /**
     * May return null, which skips the address lookup in showNumberDialog.
     */
    public abstract List<SchedulesVo> getSchedules();

    /**
     * A copy of docVo made through its Parcel form, for a confirm screen that gets an address the
     * doctor itself does not have.
     */
    protected static DocVo copyOf(DocVo docVo) {
        Parcel parcel = Parcel.obtain();
        docVo.writeToParcel(parcel, 0);
        // The write left the position at the end, so it is rewound before reading the copy back
        // from the start.
        parcel.setDataPosition(0);
        DocVo copy = DocVo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /**
     * Returns the address of the first schedule whose date equals schedulingDate and whose
     * timeFlag matches, or null if none does. For example, a schedulingDate matching a schedule
     * with timeFlag 2 yields that schedule's address only for a pick made on the second page.
     * schedulingDate must be non-null here.
     */
    private String findVisitAddress(List<SchedulesVo> schedules, int timeFlag) {
        for (SchedulesVo schedule : schedules) {
            if (schedulingDate.equals(schedule.scheduleDate) && timeFlag == schedule.timeFlag) {
                return schedule.visitAddress;
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestHelper is still null if loadNumbers was never called.
        RequestUtils.cancelRequest(requestHelper);
    }
}
