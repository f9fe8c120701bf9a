/*
 * Lists the user's bound Bluetooth devices with pull-to-refresh, unbinding and an add action, all
 * routed through a DeviceUnbindPresenter by integer tag. Loading (tag -100) runs from
 * initListView, reached by the auto refresh and by pull-down. Unbinding (tag 1000) is confirmed by
 * dialog, and the presenter's callback replaces the list. The add button, a granted location
 * permission and a successful return with request code 100 all call tag 1001. Both list callbacks
 * store the shared devices field and refill the adapter, or show an empty tip when nothing is
 * bound.
 */
package com.selverio.healthy.view.index.detect;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aijk.jkjc.R;
import com.selverio.android.common.BaseListAdapter;
import com.selverio.android.common.util.ViewUtils;
import com.selverio.android.common.view.OnViewClickListener;
import com.selverio.android.common.widget.DialogUtils;
import com.selverio.bluetoothpic.DeviceData;
import com.selverio.bluetoothpic.utils.Utils;
import com.selverio.healthy.utils.premission.EasyPermission;
import com.selverio.healthy.view.base.BaseListActivity;
import com.selverio.healthy.view.base.PresenterCallback;
import com.selverio.healthy.view.base.ViewHelper;
import com.selverio.library.PullToRefreshBase;
import com.selverio.library.SwipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：我的设备
 */
public class MyDevicesActivity extends BaseListActivity<DeviceData> implements View.OnClickListener,
        EasyPermission.PermissionCallback {

    /**
     * Last list handed back by the presenter, overwritten by both the load and the unbind
     * callbacks.
     */
    private List<DeviceData> devices;
    ViewHelper presenter;
    /**
     * Only coarse location is rechecked when returning with request code 16061.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    @Override
    protected int getLayoutResId(int position) {
        return R.layout.jkjc_activity_mydevices;
    }

    @Override
    protected BaseListAdapter<DeviceData> createAdapter() {
        // Starts with no items; rows are filled by the presenter callbacks through clear and
        // addItems.
        return new BaseListAdapter<DeviceData>(context, null) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when given, inflating only when none is passed in.
                View v = convertView;
                if (v == null) {
                    v = inflater.inflate(R.layout.jkjc_device_item, parent, false);
                }
                DeviceData item = getItem(position);
                bindText(v, R.id.deviceName, item.getName());
                bindText(v, R.id.deviceAddress, String.format("- %s", item.getAddress()));
                // The type line is looked up from the device's dvtype through
                // Utils.getBluetoothName.
                bindText(v, R.id.deviceDesc, Utils.getBluetoothName(item.getDvtype()));
                // The row's unbind button reports its item and position to the OnViewClickListener
                // set in initViews, which opens the confirm dialog.
                setClickListener(ViewUtils.findCachedView(v, R.id.unbind_device), item, position);
                return v;
            }
        };
    }

    @Override
    protected void initViews() {
        presenter = new DeviceUnbindPresenter(this);

        setTitle(R.string.jkjc_mydevices);
        createBackButton();
        createImageButton(R.id.jkjc_title_btn_reight1, R.drawable.jkjc_adddevice);
        bindClickAndTouch(R.id.jkjc_title_btn_reight1, this);

        setDivider();
        getListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        getAdapter().setOnItemClickListener(new OnViewClickListener() {
            @Override
            public void onItemClick(View view, final Object t, final int position) {
                ((SwipeListView) getListView().getRefreshableView()).hiddenAll();
                //解绑
                DialogUtils.showTwoLineDialog(context, "温馨提示", "您确定要解绑该设备吗", new DialogUtils.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Passes the tapped DeviceData and its position to tag 1000; any
                        // swiped-open rows were closed before the dialog appeared.
                        presenter.callMethod(1000, new PresenterCallback() {
                            @Override
                            public void onCallback(int tag, Object... data) {
                                Log.e("unbind", "解绑成功");
                                // Rows are replaced only when the first callback value is an
                                // ArrayList; otherwise the adapter keeps its rows and only the
                                // empty view is set.
                                if (data != null && data.length > 0 && data[0] instanceof ArrayList) {
                                    devices = (List<DeviceData>) data[0];
                                    getAdapter().clear();
                                    if (devices.size() == 0) {
                                        getListView().setEmptyView(showEmptyTip(getString(R.string.jkjc_no_bind_device)));
                                    } else {
                                        getAdapter().addItems(devices);
                                    }
                                } else {
                                    getListView().setEmptyView(showEmptyTip(getString(R.string.jkjc_no_bind_device)));
                                }
                            }
                        }, t, position);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    protected boolean shouldAutoRefresh() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission state is rechecked here rather than read from the result, then routed to
        // the granted or denied handler.
        if (requestCode == 16061) {
            if (EasyPermission.hasPermissions(this, permissions)) {
                onEasyPermissionGranted(requestCode, permissions);
            } else {
                onEasyPermissionDenied(requestCode, permissions);
            }
        } else if (requestCode == 100) {
            // Any result other than RESULT_OK shows a toast instead of retrying tag 1001.
            if (resultCode == RESULT_OK) { // 开启蓝牙成功
                presenter.callMethod(1001, null);
            } else {
                showToastRes(R.string.jkjc_bluetooth_not_open);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jkjc_title_btn_reight1) {
            presenter.callMethod(1001, null);
        }
    }


    @Override
    public void onEasyPermissionDenied(int requestCode, String... perms) {
        // Passes the prompt, the OK and cancel labels and the permission list to EasyPermission;
        // the method ends either way.
        if (EasyPermission.checkDeniedPermissionsNeverAskAgain(this,
                "应用未获得定位权限，是否去设置?",
                android.R.string.ok,
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, permissions)) {
            return;
        }
    }

    @Override
    public void onEasyPermissionGranted(int requestCode, String... perms) {
        presenter.callMethod(1001, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The reload waits 200 ms after the pull before calling initListView.
        getListView().postDelayed(new Runnable() {
            @Override
            public void run() {
                initListView();
            }
        }, 200);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to EasyPermission together with this activity, which implements its
        // PermissionCallback.
        EasyPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //获取设备列表
    public void initListView() {
        // Tag -100 with an empty string argument loads the list.
        presenter.callMethod(-100, new PresenterCallback() {
            @Override
            public void onCallback(int tag, Object... data) {
                if (data != null && data.length > 0 && data[0] instanceof ArrayList) {
                    devices = (List<DeviceData>) data[0];
                    getAdapter().clear();
                    if (devices.size() == 0) {
                        getListView().setEmptyView(showEmptyTip(getString(R.string.jkjc_no_bind_device)));
                    } else {
                        getAdapter().addItems(devices);
                    }

                }
                // Runs on every callback, so the refresh indicator stops even when no list came
                // back, in which case the current rows stay.
                getListView().onRefreshComplete();
            }
        }, "");
    }
}
