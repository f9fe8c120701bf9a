/*
 * Home screen for reports that lets the user pick a family member and then open either the inspect
 * report list or the check report list. The base class supplies the family member through
 * loadFamilyList, and both of its callbacks copy the member's realname into the name view.
 * openReport only navigates once a family member is present and its name is showing. It then
 * forwards source and the family member to the chosen screen.
 */
package com.dallavan.report.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.report.R;

/**
 *
 * 报告首页
 */
@Route(path = "/report/ReportHomeActivity")
public class ReportHomeActivity extends BaseChangeFamilyActivity {

    @Autowired(name = "source")
    int source;//1-门诊，其它-住院

    private TextView name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_activity_home);
        // This base-class flag is later sent as isNeedToSelectCard when the change-family screen
        // is opened.
        useCardDialog = false;

        // initView assigns name before loadFamilyList runs, because the family callbacks write
        // into that view.
        initView();
        initListener();
        loadFamilyList();
    }

    private void initView() {
        // Only source == 1 selects the first title string. Any other value, including 0 when no
        // extra was passed, selects the second.
        setupToolbar(getResString(source == 1 ? R.string.report_mz_report : R.string.report_zy_report));
        // The name view's id comes from the baselib resources, not the report module's R.
        name = findViewById(com.dallavan.baselib.R.id.name_tv);
    }

    private void initListener() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::openChangeFamily);
        ClickUtil.setOnClickListener(findViewById(R.id.inspect_layout), this::openInspectReport);
        ClickUtil.setOnClickListener(findViewById(R.id.check_layout), this::openCheckReport);
    }

    private void openChangeFamily(View v) {
        ARouter.getInstance()
                .build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", useCardDialog)
                .navigation();
    }

    private void openInspectReport(View v) {
        openReport("/report/InspectReportActivity");
    }

    private void openCheckReport(View v) {
        openReport("/report/CheckReportActivity");
    }

    private void openReport(String path) {
        // Both checks are needed: a selected family member with an empty realname still gets the
        // toast and no navigation.
        if (family == null || TextUtils.isEmpty(name.getText().toString())) {
            ToastUtil.show(getResString(R.string.report_tips_select_jzr_please));
            return;
        }

        ARouter.getInstance()
                .build(path)
                .withInt("source", source)
                .withParcelable("familyVo", family)
                .navigation();
    }

    /**
     * Both family callbacks just show the current member's realname, so the view follows every
     * change of member.
     */
    @Override
    protected void onFamilyReady() {
        name.setText(family.realname);
    }

    @Override
    protected void onFamilyUpdated() {
        name.setText(family.realname);
    }
}
