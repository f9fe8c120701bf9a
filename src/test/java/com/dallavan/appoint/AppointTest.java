/*
 * Exercises the appointment screens against HospitalServer: notice, department picker, search,
 * doctor schedules and doctor page, number dialogs, the calendar, confirm, records, cancel and
 * pay. The @Before step resets the server and puts the first seeded account's token and sn into
 * both the server record and UserPrefs, so screens load as logged in without the login screen.
 * Helpers lay RecyclerViews out at a fixed phone size before reading rows, since an unlaid list
 * has no child views, and await polls MainLooper until replies are on screen. Dates are built as
 * today plus an offset, so schedule data is expected to be relative to today, as its integer day
 * field suggests.
 */
package com.dallavan.appoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.appoint.activity.AppointConfirmActivity;
import com.dallavan.appoint.activity.AppointPayFailActivity;
import com.dallavan.appoint.activity.AppointRecordActivity;
import com.dallavan.appoint.activity.AppointRecordDetailActivity;
import com.dallavan.appoint.activity.AppointSuccessActivity;
import com.dallavan.appoint.activity.CancelAppointActivity;
import com.dallavan.appoint.activity.DocHomeActivity;
import com.dallavan.appoint.activity.DocInfoActivity;
import com.dallavan.appoint.activity.DocSchedulesActivity;
import com.dallavan.appoint.activity.SelectDeptActivity;
import com.dallavan.appoint.event.AppointStateEvent;
import com.dallavan.appoint.model.NumberVo;
import com.dallavan.appoint.view.CustomCalendar;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.model.DeptVo;
import com.dallavan.baselib.model.DocVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.dallavan.pay.PaySession;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppointTest {

    private HospitalServer server;

    /** 张三 (account 1, card P10001) is logged in. */
    @Before
    public void logIn() {
        server = HospitalServer.shared();
        server.reset();
        // The token and sn are written into the server's record and into UserPrefs alike, so the
        // app's requests carry values the server holds.
        JsonObject account = HospitalServer.array(server.state(), "accounts").get(0).getAsJsonObject();
        account.addProperty("token", "appoint-token");
        account.addProperty("sn", "appoint-sn");
        // The saved login user is the same account record, read by Gson into LoginUserVo.
        UserPrefs.saveLoginUser(new Gson().fromJson(account, LoginUserVo.class));
        UserPrefs.saveToken("appoint-token");
        UserPrefs.saveSn("appoint-sn");
        UserPrefs.setLoggedIn(true);
    }

    @Test
    public void noticeOpensTheDepartmentsOnlyAfterAgreeing() throws Exception {
        Activity notice = route("/appoint/AppointNoticeActivity");
        TextView noticeTv = notice.findViewById(R.id.notice_tv);
        assertTrue(noticeTv.getText().toString().contains(notice.getString(R.string.phone_number_01)));
        View appoint = notice.findViewById(R.id.appoint_tv);
        // The booking button stays unclickable until the agreement box is ticked.
        assertFalse(appoint.isClickable());

        notice.findViewById(R.id.select_iv).performClick();
        assertTrue(appoint.isClickable());
        appoint.performClick();
        assertTrue(AppWalk.next() instanceof SelectDeptActivity);
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aGroupShowsItsDepartmentsAndADepartmentOpensItsSchedules() throws Exception {
        Activity depts = route("/appoint/SelectDeptActivity");
        RecyclerView parents = depts.findViewById(R.id.parent_rv);
        RecyclerView children = depts.findViewById(R.id.child_rv);
        // Waits for the first group's departments to load before switching groups, so the later
        // list is not overwritten by a late reply.
        await(() -> texts(children).contains("心血管内科"));
        clickRow(parents, "外科");
        assertEquals(java.util.Arrays.asList("普外科", "骨科"), texts(children));

        clickRow(children, "骨科");
        // Reads the intent instead of the new activity, so the extras can be checked.
        Intent next = started();
        assertEquals("0202", ((DeptVo) next.getParcelableExtra("deptVo")).departmentCode);
        assertEquals(DocSchedulesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void searchHighlightsTheKeywordAndOpensTheDoctor() throws Exception {
        Activity search = route("/appoint/AppointSearchActivity");
        EditText edt = search.findViewById(R.id.search_edt);
        RecyclerView list = search.findViewById(R.id.recyclerview);
        edt.setText("李");
        // The search runs on the keyboard's search action, not on each keystroke.
        edt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> texts(list).contains("李明(心血管内科)"));
        Spanned name = (Spanned) row(list, "李明(心血管内科)").<TextView>findViewById(R.id.name_tv).getText();
        ForegroundColorSpan[] spans = name.getSpans(0, name.length(), ForegroundColorSpan.class);
        // The one-character keyword is highlighted by exactly one color span over [0, 1), the
        // first character of the name.
        assertEquals(1, spans.length);
        assertEquals(0, name.getSpanStart(spans[0]));
        assertEquals(1, name.getSpanEnd(spans[0]));

        clickRow(list, "李明(心血管内科)");
        Activity home = AppWalk.next();
        assertTrue(home instanceof DocHomeActivity);
        await(() -> AppWalk.texts(home.getWindow().getDecorView()).contains("主任医师"));
    }

    @Test
    public void aDateShowsItsDoctorsAndAHalfDaysNumbersLeadToTheConfirmScreen() throws Exception {
        Activity schedules = route("/appoint/DocSchedulesActivity", dept("0101", "心血管内科"), null);
        // The doctor list view exists only once the screen has loaded.
        await(() -> schedules.findViewById(R.id.recyclerview) != null);
        RecyclerView doctors = schedules.findViewById(R.id.recyclerview);
        await(() -> texts(doctors).contains("王芳"));
        assertTrue(texts(doctors).containsAll(java.util.Arrays.asList("李明", "有号", "王芳")));

        // Date cells show only the day of month; characters 8 and 9 of yyyy-MM-dd hold it.
        clickRow(schedules.findViewById(R.id.date_rv), day(2).substring(8));
        await(() -> texts(doctors).contains("停诊"));
        assertTrue(texts(doctors).contains("约满"));

        clickRow(schedules.findViewById(R.id.date_rv), day(1).substring(8));
        await(() -> texts(doctors).contains("李明") && !texts(doctors).contains("停诊")); // the list empties while the day loads
        // Kept so awaitDialog can tell the new number dialog from dialogs shown before.
        Dialog before = ShadowDialog.getLatestDialog();
        clickRow(doctors, "李明");
        Dialog dialog = awaitDialog(before, RecyclerView.class);
        RecyclerView slots = AppWalk.findFirst(dialog.getWindow().getDecorView(), RecyclerView.class);
        // The dialog's list is laid out so its rows exist to be clicked.
        layout(slots);
        clickText(slots, "08:30-09:00");
        // The first slot is expected to open nothing, while the next opens the confirm screen.
        assertNull(started());
        clickText(slots, "09:00-09:30");
        Intent confirm = started();
        assertEquals(AppointConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals(day(1), confirm.getStringExtra("selectDate"));
        // 1 marks the morning here; the afternoon slot in the next test gives 2.
        assertEquals(1, confirm.getIntExtra("timeFlag", 0));
        assertEquals("D001-1-1-3", ((NumberVo) confirm.getParcelableExtra("numberVo")).serialNumber);
    }

    @Test
    public void theDoctorPageShowsEachHalfDaysStateAndBooksAHalfDay() throws Exception {
        Activity home = route("/appoint/DocHomeActivity", dept("0101", "心血管内科"), doc("D001", "李明", 1));
        RecyclerView grid = home.findViewById(R.id.recyclerview);
        await(() -> texts(grid).contains("停诊"));
        // Grid rows are labelled MM.dd: substring(5) gives MM-dd and the dash becomes a dot. After
        // the row's first text, the label is expected, then one half day offering booking and one
        // that is full.
        assertEquals(java.util.Arrays.asList(day(1).substring(5).replace('-', '.'), "预约", "约满"), texts(row(grid, day(1).substring(5).replace('-', '.'))).subList(1, 4));

        Dialog before = ShadowDialog.getLatestDialog();
        clickText(row(grid, day(3).substring(5).replace('-', '.')), "预约");
        Dialog dialog = awaitDialog(before, RecyclerView.class);
        RecyclerView slots = AppWalk.findFirst(dialog.getWindow().getDecorView(), RecyclerView.class);
        layout(slots);
        clickText(slots, "14:30-15:00");
        Intent confirm = started();
        assertEquals(2, confirm.getIntExtra("timeFlag", 0));
        assertEquals("门诊楼二楼心内科诊室", ((DocVo) confirm.getParcelableExtra("docVo")).visitAddress);
        // The fee reaches the confirm screen inside the picked number.
        assertEquals(50f, ((NumberVo) confirm.getParcelableExtra("numberVo")).regFee, 0);

        // The text of what the doctor is good at opens the doctor info screen.
        home.findViewById(R.id.good_at_tv).performClick();
        Activity info = AppWalk.next();
        assertTrue(info instanceof DocInfoActivity);
        assertTrue(AppWalk.texts(info.getWindow().getDecorView()).contains("冠心病、高血压、心律失常的诊治"));
    }

    @Test
    public void theCalendarOffersOnlyDatesWithNumbers() throws Exception {
        Activity home = route("/appoint/DocHomeActivity", dept("0101", "心血管内科"), doc("D001", "李明", 1));
        await(() -> texts(home.findViewById(R.id.recyclerview)).contains("停诊"));
        Dialog dialog = openCalendar(home);
        CustomCalendar calendar = AppWalk.findFirst(dialog.getWindow().getDecorView(), CustomCalendar.class);

        tapDay(calendar, 2);
        // A day without numbers only shows a toast and leaves the calendar open.
        assertEquals("暂无号源", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        tapDay(calendar, 3);
        // A day with numbers closes the calendar and opens a numbers dialog; its second page lists
        // the afternoon slots.
        Dialog numbers = awaitDialog(dialog, RecyclerView.class);
        assertFalse(dialog.isShowing());
        List<RecyclerView> pages = AppWalk.all(numbers.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(java.util.Arrays.asList("14:00-14:30", "14:30-15:00"), texts(pages.get(1)));
    }

    /** Opens the doctor page's calendar dialog and lays its calendar out at a phone's width. */
    private static Dialog openCalendar(Activity home) {
        Dialog before = ShadowDialog.getLatestDialog();
        home.findViewById(R.id.see_more_layout).performClick();
        Dialog dialog = awaitDialog(before, CustomCalendar.class);
        CustomCalendar calendar = AppWalk.findFirst(dialog.getWindow().getDecorView(), CustomCalendar.class);
        // Exactly 990 wide with height left to the calendar; tapDay reads the cell sizes this
        // layout sets.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(990, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        calendar.layout(0, 0, 990, calendar.getMeasuredHeight());
        return dialog;
    }

    @Test
    public void aLaterPickTakesTheAddressOfItsOwnHalfDay() throws Exception {
        // Gives the day-3 schedules another address before the screen loads, so a pick from day 3
        // must carry it while day 1 keeps the first address.
        for (JsonElement s : HospitalServer.obj(server.state(), "appoint").getAsJsonArray("schedules")) {
            if (s.getAsJsonObject().get("day").getAsInt() == 3) {
                s.getAsJsonObject().addProperty("visitAddress", "门诊楼三楼专家诊室");
            }
        }
        Activity home = route("/appoint/DocHomeActivity", dept("0101", "心血管内科"), doc("D001", "李明", 1));
        RecyclerView grid = home.findViewById(R.id.recyclerview);
        await(() -> texts(grid).contains("停诊"));
        Dialog dialog = openCalendar(home);
        CustomCalendar calendar = AppWalk.findFirst(dialog.getWindow().getDecorView(), CustomCalendar.class);
        tapDay(calendar, 1);
        Dialog numbers = awaitDialog(dialog, RecyclerView.class);
        // The first list page of the numbers dialog holds the morning slots.
        RecyclerView morning = AppWalk.all(numbers.getWindow().getDecorView(), RecyclerView.class).get(0);
        layout(morning);
        clickText(morning, "09:00-09:30");
        assertEquals("门诊楼二楼心内科诊室", ((DocVo) started().getParcelableExtra("docVo")).visitAddress);

        clickText(row(grid, day(3).substring(5).replace('-', '.')), "预约");
        // Waits for a dialog newer than the numbers dialog, the one the afternoon booking opens.
        Dialog afternoon = awaitDialog(numbers, RecyclerView.class);
        RecyclerView slots = AppWalk.findFirst(afternoon.getWindow().getDecorView(), RecyclerView.class);
        layout(slots);
        clickText(slots, "14:30-15:00");
        assertEquals("门诊楼三楼专家诊室", ((DocVo) started().getParcelableExtra("docVo")).visitAddress);
    }

    @Test
    public void confirmingTakesTheNumberAndCreatesAWaitingRecord() throws Exception {
        Activity confirm = openConfirm(doc("D001", "李明", 1), "D001-1-1-1", "08:00", 50);
        // The confirm screen opens the patient chooser first; the chosen card decides whose
        // balance is shown.
        pickPatient("6200010001");
        // A balance of 20 below the fee of 50 shows the recharge hint; the next test's 100 against
        // 30 hides it.
        await(() -> "¥ 20.00".equals(text(confirm, R.id.balance_tv)));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tips_layout).getVisibility());

        confirm.findViewById(R.id.submit_tv).performClick();
        Activity success = AppWalk.next();
        assertTrue(success instanceof AppointSuccessActivity);
        // Booking takes one from the number's left count, leaving 1.
        assertEquals(1, numberLeft("D001-1-1-1"));
        JsonObject record = lastRecord();
        assertEquals("P10001", record.get("patientCode").getAsString());
        // A new booking is expected as status 1; the cancel test below expects 2 after cancelling.
        assertEquals(1, record.get("orderStatus").getAsInt());
        // The fee is stored as a string with two decimals.
        assertEquals("50.00", record.get("regFee").getAsString());

        success.findViewById(R.id.appoint_record_tv).performClick();
        assertTrue(AppWalk.next() instanceof AppointRecordActivity);
    }

    @Test
    public void aBalanceThatCoversTheFeeShowsNoRechargeHint() throws Exception {
        Activity confirm = openConfirm(doc("D002", "王芳", 1), "D002-1-1-1", "08:00", 30);
        pickPatient("6200010002");
        await(() -> "¥ 100.00".equals(text(confirm, R.id.balance_tv)));
        assertEquals(View.GONE, confirm.findViewById(R.id.tips_layout).getVisibility());
    }

    @Test
    public void aFullNumberIsRefusedByTheServer() throws Exception {
        Activity confirm = openConfirm(doc("D001", "李明", 1), "D001-1-1-2", "08:30", 50);
        pickPatient("6200010001");
        confirm.findViewById(R.id.submit_tv).performClick();
        // The server turns the full number down with a toast, the screen stays, and the seeded two
        // records stay two.
        await(() -> "该号源已约满".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        assertEquals(2, HospitalServer.array(server.state(), "appointRecords").size());
    }

    @Test
    public void theRecordsListWaitingAndAllAppointmentsAndOpenTheDetail() throws Exception {
        Activity records = route("/appoint/AppointRecordActivity");
        List<RecyclerView> lists = recordLists(records);
        // Index 0 is the waiting list and 1 the list of all records; the record with status
        // already taken is expected only in the second.
        await(() -> texts(lists.get(0)).contains("赵强") && texts(lists.get(1)).contains("王芳"));
        assertFalse(texts(lists.get(0)).contains("王芳"));
        assertTrue(texts(lists.get(1)).containsAll(java.util.Arrays.asList("赵强", "已取号", "再次预约")));

        clickRow(lists.get(0), "赵强");
        Activity detail = AppWalk.next();
        assertTrue(detail instanceof AppointRecordDetailActivity);
        assertTrue(AppWalk.texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "待就诊", detail.getString(R.string.base_un_pay), "消化内科", "6200010001", day(2) + "  14:00-14:30")));
    }

    @Test
    public void cancellingWithAReasonGivesTheNumberBack() throws Exception {
        Activity records = route("/appoint/AppointRecordActivity");
        RecyclerView waiting = recordLists(records).get(0);
        await(() -> texts(waiting).contains("赵强"));
        // Taps the row's cancel button, not the row itself, which would open the detail.
        clickText(row(waiting, "赵强"), "取消预约");
        Activity cancel = AppWalk.next();
        assertTrue(cancel instanceof CancelAppointActivity);
        // Registered after the cancel screen opens, so only events from this cancel are counted.
        StateEvents events = new StateEvents();
        EventBus.getDefault().register(events);
        cancel.findViewById(R.id.submit_tv).performClick();
        // Submitting without a reason only shows a toast.
        assertEquals("请选择取消原因", ShadowToast.getTextOfLatestToast());

        RecyclerView reasons = cancel.findViewById(R.id.recyclerview);
        layout(reasons);
        clickRow(reasons, "病情好转，无需就诊");
        // Advances a second after picking the reason before submitting again.
        AppWalk.idleFor(1000);
        cancel.findViewById(R.id.submit_tv).performClick();
        await(cancel::isFinishing);
        JsonObject record = record("GH900");
        assertEquals(2, record.get("orderStatus").getAsInt());
        assertEquals("病情好转，无需就诊", record.get("refundReason").getAsString());
        // Cancelling gives the number back, bringing its left count to 1.
        assertEquals(1, numberLeft("D003-2-2-1"));
        assertEquals(1, events.count);
        // The waiting list drops the record once the cancel has been handled.
        await(() -> !texts(waiting).contains("赵强"));
    }

    /** Counts the AppointStateEvents that the message screens wait for. */
    public static class StateEvents {
        int count;

        @Subscribe
        public void onCancelled(AppointStateEvent event) {
            count++;
        }
    }

    @Test
    public void bookingAgainOpensTheDoctorOfTheRecord() throws Exception {
        Activity records = route("/appoint/AppointRecordActivity");
        RecyclerView all = recordLists(records).get(1);
        await(() -> texts(all).contains("王芳"));
        clickText(row(all, "王芳"), "再次预约");
        // Booking again opens the doctor page with the record's doctor and department.
        Intent home = started();
        assertEquals(DocHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("D002", ((DocVo) home.getParcelableExtra("docVo")).doctorCode);
        assertEquals("0101", ((DeptVo) home.getParcelableExtra("deptVo")).departmentCode);
    }

    @Test
    public void aPaymentThatDoesNotGoThroughOpensThePayFailScreen() throws Exception {
        Activity records = route("/appoint/AppointRecordActivity");
        RecyclerView waiting = recordLists(records).get(0);
        await(() -> texts(waiting).contains("赵强"));
        clickText(row(waiting, "赵强"), "去支付");
        Activity pay = AppWalk.next();
        // Picks a payment way in the pay screen's list; confirming is expected to lead to the
        // pay-fail screen.
        PaySession.clickRowOf(pay.getWindow().getDecorView(), "支付宝");
        pay.findViewById(R.id.confirm_tv).performClick();
        assertTrue(AppWalk.next() instanceof AppointPayFailActivity);
    }

    @Test
    public void bothHalvesEmptyShowNoNumbers() throws Exception {
        Activity schedules = route("/appoint/DocSchedulesActivity", dept("0101", "心血管内科"), null);
        await(() -> schedules.findViewById(R.id.recyclerview) != null);
        RecyclerView doctors = schedules.findViewById(R.id.recyclerview);
        await(() -> texts(doctors).contains("王芳"));
        // On day 2 both halves are empty, so clicking a doctor only shows the no-numbers toast.
        clickRow(schedules.findViewById(R.id.date_rv), day(2).substring(8));
        await(() -> texts(doctors).contains("停诊"));
        clickRow(doctors, "李明");
        await(() -> "暂无号源".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- helpers

    /** Opens a screen by its route, as the app does. */
    private static Activity route(String path) throws Exception {
        ARouter.getInstance().build(path).navigation();
        return AppWalk.next();
    }

    /** Opens a doctor screen by its route with the department (and doctor) that its callers hand on. */
    private static Activity route(String path, DeptVo dept, DocVo doc) throws Exception {
        // A null doc puts a null docVo extra, which the schedules screen is opened with.
        ARouter.getInstance().build(path).withParcelable("deptVo", dept).withParcelable("docVo", doc).navigation();
        return AppWalk.next();
    }

    /** The confirm screen as a picked morning slot of tomorrow opens it. */
    private static Activity openConfirm(DocVo doc, String serialNumber, String begin, float fee) throws Exception {
        // Begin and end both hold the begin time on tomorrow's date, so "08:00" gives "<tomorrow>
        // 08:00:00"; timeFlag 1 marks a morning slot.
        NumberVo number = new NumberVo();
        number.serialNumber = serialNumber;
        number.beginTime = day(1) + " " + begin + ":00";
        number.endTime = day(1) + " " + begin + ":00";
        number.regFee = fee;
        return AppWalk.open(new Intent(RuntimeEnvironment.getApplication(), AppointConfirmActivity.class)
                .putExtra("deptVo", dept("0101", "心血管内科")).putExtra("docVo", doc)
                .putExtra("selectDate", day(1)).putExtra("timeFlag", 1).putExtra("numberVo", number));
    }

    /** On the patient screen that the confirm screen opens, taps the row of this card. */
    private static void pickPatient(String cardNumber) throws Exception {
        Activity change = AppWalk.next();
        // Checked by simple name, since the chooser class is not imported here.
        assertEquals("ChangeFamilyActivity", change.getClass().getSimpleName());
        View root = change.getWindow().getDecorView();
        await(() -> cardRow(root, cardNumber) != null);
        View row = cardRow(root, cardNumber);
        // Climbs from the matched text to the nearest ancestor that has a click listener, the list
        // item that handles the pick.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The chooser finishes after a pick, returning to the confirm screen.
        await(change::isFinishing);
    }

    private static TextView cardRow(View root, String cardNumber) {
        for (RecyclerView list : AppWalk.all(root, RecyclerView.class)) {
            // Lays out every list first so its rows exist, then returns the first shown TextView
            // holding the card number, or null.
            layout(list);
        }
        for (TextView v : AppWalk.all(root, TextView.class)) {
            if (v.isShown() && v.getText().toString().contains(cardNumber)) {
                return v;
            }
        }
        return null;
    }

    private static DeptVo dept(String code, String name) {
        DeptVo dept = new DeptVo();
        dept.departmentCode = code;
        dept.departmentName = name;
        return dept;
    }

    private static DocVo doc(String code, String name, int type) {
        DocVo doc = new DocVo();
        doc.doctorCode = code;
        doc.doctorName = name;
        doc.doctorType = type;
        return doc;
    }

    private static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the digits ASCII; Calendar.add rolls over month and year ends.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
    }

    /** Taps the calendar cell of today + offset, turning to its month first. */
    private static void tapDay(CustomCalendar calendar, int offset) {
        Calendar target = Calendar.getInstance();
        target.add(Calendar.DAY_OF_MONTH, offset);
        // Turns forward one month when the target is in the next month; only one month of
        // difference is handled.
        if (target.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.offsetMonth(1);
        }
        // The calendar's private layout metrics, read by reflection after openCalendar has laid it
        // out.
        float header = ReflectionHelpers.getField(calendar, "headerHeight");
        float week = ReflectionHelpers.getField(calendar, "weekHeight");
        float row = ReflectionHelpers.getField(calendar, "rowHeight");
        float top = ReflectionHelpers.getField(calendar, "dateMarginTop");
        float left = ReflectionHelpers.getField(calendar, "dateWeekMarginLeft");
        int cell = ReflectionHelpers.getField(calendar, "cellWidth");
        int offsetDays = ReflectionHelpers.getField(calendar, "firstWeekdayOffset");
        // Index counts the blank cells before the 1st plus the day less one: with 3 blank cells
        // the 10th is index 12, column 12 % 7 = 5, row 12 / 7 = 1.
        int index = offsetDays + target.get(Calendar.DAY_OF_MONTH) - 1;
        // The point sits 0.9 of a cell into its column and row, below the header, the weekday row
        // and the top margin.
        float x = left + cell * (index % 7) + cell * 0.9f;
        float y = header + week + top + row * (index / 7) + row * 0.9f;
        // A press and then a release at the same point make one tap.
        calendar.handleTouchPoint(new android.graphics.PointF(x, y), false);
        calendar.handleTouchPoint(new android.graphics.PointF(x, y), true);
        AppWalk.idle();
    }

    /** The waiting and the all list, once both have loaded. */
    private static List<RecyclerView> recordLists(Activity records) {
        View root = records.getWindow().getDecorView();
        // Both lists are created only after loading, so this waits until there are two.
        await(() -> AppWalk.all(root, RecyclerView.class).size() == 2);
        return AppWalk.all(root, RecyclerView.class);
    }

    private static Intent started() {
        // Idles first so any pending start is recorded; getNextStartedActivity takes the intent
        // off the queue and gives null when there is none.
        AppWalk.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void await(java.util.function.BooleanSupplier done) {
        MainLooper.await(done);
    }

    /** The dialog with such a view, shown after the one that was latest before the tap (not the loading dialog). */
    private static Dialog awaitDialog(Dialog before, Class<? extends View> holding) {
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // Needs a dialog other than the one before the tap, still showing and holding the
            // asked view type, so a loading dialog in between is skipped.
            return latest != null && latest != before && latest.isShowing()
                    && AppWalk.findFirst(latest.getWindow().getDecorView(), holding) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void layout(View v) {
        // Exactly 1080 wide and at most 1920 high, a phone screen's size.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** The texts shown in a list (laid out first). */
    private static List<String> texts(View list) {
        if (list instanceof RecyclerView) {
            layout(list);
        }
        return AppWalk.texts(list);
    }

    /** The row of a list that shows this text. */
    private static ViewGroup row(RecyclerView list, String label) {
        // Searches only the laid-out direct children and fails with the list's texts when none
        // shows the label.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (AppWalk.texts(child).contains(label)) {
                return (ViewGroup) child;
            }
        }
        throw new AssertionError("no row \"" + label + "\" in " + AppWalk.texts(list));
    }

    private static void clickRow(RecyclerView list, String label) {
        row(list, label).performClick();
        AppWalk.idle();
    }

    private static void clickText(View root, String label) {
        AppWalk.clickText(root, label);
    }

    private int numberLeft(String serialNumber) {
        // Scans the numbers of every schedule in live server state, so it sees what bookings and
        // cancels changed.
        for (JsonElement s : HospitalServer.obj(server.state(), "appoint").getAsJsonArray("schedules")) {
            for (JsonElement n : s.getAsJsonObject().getAsJsonArray("numbers")) {
                if (serialNumber.equals(n.getAsJsonObject().get("serialNumber").getAsString())) {
                    return n.getAsJsonObject().get("leftNumber").getAsInt();
                }
            }
        }
        throw new AssertionError("no number " + serialNumber);
    }

    private JsonObject lastRecord() {
        // The server array is copied into a list so its last element, the newest record, can be
        // taken.
        List<JsonElement> records = new ArrayList<>();
        HospitalServer.array(server.state(), "appointRecords").forEach(records::add);
        return records.get(records.size() - 1).getAsJsonObject();
    }

    private JsonObject record(String hisOrderNumber) {
        for (JsonElement r : HospitalServer.array(server.state(), "appointRecords")) {
            // Finds the record by its hisOrderNumber and fails when there is none.
            if (hisOrderNumber.equals(r.getAsJsonObject().get("hisOrderNumber").getAsString())) {
                return r.getAsJsonObject();
            }
        }
        throw new AssertionError("no record " + hisOrderNumber);
    }
}
