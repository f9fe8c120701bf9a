/*
 * Two Robolectric tests of the triage flow, each opened through a router path. The first picks sex
 * and a birthday on the patient-info screen through its picker dialog. It expects the confirm
 * button to become clickable and then to start IntelligentActivity with a url carrying gender and
 * age in months. The second hands the department-selection screen a one-element department list.
 * It expects tapping the department's name to start the schedules screen with a matching DeptVo.
 */
package com.dallavan.intelligent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.host.AppWalk;
import com.dallavan.intelligent.model.IntelligentDeptVo;
import com.dallavan.host.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriageTest {

    @Test
    public void aBirthdayBeforeTodayOpensTheTriagePageWithSexAndAgeInMonths() throws Exception {
        ARouter.getInstance().build("/intelligent/IntelligentPatientInfoActivity").navigation();
        Activity info = AppWalk.next();
        // Confirm starts unclickable; the later check shows that choosing sex and birthday is what
        // enables it.
        assertFalse(info.findViewById(R.id.confirm_tv).isClickable());
        info.findViewById(R.id.male_iv).performClick();
        info.findViewById(R.id.birthday_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = AppWalk.all(picker.getWindow().getDecorView(), NumberPicker.class);
        // The first NumberPicker in the dialog is used as the year wheel; ten years back gives a
        // birthday roughly 120 months ago.
        wheels.get(0).setValue(Calendar.getInstance().get(Calendar.YEAR) - 10);
        picker.findViewById(R.id.confirm_tv).performClick();
        AppWalk.idle();
        assertTrue(info.findViewById(R.id.confirm_tv).isClickable());

        info.findViewById(R.id.confirm_tv).performClick();
        Intent[] page = new Intent[1];
        MainLooper.await(() -> (page[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        String url = page[0].getStringExtra("url");
        // gender=1 follows from tapping male_iv before the birthday was chosen.
        assertTrue(url, url.contains("gender=1&ageMonth="));
        // Everything after "ageMonth=" (9 characters) is parsed as a number, so the parameter has
        // to be the last one in the url.
        long months = Long.parseLong(url.substring(url.indexOf("ageMonth=") + 9));
        // Ten whole years are 120 months; accepting 121 to 124 leaves room for the month and day
        // the other wheels hold.
        assertTrue(String.valueOf(months), months >= 121 && months <= 124);
        assertEquals("com.dallavan.intelligent.activity.IntelligentActivity", page[0].getComponent().getClassName());
    }

    @Test
    public void aMatchedDepartmentOpensItsSchedules() throws Exception {
        IntelligentDeptVo dept = new IntelligentDeptVo();
        dept.departmentCode = "0102";
        dept.departmentName = "消化内科";
        ArrayList<IntelligentDeptVo> depts = new ArrayList<>(Collections.singletonList(dept));
        // The list travels as the parcelable extra deptList, so IntelligentDeptVo has to be
        // Parcelable.
        ARouter.getInstance().build("/intelligent/IntelligentSelectDeptActivity").withParcelableArrayList("deptList", depts).navigation();
        Activity select = AppWalk.next();
        // The row is found by its visible text, so it must show the department name.
        AppWalk.clickText(select.getWindow().getDecorView(), "消化内科");
        Intent[] schedules = new Intent[1];
        MainLooper.await(() -> (schedules[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("com.dallavan.appoint.activity.DocSchedulesActivity", schedules[0].getComponent().getClassName());
        // The chosen IntelligentDeptVo reaches the schedules screen as a DeptVo under the key
        // deptVo, keeping its department code.
        assertEquals("0102", ((DeptVo) schedules[0].getParcelableExtra("deptVo")).departmentCode);
    }
}
