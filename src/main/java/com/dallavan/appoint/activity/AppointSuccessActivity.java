/*
 * Shows the appointment-success screen with two buttons, and each one finishes this screen after
 * navigating. One opens the appointment records. The other forwards the PayAppointBodyVo and
 * Checkedfamily extras this screen was started with to AppointToPayActivity, so callers must
 * supply them.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.PayAppointBodyVo;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.util.ClickUtil;

@Route(path = "/appoint/AppointSuccessActivity")
public class AppointSuccessActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_success);
        initViews();
        initListeners();
    }

    private void initViews() {
        setupToolbar(getResources().getString(R.string.appoint_success));
    }

    private void initListeners() {
        ClickUtil.setOnClickListener(findViewById(R.id.appoint_record_tv), view -> onRecordClick(view));
        ClickUtil.setOnClickListener(findViewById(R.id.appoint_topay_tv), view -> onToPayClick(view));
    }

    private void onRecordClick(View view) {
        ARouter.getInstance().build("/appoint/AppointRecordActivity").navigation();
        finish();
    }

    private void onToPayClick(View view) {
        // Both extras are read only when the button is tapped and passed on unchanged, so a
        // missing extra reaches AppointToPayActivity as null.
        PayAppointBodyVo payBodyVo = getIntent().getParcelableExtra("PayAppointBodyVo");
        FamilyVo family = getIntent().getParcelableExtra("Checkedfamily");
        ARouter.getInstance()
                .build("/appoint/AppointToPayActivity")
                .withParcelable("PayAppointBodyVo", payBodyVo)
                .withParcelable("Checkedfamily", family)
                .navigation();
        finish();
    }
}
