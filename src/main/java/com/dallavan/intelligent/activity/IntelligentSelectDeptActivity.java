/*
 * Lists the departments that the triage match returned, received from IntelligentActivity as a
 * parcelable list under "deptList". Tapping a row copies that department's code and name into a
 * DeptVo and opens its doctor schedules screen. The screen finishes when a RefreshEvent is
 * delivered.
 */
package com.dallavan.intelligent.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.activity.base.BaseActivity;
import com.dallavan.baselib.adapter.CommonViewHolder;
import com.dallavan.baselib.adapter.SimpleAdapter;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.intelligent.R;
import com.dallavan.intelligent.model.IntelligentDeptVo;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 智能导诊：科室结果列表
 */
@Route(path = "/intelligent/IntelligentSelectDeptActivity")
public class IntelligentSelectDeptActivity extends BaseActivity {

	/**
	 * Read from the launching intent before initViews, because the adapter is built directly on
	 * this list.
	 */
	private List<IntelligentDeptVo> deptList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intelligent_activity_select_dept);

		deptList = getIntent().getParcelableArrayListExtra("deptList");

		initViews();
	}

	private void initViews() {
		setupToolbar("");
		// Each row shows departmentName and gets a click listener bound to that row's item.
		SimpleAdapter adapter = new SimpleAdapter<IntelligentDeptVo>(context, R.layout.intelligent_item_select_dept, deptList) {
			@Override
			protected void convert(CommonViewHolder holder, IntelligentDeptVo vo, int position) {
				holder.setText(R.id.dept_tv, vo.departmentName);
				holder.getItemView().setOnClickListener(v -> openDeptSchedules(vo, v));
			}
		};
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(context));
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Needs only the tapped item, not activity state. Only the code and name are carried over into
	 * the DeptVo.
	 */
	private static void openDeptSchedules(IntelligentDeptVo vo, View v) {
		DeptVo deptVo = new DeptVo();
		deptVo.departmentCode = vo.departmentCode;
		deptVo.departmentName = vo.departmentName;
		ARouter.getInstance().build("/appoint/DocSchedulesActivity")
				.withParcelable("deptVo", deptVo)
				.navigation();
	}

	/**
	 * Closes this list when a RefreshEvent is delivered on the main thread, like the other triage
	 * screens.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAppointSuccessEvent(RefreshEvent event) {
		finish();
	}


}
