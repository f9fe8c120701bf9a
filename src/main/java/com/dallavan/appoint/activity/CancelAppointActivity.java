/*
 * Cancels an appointment. The screen shows the record's details and offers a single-choice list of
 * reasons built from a string-array resource. On submit, it posts the order numbers and chosen
 * reason to the cancel endpoint. Selection state lives on each CancelReasonVo and is mirrored in
 * refundReason, which the submit button checks before sending. On success, the screen shows a
 * toast, posts a LogoutEvent and an AppointStateEvent, and finishes. appointRecord must be set
 * before onCreate reaches showAppointInfo.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.event.AppointStateEvent;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.model.CancelReasonVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 取消预约
 *
 */

@Route(path = "/appoint/CancelAppointActivity")
public class CancelAppointActivity extends BaseActivity {
    private ApiRequest requestHelper;
    private List<CancelReasonVo> reasonList = new ArrayList<>();
    private SimpleAdapter<CancelReasonVo> reasonAdapter;
    /**
     * Stays null until a reason row is tapped, and submission is refused while it is null.
     */
    private String refundReason;
    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecord;//预约记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_cancel);
        // Must run before loadCancelReasons, since reasonAdapter is created in setupRecyclerView
        // and is notified there.
        initViews();
        bindSubmitButton();
        loadCancelReasons();
    }

    /**
     * Adds one unselected-by-tap entry per array element. It appends to reasonList, so a second
     * call would duplicate the rows.
     */
    private void loadCancelReasons() {
        String[] reasons = getResources().getStringArray(R.array.cancel_reason);
        for (String reEntry : reasons) {
            CancelReasonVo vo = new CancelReasonVo();
            vo.reason = reEntry;
            reasonList.add(vo);
        }
        reasonAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        setupToolbar("取消预约");
        showAppointInfo();
        setupRecyclerView();
    }

    /**
     * 设置预约基本信息
     *
     */
    private void showAppointInfo() {
        TextView nameTv = findViewById(R.id.name_tv);
        // appointRecord must be non-null here, or these reads throw during onCreate.
        nameTv.setText(appointRecord.getNameCardStr());

        TextView docTv = findViewById(R.id.doc_tv);
        docTv.setText(appointRecord.doctorName);

        TextView deptTv = findViewById(R.id.dept_tv);
        deptTv.setText(appointRecord.departmentName);

        TextView timeTv = findViewById(R.id.time_tv);
        timeTv.setText(appointRecord.getDiagnoseTime());
    }

    private void setupRecyclerView() {
        reasonAdapter = new SimpleAdapter<CancelReasonVo>(context, R.layout.appoint_item_cancel_reason, reasonList) {
            @Override
            protected void convert(CommonViewHolder holder, final CancelReasonVo vo, int pos) {
                holder.setText(R.id.reason_tv, vo.reason);
                holder.setImageResource(R.id.select_iv, vo.isSelect ? R.drawable.base_icon_selected : R.drawable.base_icon_unselected);
                // The divider is hidden only on the last row. With 4 reasons, rows 0 to 2 show it
                // and row 3 does not.
                holder.setVisible(R.id.divider_view, pos != reasonList.size() - 1);
                holder.getItemView().setOnClickListener(v -> {
                    // Every flag is cleared before the tapped one is set, so at most one reason is
                    // selected at a time.
                    clearReasonSelection();

                    vo.isSelect = true;
                    // The whole list is redrawn because the previously selected row also needs its
                    // icon reset.
                    notifyDataSetChanged();
                    refundReason = vo.reason;
                });
            }
        };

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(reasonAdapter);
    }

    private void clearReasonSelection() {
        for (CancelReasonVo vo : reasonList) {
            vo.isSelect = false;
        }
    }

    private void bindSubmitButton() {
        ClickUtil.setOnClickListener(findViewById(R.id.submit_tv), v -> {
            // refundReason is only set by a row tap, so the request never goes out without a
            // reason.
            if (refundReason == null) {
                ToastUtil.show("请选择取消原因");
                return;
            }
            requestCancel();
        });
    }

    /**
     * 提交取消订单
     */
    private void requestCancel() {
        // The loading message is removed by the finish listener, not by the success or fail
        // listener.
        showLoadingMessage("取消中...");
        if (requestHelper == null) {
            requestHelper = new ApiRequest();
        }
        requestHelper.setUrl("auth/appointment/appointmentPayCancel")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("hisOrderNumber", appointRecord.hisOrderNumber)
                .addParam("refundReason", refundReason)
                .addParam("agtOrderNumber", appointRecord.agtOrderNumber)
                .addParam("outOrderNumber", appointRecord.outOrderNumber)
                .setSuccessListener((msg, resultJson, extras) -> {
                    ToastUtil.show(getResString(R.string.appoint_cancel_appoint_success));
                    // Both events are posted before finish() closes this screen.
                    EventBus.getDefault().post(new LogoutEvent());
                    EventBus.getDefault().post(new AppointStateEvent());

                    finish();
                })
                .setFailListener((errorCode, errorMsg) -> ToastUtil.show(errorMsg))
                .setFinishListener(this::dismissLoading).post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // requestHelper is null if the user never submitted a cancellation.
        RequestUtils.cancelRequest(requestHelper);
    }
}
