/*
 * Two-tab screen listing unpaid and paid items for one family member. onCreate builds the toolbar,
 * tabs and name view, wires the tab and change-family clicks, then loads the family list. When
 * onFamilyReady fires, the member's name is shown and both fragments are created, each carrying
 * the current family in its arguments. Later onFamilyUpdated calls push the new family into the
 * existing fragments, or create them if that has not happened yet. fragmentsReady decides which of
 * these two paths runs.
 */
package com.dallavan.pay.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.baselib.activity.base.BaseTwoTabActivity;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.pay.R;
import com.dallavan.pay.fragment.NoPayFragment;
import com.dallavan.pay.fragment.PayedFragment;

@Route(path = "/pay/PayHomeActivity")
public class PayHomeActivity extends BaseTwoTabActivity {
    /**
     * Filled from the "isCloud" intent extra by PayHomeActivity$$ARouter$$Autowired, and stays
     * false when no value is injected.
     */
    @Autowired(name = "isCloud")
    boolean isCloud;
    private NoPayFragment noPayFragment;
    private PayedFragment payedFragment;
    /**
     * Set once both fragments have been handed to setFragments. onFamilyUpdated uses it to decide
     * between updating the fragments and building them.
     */
    private boolean fragmentsReady;

    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity_home);
        initViews();
        initListeners();
        // Runs after initViews, so nameView is already set when the family callbacks write to it.
        loadFamilyList();
    }

    private void initViews() {
        setupToolbar("诊间支付");
        initTabs();
        nameView = (TextView) findViewById(R.id.name_tv);
    }

    private void initListeners() {
        bindTabClicks();
        ClickUtil.setOnClickListener(findViewById(R.id.change_family_layout), this::onChangeFamilyClick);
    }

    private void onChangeFamilyClick(View v) {
        openChangeFamily();
    }

    @Override
    protected Fragment getLeftFragment() {
        // Each call builds a new fragment and replaces the field, so the field holds the instance
        // most recently passed to setFragments.
        noPayFragment = new NoPayFragment();
        Bundle bundle = new Bundle();
        // The arguments capture the family as it is at creation time. Later changes reach the
        // fragment only through setFamily.
        bundle.putParcelable("familyVo", family);
        noPayFragment.setArguments(bundle);
        return noPayFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        payedFragment = new PayedFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("familyVo", family);
        payedFragment.setArguments(bundle);
        return payedFragment;
    }

    @Override
    protected void onFamilyReady() {
        nameView.setText(family.realname);
        setFragments(getLeftFragment(), getRightFragment());
        fragmentsReady = true;
    }

    @Override
    protected void onFamilyUpdated() {
        nameView.setText(family.realname);
        // When the fragments already exist, the new family is passed into them instead of building
        // and setting a second pair.
        if (fragmentsReady) {
            noPayFragment.setFamily(family);
            payedFragment.setFamily(family);
        } else {
            setFragments(getLeftFragment(), getRightFragment());
            fragmentsReady = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.base_menu_common_tv, menu);
        MenuItem menuItem = menu.findItem(R.id.item_common);
        // Assumes item_common's action view is a TextView; any other view type makes the cast
        // throw.
        TextView menuTv = (TextView) menuItem.getActionView();
        menuTv.setText("支付说明");
        // Taps on the text inside the action view are routed to onPayInfoClick.
        ClickUtil.setOnClickListener(menuTv,PayHomeActivity::onPayInfoClick);
        return super.onCreateOptionsMenu(menu);
    }

    private static void onPayInfoClick(View v){

    }

    @Override
    protected String getLeftTabTitle() {
        return "待支付";
    }

    @Override
    protected String getRightTabTitle() {
        return "已支付";
    }
}
