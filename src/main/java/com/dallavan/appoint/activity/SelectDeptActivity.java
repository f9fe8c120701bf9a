/*
 * Lets the user pick a department before booking. It posts listDepartment for the logged-in user's
 * hospital, then shows the returned groups in a left list and the children of the selected group
 * in a right list. selectedParentPosition starts at 0 and marks the highlighted group, and
 * onDepartmentsLoaded fills the right list with group 0's children to match it. Tapping a child
 * opens the doctor schedule route with that department and the isCloud flag, the search bar opens
 * the search route with the same flag, and a RefreshEvent closes the screen.
 */
package com.dallavan.appoint.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.appoint.R;
import com.dallavan.appoint.model.GroupDeptVo;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ClickUtil;
import com.dallavan.baselib.util.DensityUtil;
import com.dallavan.baselib.view.loading.LoadingHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 选择科室
 */
@Route(path = "/appoint/SelectDeptActivity")
public class SelectDeptActivity extends BaseActivity {
    /**
     * Annotated for ARouter to fill from the isCloud extra, and forwarded to both routes opened
     * from here.
     */
    @Autowired
    boolean isCloud;

    private RecyclerView parentRv;
    private RecyclerView childRv;

    private SimpleAdapter<GroupDeptVo> parentAdapter;
    private SimpleAdapter<DeptVo> childAdapter;
    /**
     * The adapters render these lists in place; childList holds the child entries of the
     * highlighted group.
     */
    private List<GroupDeptVo> parentList = new ArrayList<>();
    private List<DeptVo> childList = new ArrayList<>();

    private ApiRequest deptRequest;
    /**
     * Index into parentList of the highlighted group; its default of 0 matches the children shown
     * after the first load.
     */
    private int selectedParentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appoint_activity_select_dept);
        initViews();
        bindSearch();
        loadDepartments();
    }

    private void initViews() {
        setupToolbar(getResources().getString(R.string.appoint_register));
        parentRv = (RecyclerView) findViewById(R.id.parent_rv);
        childRv = (RecyclerView) findViewById(R.id.child_rv);
        viewHelper = new LoadingHelper(findViewById(R.id.load_layout));
        initParentList();
        initChildList();
    }

    private void initParentList() {
        parentAdapter = new SimpleAdapter<GroupDeptVo>(context, R.layout.appoint_item_dept_parent, parentList) {

            @Override
            protected void convert(CommonViewHolder holder, final GroupDeptVo item, final int position) {
                TextView parentTv = (TextView) holder.getView(R.id.parent_dept_tv);
                parentTv.setText(item.departmentName);
                // The highlight is decided on every bind by comparing position with
                // selectedParentPosition, so moving it needs a full notify.
                if (position == selectedParentPosition) {
                    // 选中状态是
                    holder.setVisible(R.id.indicator_layout, true);
                    holder.setVisible(R.id.bg_view, true);
                    parentTv.setTextColor(ContextCompat.getColor(context, R.color.main));
                    parentTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                } else {
                    // 选中状态否
                    holder.setVisible(R.id.indicator_layout, false);
                    holder.setVisible(R.id.bg_view, false);
                    parentTv.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
                    parentTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.getView(R.id.divider_view).getLayoutParams();
                // The last group's divider spans the full width, and the others are inset 15dp on
                // both sides, unlike the child rows, which are inset only on the left.
                if (position == parentList.size() - 1) {
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    lp.setMargins(DensityUtil.dp2px(15.0F), 0, DensityUtil.dp2px(15.0F), 0);
                }
                // A tap records this row's position and rebinds every group so the highlight
                // moves, then rebuilds the right list from this group's children.
                holder.getItemView().setOnClickListener(v -> {
                    // 记录选中位置
                    selectedParentPosition = position;
                    this.notifyDataSetChanged();
                    // 更新子级科室列表
                    childList.clear();
                    // A group whose child list is null leaves the right pane empty.
                    if (item.child != null) {
                        childList.addAll(item.child);
                    }
                    childAdapter.notifyDataSetChanged();
                });
            }
        };
        parentRv.setLayoutManager(new LinearLayoutManager(context));
        parentRv.setAdapter(parentAdapter);
    }

    private void initChildList() {
        childAdapter = new SimpleAdapter<DeptVo>(context, R.layout.appoint_item_dept_child, childList) {
            @Override
            protected void convert(CommonViewHolder holder, final DeptVo deptVo, final int position) {
                holder.setText(R.id.child_dept_tv, deptVo.departmentName);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getView(R.id.divider).getLayoutParams();
                // 分割线适配
                if (position == childList.size() - 1) {
                    lp.setMargins(0, 0, 0, 0);
                } else {
                    lp.setMargins(DensityUtil.dp2px(15.0F), 0, 0, 0);
                }
                // Opens the schedule route with this department as deptVo and the current isCloud
                // value.
                ClickUtil.setOnClickListener(holder.getItemView(), v -> {
                    ARouter.getInstance()
                            .build("/appoint/DocSchedulesActivity")
                            .withBoolean("isCloud", isCloud)
                            .withParcelable("deptVo", deptVo)
                            .navigation();
                });
            }
        };
        childRv.setLayoutManager(new LinearLayoutManager(context));
        childRv.setAdapter(childAdapter);
    }

    private void bindSearch() {
        ClickUtil.setOnClickListener(findViewById(R.id.search_layout), v -> onSearchClick(v));
    }

    private void onSearchClick(View v) {
        ARouter.getInstance()
                .build("/appoint/AppointSearchActivity")
                .withBoolean("isCloud", isCloud)
                .navigation();
    }

    /**
     * Shows loading, creates deptRequest on first use and posts listDepartment with the hospital
     * code; retries reuse the same request.
     */
    private void loadDepartments() {
        viewHelper.showLoading();
        if (deptRequest == null) {
            deptRequest = new ApiRequest();
        }
        deptRequest
                .setUrl("auth/appointment/listDepartment")
                .addParam("hospitalCode", UserPrefs.getLoginUser().orgid)
                .addParam("query", "")
                .addParam("outpatientTpye", 1)
                .setSuccessListener((msg, data, extras) -> onDepartmentsLoaded(msg, data, extras))
                .setFailListener((errorCode, msg) -> onDepartmentsError(errorCode, msg))
                .post();
    }

    private void onDepartmentsLoaded(String msg, String data, String extras) {
        List<GroupDeptVo> list = JSON.parseArray(data, GroupDeptVo.class);
        if (list != null && list.size() > 0) {
            // Groups are appended, and the right list starts with group 0's children, matching the
            // default of selectedParentPosition.
            parentList.addAll(list);
            if (parentList.get(0).child != null) {
                // 默认显示第一个父级科室的子级科室
                childList.addAll(parentList.get(0).child);
            }
            parentAdapter.notifyDataSetChanged();
            childAdapter.notifyDataSetChanged();
            viewHelper.showContent();
        } else {
            // 空数据
            viewHelper.showEmpty();
        }
    }

    private void onDepartmentsError(int errorCode, String msg) {
        // The error view's retry calls loadDepartments again, which shows the loading state again.
        viewHelper.showError(v -> onDepartmentsRetry(v));
    }

    private void onDepartmentsRetry(View v) {
        loadDepartments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a pending department request when the screen is destroyed.
        RequestUtils.cancelRequest(deptRequest);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppointSuccessEvent(RefreshEvent event) {
        finish();
    }
}
