/*
 * Hosts two tabs of appointment lists inside the two-tab base activity, with DjzFragment on the
 * left and AllAppointFragment on the right. Both fragments are created once in onCreate and reach
 * the base class through getLeftFragment and getRightFragment. A LogoutEvent reloads both lists,
 * while a RefreshEvent closes the screen.
 */
package com.dallavan.appoint.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.dallavan.appoint.R;
import com.dallavan.appoint.fragment.AllAppointFragment;
import com.dallavan.appoint.fragment.DjzFragment;
import com.dallavan.baselib.activity.base.BaseTwoTabActivity;
import com.dallavan.baselib.event.LogoutEvent;
import com.dallavan.baselib.event.RefreshEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/appoint/AppointRecordActivity")
public class AppointRecordActivity extends BaseTwoTabActivity {
    private DjzFragment djzFragment;
    private AllAppointFragment allAppointFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_record);
        // The fragments must be created before setupTabs, because setFragments receives them
        // through getLeftFragment and getRightFragment, which would return null if this ran later.
        djzFragment = new DjzFragment();
        allAppointFragment = new AllAppointFragment();
        setupTabs();
        bindTabClicks();
    }

    private void setupTabs() {
        setupToolbar(getResources().getString(R.string.appoint_record));
        initTabs();
        setFragments(getLeftFragment(), getRightFragment());
    }

    @Override
    protected String getLeftTabTitle() {
        return getResources().getString(R.string.appoint_djz);
    }

    @Override
    protected String getRightTabTitle() {
        return getResources().getString(R.string.appoint_all_appoint);
    }

    @Override
    protected Fragment getLeftFragment() {
        return djzFragment;
    }

    @Override
    protected Fragment getRightFragment() {
        return allAppointFragment;
    }

    /**
     * Reloads both tabs, so a change made elsewhere shows up in both lists, not just the visible
     * one.
     */
    private void refreshAppointLists() {
        djzFragment.reload();
        allAppointFragment.reload();
    }

    /**
     * Runs on the main thread for each LogoutEvent delivered, and keeps this screen open while
     * reloading both lists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelAppointSuccessEvent(LogoutEvent event) {
        refreshAppointLists();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(RefreshEvent event) {
        finish();
    }
}
