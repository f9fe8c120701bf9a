/*
 * Exercises the family-member screens under Robolectric against the shared HospitalServer: the
 * list, adding, editing, deleting, certifying, unbinding cards and choosing a patient. setUp
 * resets the server and logs in account 0 before each test. Screens are opened through ARouter and
 * taken with AppWalk.next, or opened from a started intent. The results are checked in the
 * server's family.members array, looked up by ID number through member. Lists are read only after
 * a measure and layout pass, because RecyclerView rows do not exist until then.
 */
package com.dallavan.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.event.FamilyEvent;
import com.dallavan.baselib.model.FamilyVo;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.family.activity.CertificateActivity;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FamilyTest {

    private HospitalServer server;

    /** 张三 (account 1; members 张小明, certified with card P10002, and 李秀英, not certified) is logged in. */
    @Before
    public void setUp() {
        server = HospitalServer.shared();
        server.reset();
        logIn(0);
    }

    @Test
    public void theListCountsTheMembersAndOpensTheirScreens() throws Exception {
        Activity list = route("/family/MyFamilyListActivity");
        // Waiting for the last member's name makes sure the list has loaded before its rows are
        // read.
        RecyclerView rows = awaitRows(list, "李秀英");
        assertTrue(texts(rows).containsAll(Arrays.asList("张三", "张小明", "认证管理", "去认证", "就诊卡    6200010002")));
        // The tip counts three members and three free places.
        assertTrue(AppWalk.texts(list.findViewById(R.id.tips_tv)).contains("已经添加3人，还能添加3人"));

        // A member without certification opens the certify screen. A certified member opens
        // certificate management, as the click below checks.
        row(rows, "李秀英").findViewById(R.id.certificate_tv).performClick();
        assertEquals(CertificateActivity.class.getName(), started().getComponent().getClassName());
        row(rows, "李秀英").findViewById(R.id.modify_info_tv).performClick();
        Intent edit = started();
        assertEquals("com.dallavan.family.activity.FamilyInfoActivity", edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("isCanModify", false));
        row(rows, "张小明").findViewById(R.id.certificate_tv).performClick();
        assertEquals("com.dallavan.family.activity.CertificateManageActivity", started().getComponent().getClassName());
    }

    @Test
    public void addingAMemberFillsBirthdayAndSexFromTheIdNumberAndGoesOnToCertify() throws Exception {
        // isAddFamily true opens the screen in add mode.
        ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
        Activity add = AppWalk.next();
        this.<EditText>view(add, R.id.name_edt).setText("王五");
        add.findViewById(R.id.relation_layout).performClick();
        // The first relation option is saved as relation "1".
        pick(0);
        // Digits 7 to 14 of this ID, 19650720, give the birthday 1965-07-20. The 17th digit, 3, is
        // odd, which the screen shows as male and the server saves as sexcode 1.
        typeIdcard(add, "110105196507200037");
        assertEquals("1965-07-20", text(add, R.id.birthday_tv));
        assertEquals("男", text(add, R.id.sex_tv));
        this.<EditText>view(add, R.id.mobile_edt).setText("13800000009");
        AppWalk.clickText(add.getWindow().getDecorView(), add.getString(R.string.base_save));

        // The save runs asynchronously, so the test polls until a member with this ID exists.
        MainLooper.await(() -> member("110105196507200037") != null);
        JsonObject member = member("110105196507200037");
        assertEquals("王五", member.get("realname").getAsString());
        assertEquals("1", member.get("relation").getAsString());
        assertEquals(1, member.get("sexcode").getAsInt());
        // Confirming the saved dialog leads on to certifying, and the new member is passed along
        // as familyVo.
        AppWalk.clickInDialog("确定");
        Intent certify = started();
        assertEquals(CertificateActivity.class.getName(), certify.getComponent().getClassName());
        assertEquals("王五", ((FamilyVo) certify.getParcelableExtra("familyVo")).realname);
    }

    @Test
    public void theIdNumberFillsBirthdayAndSexOnlyWhenItIsAValidResidentId() throws Exception {
        ARouter.getInstance().build("/family/AddFamilyActivity").withBoolean("isAddFamily", true).navigation();
        Activity add = AppWalk.next();
        // This number differs from the valid one below only in its last digit, the check digit. It
        // is rejected, so the birthday stays empty.
        typeIdcard(add, "110105196003150022");
        assertEquals("", text(add, R.id.birthday_tv));
        typeIdcard(add, "110105196003150021");
        // With the right check digit, the birth date 19600315 fills in, and the 17th digit, 2, is
        // even, which shows as female.
        assertEquals("1960-03-15", text(add, R.id.birthday_tv));
        assertEquals("女", text(add, R.id.sex_tv));

        add.findViewById(R.id.certificate_type_layout).performClick();
        // After certificate type 1 is picked, the number is no longer parsed, so the earlier
        // birthday stays.
        pick(1);
        typeIdcard(add, "110105199001010045");
        assertEquals("1960-03-15", text(add, R.id.birthday_tv));
    }

    @Test
    public void editingAndDeletingAMemberChangeTheServer() throws Exception {
        // The info screen is started from an explicit intent with the seed member at index 1, in
        // editable modify mode.
        Activity info = AppWalk.open(new Intent(RuntimeEnvironment.getApplication(),
                com.dallavan.family.activity.FamilyInfoActivity.class)
                .putExtra("familyVo", familyVo(1)).putExtra("isModifyFamily", true).putExtra("isCanModify", true));
        EditText mobile = info.findViewById(R.id.mobile_edt);
        mobile.setText("13800000006");
        AppWalk.clickText(info.getWindow().getDecorView(), info.getString(R.string.base_save));
        MainLooper.await(() -> "13800000006".equals(member("110105196003150021").get("mobile").getAsString()));
        assertEquals("李秀英", member("110105196003150021").get("realname").getAsString());

        // A second of looper time passes before the next click, as the tests do before repeated
        // clicks.
        AppWalk.idleFor(1000);
        info.findViewById(R.id.delete_family_tv).performClick();
        AppWalk.clickInDialog(info.getString(R.string.base_confirm));
        // the save already finished the screen: wait for the delete on the server
        MainLooper.await(() -> member("110105196003150021") == null);
        assertTrue(info.isFinishing());
    }

    @Test
    public void completingTheOwnProfileUpdatesTheAccountAndTheStoredUser() throws Exception {
        // This overrides setUp's login with account 1, whose profile the test completes.
        logIn(1);
        Activity main = route("/app/MainTabActivity");
        AppWalk.clickText(main.findViewById(R.id.tabLayout), main.getString(R.string.app_my));
        main.findViewById(R.id.complete_info_layout).performClick();
        Activity complete = AppWalk.next();
        // The test waits until the account's mobile number has loaded before it edits any field.
        MainLooper.await(() -> "13800000002".equals(text(complete, R.id.mobile_edt)));
        this.<EditText>view(complete, R.id.name_edt).setText("赵六");
        typeIdcard(complete, "110105199001010045");
        AppWalk.clickText(complete.getWindow().getDecorView(), complete.getString(R.string.base_save));
        // The saved dialog appears only after the server's answer, so the server state can be read
        // right after it.
        AppWalk.clickInDialog("确定"); // the saved dialog: the server has answered

        JsonObject account = HospitalServer.array(server.state(), "accounts").get(1).getAsJsonObject();
        assertEquals("110105199001010045", account.get("idcard").getAsString());
        assertEquals("赵六", account.get("realname").getAsString());
        // The 17th digit of 110105199001010045 is 4, which is even, so the server stores sexcode
        // 2.
        assertEquals(2, account.get("sexcode").getAsInt());
        assertEquals("赵六", UserPrefs.getLoginUser().realname);
        assertEquals("110105199001010045", UserPrefs.getLoginUser().idcard);
        assertEquals(CertificateActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void certifyingByTheReservedPhoneBindsTheChosenCards() throws Exception {
        Activity certify = openCertificate(familyVo(1));
        // Answering yes takes the reserved-phone path, and the mobile layout shows once that is
        // chosen.
        AppWalk.clickInDialog("是");
        MainLooper.await(() -> certify.findViewById(R.id.mobile_layout).getVisibility() == View.VISIBLE);
        certify.findViewById(R.id.get_code_tv).performClick();
        AppWalk.clickInDialog("确定");
        // The server keeps the last code it sent to each phone. The test types back the code sent
        // to the member's reserved number.
        MainLooper.await(() -> server.lastSmsCode("13800000005") != null);
        this.<EditText>view(certify, R.id.verify_code_edt).setText(server.lastSmsCode("13800000005"));
        certify.findViewById(R.id.submit_tv).performClick();

        // The card dialog is the showing dialog that has confirm_tv. The wait avoids taking a
        // loading dialog instead.
        MainLooper.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv) != null);
        Dialog cards = ShadowDialog.getLatestDialog();
        RecyclerView cardList = cards.findViewById(R.id.recyclerview);
        // Each row click selects a card, so two cards are bound when the choice is confirmed.
        row(cardList, "6200010003").performClick();
        row(cardList, "5100010004").performClick();
        cards.findViewById(R.id.confirm_tv).performClick();
        MainLooper.await(certify::isFinishing);
        JsonObject member = member("110105196003150021");
        assertEquals("1", member.get("certificationValidityPeriod").getAsString());
        assertEquals(2, member.getAsJsonArray("cards").size());
    }

    @Test
    public void certifyingByCardNumberBindsOnlyACardOfTheMembersIdNumber() throws Exception {
        Activity certify = openCertificate(familyVo(1));
        // Answering no leads to certifying by card number.
        AppWalk.clickInDialog("否");
        certify.findViewById(R.id.certificate_way_layout).performClick();
        pick(1);
        certify.findViewById(R.id.card_type_layout).performClick();
        pick(0);
        EditText number = certify.findViewById(R.id.card_num_edt);
        // The server lists no card with this number under the member's ID, so the submit is
        // refused with a toast.
        number.setText("6200010002");
        certify.findViewById(R.id.submit_tv).performClick();
        MainLooper.await(() -> "未查询到该证件号码名下的此卡".equals(ShadowToast.getTextOfLatestToast()));

        number.setText("6200010003");
        // A second passes before submit is clicked again.
        AppWalk.idleFor(1000);
        certify.findViewById(R.id.submit_tv).performClick();
        MainLooper.await(certify::isFinishing);
        // The matching card binds the member to patient code P10003.
        assertEquals("P10003", member("110105196003150021").getAsJsonArray("cards").get(0).getAsString());
    }

    @Test
    public void unbindingACardRemovesItFromTheMember() throws Exception {
        Activity list = route("/family/MyFamilyListActivity");
        RecyclerView rows = awaitRows(list, "张小明");
        row(rows, "张小明").findViewById(R.id.certificate_tv).performClick();
        Activity manage = AppWalk.next();
        // The card text keeps the four spaces the row shows between the label and the number.
        RecyclerView cards = awaitRows(manage, "就诊卡    6200010002");
        row(cards, "就诊卡    6200010002").findViewById(R.id.remove_bind_tv).performClick();
        AppWalk.clickInDialog("确定");
        // The unbind is confirmed first on the server, then in the list once it has reloaded.
        MainLooper.await(() -> member("110105201506010016").getAsJsonArray("cards").size() == 0);
        MainLooper.await(() -> texts(rows).contains(list.getString(R.string.family_no_certificate_info))
                && !texts(rows).contains("就诊卡    6200010002")); // the list reloads
        assertTrue(AppWalk.texts(row(rows, "张小明")).contains(list.getString(R.string.family_no_certificate_info)));
    }

    @Test
    public void choosingThePatientHandsBackTheChosenCard() throws Exception {
        Catcher catcher = new Catcher();
        // The catcher is registered before the screen opens, so the event posted when a patient is
        // picked reaches it.
        EventBus.getDefault().register(catcher);
        Activity change = route("/family/ChangeFamilyActivity");
        RecyclerView rows = awaitRows(change, "张小明");
        row(rows, "张小明").findViewById(R.id.family_group_layout).performClick();
        MainLooper.await(change::isFinishing);
        assertEquals("P10002", catcher.family.patientcode);
        assertEquals("6200010002", catcher.family.cardNumber);
        EventBus.getDefault().unregister(catcher);
    }

    /**
     * EventBus finds onFamily by reflection, so the class and the method are public.
     */
    public static class Catcher {
        FamilyVo family;

        @Subscribe
        public void onFamily(FamilyEvent event) {
            // It keeps the family from the last event received.
            family = event.family;
        }
    }

    // ---- helpers

    private void logIn(int index) {
        JsonObject account = HospitalServer.array(server.state(), "accounts").get(index).getAsJsonObject();
        // The same token and sn go to the server account and to UserPrefs, so the app's requests
        // match this account.
        account.addProperty("token", "family-token-" + index);
        account.addProperty("sn", "family-sn");
        UserPrefs.saveLoginUser(new Gson().fromJson(account, LoginUserVo.class));
        UserPrefs.saveToken("family-token-" + index);
        UserPrefs.saveSn("family-sn");
        UserPrefs.setLoggedIn(true);
    }

    /** The seed member at this index, as the list hands it on. */
    private FamilyVo familyVo(int index) {
        JsonObject member = HospitalServer.obj(server.state(), "family").getAsJsonArray("members").get(index).getAsJsonObject();
        FamilyVo vo = new Gson().fromJson(member, FamilyVo.class);
        // The card list is set to a new empty list after parsing, whatever the JSON held.
        vo.listHisBusCard = new ArrayList<>();
        return vo;
    }

    private JsonObject member(String idcard) {
        // A linear search over the server's members that returns the first one with this ID, or
        // null when there is none. The delete test waits on that null.
        for (JsonElement e : HospitalServer.obj(server.state(), "family").getAsJsonArray("members")) {
            if (idcard.equals(e.getAsJsonObject().get("idcard").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Activity openCertificate(FamilyVo family) throws Exception {
        ARouter.getInstance().build("/family/CertificateActivity").withParcelable("familyVo", family).navigation();
        return AppWalk.next();
    }

    private static Activity route(String path) throws Exception {
        ARouter.getInstance().build(path).navigation();
        return AppWalk.next();
    }

    /** Types the ID number and leaves the field. */
    private static void typeIdcard(Activity screen, String idcard) {
        EditText edt = screen.findViewById(R.id.certificate_num_edt);
        edt.setText(idcard);
        // setText alone does not fill the birthday and sex. Calling the focus listener with false
        // acts as leaving the field, which triggers the parsing.
        edt.getOnFocusChangeListener().onFocusChange(edt, false);
    }

    /** Picks the option at this index in the picker that is showing. */
    private static void pick(int index) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // The index is set on the NumberPicker of the latest dialog, and that dialog's confirm
        // applies it.
        AppWalk.findFirst(picker.getWindow().getDecorView(), NumberPicker.class).setValue(index);
        picker.findViewById(R.id.confirm_tv).performClick();
        // Idling the looper lets the dialog's result reach the screen before the caller reads it.
        AppWalk.idle();
    }

    private static String text(Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Activity screen, int id) {
        // The cast is unchecked, so a wrong T fails with ClassCastException where the result is
        // used.
        return (T) screen.findViewById(id);
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        // A one-element array carries the result out of the lambda. Each call takes the next
        // started intent off the queue.
        MainLooper.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    private static List<String> texts(RecyclerView list) {
        View root = list.getRootView();
        // A 1080x1920 measure and layout of the root makes the list create rows for its current
        // data.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        AppWalk.idle();
        List<String> texts = new ArrayList<>();
        // Only the rows the list has attached are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(AppWalk.texts(list.getChildAt(i)));
        }
        return texts;
    }

    /** The screen's list once it shows this text (a list in its loading state is out of the view tree). */
    private static RecyclerView awaitRows(Activity screen, String text) {
        MainLooper.await(() -> screen.findViewById(R.id.recyclerview) != null
                && texts(screen.<RecyclerView>findViewById(R.id.recyclerview)).contains(text));
        return screen.findViewById(R.id.recyclerview);
    }

    private static View row(RecyclerView list, String text) {
        // The list is laid out first, so the rows searched reflect its latest data.
        texts(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppWalk.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the texts that are on screen, to show which rows were there.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }
}
