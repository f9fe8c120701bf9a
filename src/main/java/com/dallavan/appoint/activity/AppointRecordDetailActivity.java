/*
 * Displays one appointment record passed in as appointRecordVo and offers cancel and pay actions
 * according to its status codes. initViews copies the record into the layout and decides which
 * labels and buttons show, then initListeners wires the back, cancel and pay buttons. Cancel
 * forwards the same record to CancelAppointActivity, and pay builds a PayAppointBodyVo and opens
 * AppointToPayActivity. A LogoutEvent closes the screen.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.AppointRecordVo;
import com.dallavan.appoint.model.PayAppointBodyVo;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.PriceUtil;
import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.baselib.view.round.RoundTextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointRecordDetailActivity")
public class AppointRecordDetailActivity extends BaseActivity {
    private ImageView backIv;

    @Autowired(name = "appointRecordVo")
    AppointRecordVo appointRecordVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record_detail);
        ScreenUtils.setTransparentStatusBar(this);
        initViews();
        initListeners();
    }

    /**
     * Reads appointRecordVo without a null check, so the record must already be injected by the
     * time onCreate calls this.
     */
    private void initViews() {
        backIv = (ImageView) findViewById(R.id.back_iv);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) backIv.getLayoutParams();
        // The status bar is made transparent in onCreate, so the back icon's top margin is set to
        // the status bar height to keep it from sitting underneath the status bar.
        params.setMargins(0, ScreenUtils.getStatusBarHeight(this), 0, 0);
        TextView statusTv = (TextView) findViewById(R.id.status_tv);
        TextView payStatusTv = (TextView) findViewById(R.id.pay_status_tv);
        TextView docTv = (TextView) findViewById(R.id.doc_tv);
        RoundTextView deptTv = (RoundTextView) findViewById(R.id.dept_tv);
        TextView addressTv = (TextView) findViewById(R.id.address_tv);
        TextView dateTv = (TextView) findViewById(R.id.date_tv);
        TextView timeTv = (TextView) findViewById(R.id.time_tv);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        TextView mzhTv = (TextView) findViewById(R.id.mzh_tv);
        TextView costTv = (TextView) findViewById(R.id.cost_tv);
        statusTv.setText(appointRecordVo.getOrderStatusStr());
        payStatusTv.setText(appointRecordVo.getPayStatusStr(context));
        docTv.setText(appointRecordVo.doctorName);
        deptTv.setText(appointRecordVo.departmentName);
        addressTv.setText("暂无");
        dateTv.setText(appointRecordVo.scheduleDate);
        timeTv.setText(appointRecordVo.getDiagnoseTime());
        nameTv.setText(appointRecordVo.patientName);
        mzhTv.setText(appointRecordVo.patientMedicalCardNumber);
        // regFee is a string parsed here, so it must hold a number such as "12.5"; a null or
        // non-numeric value throws before the buttons below are set up.
        costTv.setText(PriceUtil.formatPrice(Double.parseDouble(appointRecordVo.regFee), 12, 16));
        //退款逻辑
        if (appointRecordVo.orderStatus == 2 && appointRecordVo.payStatus == 2) {
            // This runs after the pay status text is set, so when order status and pay status are
            // both 2 the refunded label replaces whatever getPayStatusStr returned.
            payStatusTv.setText("已退款");
        }
        //支付预约逻辑
        TextView payAppointTv = (TextView) findViewById(R.id.pay_appoint_tv);
        // The pay button shows only when order status and pay status are both 1; every other pair
        // hides it.
        if (appointRecordVo.orderStatus == 1 && appointRecordVo.payStatus == 1) {
            payAppointTv.setVisibility(View.VISIBLE);
        } else {
            payAppointTv.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        backIv.setOnClickListener(view -> onBackClick(view));
        TextView cancelTv = (TextView) findViewById(R.id.cancel_appoint_tv);
        // Cancel visibility depends on order status alone, so a record with order status 1 and pay
        // status 1 shows both cancel and pay.
        cancelTv.setVisibility(appointRecordVo.orderStatus == 1 ? View.VISIBLE : View.GONE);
        ClickUtil.setOnClickListener(cancelTv, view -> onCancelClick(view));
        ClickUtil.setOnClickListener((TextView) findViewById(R.id.pay_appoint_tv), view -> onPayClick(view));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onCancelClick(View view) {
        ARouter.getInstance()
                .build("/appoint/CancelAppointActivity")
                .withParcelable("appointRecordVo", appointRecordVo)
                .navigation();
    }

    /**
     * The body carries outpatient type "1", the record's order number, and the fee string as the
     * amount, which AppointToPayActivity parses back into a double. An empty FamilyVo is sent as
     * the checked family.
     */
    private void onPayClick(View view) {
        PayAppointBodyVo payBody = new PayAppointBodyVo();
        payBody.outpatientTpye = "1";
        payBody.hisOrderNumber = appointRecordVo.hisOrderNumber;
        payBody.amount = String.valueOf(appointRecordVo.regFee);
        ARouter.getInstance()
                .build("/appoint/AppointToPayActivity")
                .withParcelable("PayAppointBodyVo", payBody)
                .withParcelable("Checkedfamily", new FamilyVo())
                .navigation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAppointSuccessEvent(LogoutEvent event) {
        finish();
    }
}
