/*
 * Hospital-services home page: it shows the currently chosen family member's name and opens the
 * current-stay cost page, the history page or the family picker. The member lives in the base
 * class's family field; onFamilyReady and onFamilyUpdated both just refresh the shown name. Both
 * record pages receive the member as the "familyVo" parcelable, and opening either is refused with
 * a toast while no member is chosen.
 */
package com.dallavan.inventory.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.BaseChangeFamilyActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.inventory.R;

/**
 * 住院服务主页
 */

@Route(path = "/inventory/InventoryHomeActivity")
public class InventoryHomeActivity extends BaseChangeFamilyActivity {

    private TextView nameTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inventory_activity_home);
        // Set before any click can call openChangeFamily, which passes it as isNeedToSelectCard,
        // so the picker is opened without card selection.
        useCardDialog = false;

        initViews();
        bindClicks();
        loadFamilyList();
    }

    private void initViews() {
        setupToolbar(getResString(R.string.inventory_zy));
        nameTv = (TextView) findViewById(R.id.name_tv);
    }

    private void bindClicks() {
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), v -> onChangeFamilyClick(v));
        ClickUtil.setOnClickListener(findViewById(R.id.this_record_layout), v -> onThisRecordClick(v));
        ClickUtil.setOnClickListener(findViewById(R.id.history_record_layout), v -> onHistoryClick(v));
    }

    private void onChangeFamilyClick(View v) {
        openChangeFamily();
    }

    private void onThisRecordClick(View v) {
        openPage("/inventory/ZyfyActivity");
    }

    private void onHistoryClick(View v) {
        openPage("/inventory/HistoryRecordsActivity");
    }

    private void openPage(String page) {
        // Without a chosen member the target page would get a null "familyVo", so navigation stops
        // here with a prompt.
        if (family == null) {
            ToastUtil.show(getResString(R.string.report_tips_select_jzr_please));
            return;
        }
        ARouter.getInstance().build(page)
                .withParcelable("familyVo", family)
                .navigation();
    }

    /**
     * Overridden to open the picker by route and pass the card-selection flag.
     */
    @Override
    protected void openChangeFamily() {
        ARouter.getInstance().build("/family/ChangeFamilyActivity")
                .withBoolean("isNeedToSelectCard", useCardDialog)
                .navigation();
    }

    @Override
    protected void onFamilyReady() {
        nameTv.setText(family.realname);
    }

    @Override
    protected void onFamilyUpdated() {
        nameTv.setText(family.realname);
    }
}
