/*
 * Hosts the intelligent triage web page and turns a department link from it into a server query.
 * The query matches the standard department code against the hospital's departments. One match
 * opens that department's schedules directly, several matches open a selection list, and none
 * shows a toast. The screen closes when a RefreshEvent is delivered.
 */
package com.dallavan.intelligent.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.common.WebActivity;
import com.dallavan.baselib.event.RefreshEvent;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.net.ApiRequest;
import com.dallavan.baselib.net.RequestUtils;
import com.dallavan.baselib.util.ToastUtil;
import com.dallavan.intelligent.model.IntelligentDeptVo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description: 智能导诊
 */
@Route(path = "/intelligent/IntelligentActivity")
public class IntelligentActivity extends WebActivity {

	/**
	 * A matching link carries the standard department code in ksCode, which is sent to the server.
	 * Other links go to WebActivity.
	 */
	@Override
	protected boolean shouldOverrideUri(Uri uri) {
		if (uri.getScheme().equals("")) {
			String ksName = uri.getQueryParameter("ksName");
			String ksCode = uri.getQueryParameter("ksCode");
			queryDepartment(ksCode);
			return true;
		}
		return super.shouldOverrideUri(uri);
	}

	/**
	 * A single request object, created on the first query, reused for later ones, and cancelled in
	 * onDestroy.
	 */
	private ApiRequest request;

	private void queryDepartment(String standardDepartmentCode) {
		showLoading();
		if (request == null)
			request = new ApiRequest();
		// The loading indicator shown above is dismissed by the finish listener attached to this
		// request.
		request.setUrl("auth/appointment/matchedDepartment")
				.addParam("standardDepartmentCode", standardDepartmentCode)
				.setSuccessListener((msg, data, extras) -> onDeptMatched(msg, data, extras))
				.setFailListener((errorCode, errorMessage) -> onDeptQueryError(errorCode, errorMessage))
				.setFinishListener(() -> dismissLoading())
				.post();
	}

	private static void onDeptMatched(String msg, String data, String extras) {
		// The reply data is parsed as a JSON array of departments. A null or empty result leads to
		// the toast below.
		final List<IntelligentDeptVo> deptList = JSON.parseArray(data, IntelligentDeptVo.class);
		if (deptList != null && deptList.size() > 0) {
			if (deptList.size() == 1) {//匹配到一个科室，直接跳转预约科室号源
				DeptVo deptVo = new DeptVo();
				deptVo.departmentCode = deptList.get(0).departmentCode;
				deptVo.departmentName = deptList.get(0).departmentName;
				ARouter.getInstance().build("/appoint/DocSchedulesActivity").withParcelable("deptVo", deptVo).navigation();
			} else {//匹配到多个科室，列表展示给用户，让用户选择
				// The cast relies on parseArray having produced an ArrayList, which
				// withParcelableArrayList requires.
				ARouter.getInstance().build("/intelligent/IntelligentSelectDeptActivity").withParcelableArrayList("deptList", (ArrayList<IntelligentDeptVo>) deptList).navigation();
			}
		} else {
			ToastUtil.show("未查询到科室信息");
		}
	}

	private static void onDeptQueryError(int errorCode, String errorMessage) {
		ToastUtil.showLong(errorMessage);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels the last match request when the screen is destroyed.
		RequestUtils.cancelRequest(request);
	}

	/**
	 * Closes this screen when a RefreshEvent is delivered on the main thread, as the other triage
	 * screens also do.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAppointSuccessEvent(RefreshEvent event) {
		finish();
	}
}
