/*
 * Walks the account screens by route, typing into fields and tapping buttons, then checks
 * UserPrefs, toasts, finishing activities and the account records in HospitalServer state. Each
 * test resets the shared server and registers an Events subscriber on the default EventBus to
 * count login and logout events. MainLooper.await polls until an asynchronous reply has shown its
 * effect, and AppWalk.next returns the activity the last action started. Tests that need a session
 * call logIn first, which goes through the password login screen.
 */
package com.dallavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.account.activity.LoginActivity;
import com.dallavan.account.event.AccountLoginEvent;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.event.ClickEvent;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.AccountApi;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, each run through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The account these tests expect server.reset to seed; the login and password tests depend on
     * this pair matching it.
     */
    private static final String MOBILE = "13800000001";
    private static final String PASSWORD = "123456";

    private HospitalServer server;
    /**
     * JUnit makes a new test instance per test, so each test counts into an empty Events.
     */
    private final Events events = new Events();

    @Before
    public void setUp() {
        server = HospitalServer.shared();
        // Reset before each test so tokens, passwords and SMS codes changed by earlier tests do
        // not carry over.
        server.reset();
        EventBus.getDefault().register(events);
    }

    @Test
    public void passwordLoginChecksItsInputAndTheStoredPassword() throws Exception {
        Activity login = open("/account/LoginActivity");
        // With the mobile field empty, the first tap only shows the toast asking for a number.
        tap(login, R.id.login_tv);
        assertEquals(login.getString(com.dallavan.baselib.R.string.base_input_mobile_number_please), ShadowToast.getTextOfLatestToast());

        type(login, R.id.mobile_edt, MOBILE);
        // tapAgain waits out the tap throttle; a tap within a second of the last would be ignored.
        tapAgain(login, R.id.login_tv);
        assertEquals(login.getString(R.string.account_input_pwd_please), ShadowToast.getTextOfLatestToast());

        type(login, R.id.pwd_edt, "654321");
        tapAgain(login, R.id.login_tv);
        // A wrong password is turned down by the server with the toast text it returns, and the
        // session does not start.
        MainLooper.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserPrefs.isLoggedIn());

        type(login, R.id.pwd_edt, PASSWORD);
        tapAgain(login, R.id.login_tv);
        MainLooper.await(UserPrefs::isLoggedIn);
        // The token kept on the phone is the one the server just wrote into the account.
        assertEquals(account(MOBILE).get("token").getAsString(), UserPrefs.getToken());
        assertEquals("张三", UserPrefs.getLoginUser().realname);
        assertTrue(login.isFinishing());
        // Exactly one login event is posted, however many taps came before.
        assertEquals(1, events.count(AccountLoginEvent.class));
    }

    @Test
    public void smsCodeLogin() throws Exception {
        Activity login = open("/account/LoginActivity");
        type(login, R.id.mobile_edt, "13800000002");
        // Switches the form to code login; from then on the password field takes the code.
        tap(login, R.id.code_indicator_layout);
        tap(login, R.id.get_code_tv);
        MainLooper.await(() -> server.lastSmsCode("13800000002") != null);
        type(login, R.id.pwd_edt, server.lastSmsCode("13800000002"));
        tap(login, R.id.login_tv);
        MainLooper.await(UserPrefs::isLoggedIn);
        assertEquals("13800000002", UserPrefs.getMobile());
        // The server drops a code once it has been used, so it reads null after the login.
        assertNull(server.lastSmsCode("13800000002"));
    }

    @Test
    public void registerCreatesTheAccountAndLogsIn() throws Exception {
        Activity login = open("/account/LoginActivity");
        tap(login, R.id.register_tv);
        Activity register = AppWalk.next();
        type(register, R.id.mobile_edt, "13900000001");
        // The code request's URL is blanked in the app: the server answers that no such path exists.
        tap(register, R.id.get_code_tv);
        MainLooper.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("接口不存在"));
        // The code is issued directly through server.sendSmsCode and typed in.
        type(register, R.id.verify_code_edt, server.sendSmsCode("13900000001"));
        type(register, R.id.pwd_edt, "abc123");
        type(register, R.id.confirm_pwd_edt, "abc123");
        tap(register, R.id.register_tv);
        MainLooper.await(UserPrefs::isLoggedIn);
        // The server stores the password as EncryptUtil.encrypt of what was typed, not the plain
        // text.
        assertEquals(EncryptUtil.encrypt("abc123"), account("13900000001").get("password").getAsString());
        assertEquals(account("13900000001").get("token").getAsString(), UserPrefs.getToken());
        assertTrue(register.isFinishing());
        // Registering closes both the register screen and the login screen under it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        Activity login = open("/account/LoginActivity");
        tap(login, R.id.forget_pwd_tv);
        Activity forget = AppWalk.next();
        type(forget, R.id.mobile_edt, MOBILE);
        tap(forget, R.id.get_code_tv);
        MainLooper.await(() -> server.lastSmsCode(MOBILE) != null);
        type(forget, R.id.verify_code_edt, server.lastSmsCode(MOBILE));
        type(forget, R.id.pwd_edt, "newpw1");
        type(forget, R.id.confirm_pwd_edt, "newpw1");
        tap(forget, R.id.submit_tv);
        // The toast is read only after the screen has finished, when the reply has been handled.
        MainLooper.await(forget::isFinishing);
        assertEquals(forget.getString(R.string.account_new_pwd_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(EncryptUtil.encrypt("newpw1"), account(MOBILE).get("password").getAsString());
    }

    @Test
    public void modifyPasswordFromAccountSettings() throws Exception {
        logIn();
        Activity settings = open("/account/AccountSettingActivity");
        // The settings screen shows the logged-in mobile number.
        assertEquals(MOBILE, ((TextView) settings.findViewById(R.id.mobile_tv)).getText().toString());
        tap(settings, R.id.modify_pwd_layout);
        Activity modify = AppWalk.next();
        type(modify, R.id.old_pwd_edt, PASSWORD);
        type(modify, R.id.new_pwd_edt, "abcdef");
        type(modify, R.id.confirm_pwd_edt, "abcdef");
        tap(modify, R.id.submit_tv);
        MainLooper.await(modify::isFinishing);
        assertEquals(EncryptUtil.encrypt("abcdef"), account(MOBILE).get("password").getAsString());
    }

    @Test
    public void modifyMobileBySmsEndsTheSession() throws Exception {
        logIn();
        Activity settings = open("/account/AccountSettingActivity");
        tap(settings, R.id.modify_mobile_layout);
        Activity modify = AppWalk.next();
        tap(modify, R.id.verify_by_code_rtv);
        AppWalk.idleFor(700);
        // After choosing code verification and idling 700 ms, the mobile field is expected to hold
        // the current number already.
        assertEquals(MOBILE, text(modify, R.id.mobile_edt));
        tap(modify, R.id.get_code_tv);
        MainLooper.await(() -> server.lastSmsCode(MOBILE) != null);
        type(modify, R.id.verify_code_edt, server.lastSmsCode(MOBILE));
        tap(modify, R.id.next_tv);
        // The second step's indicator becomes visible once the first code is accepted.
        awaitShown(modify, R.id.process_iv_02);
        AppWalk.idleFor(700);

        type(modify, R.id.mobile_edt, "13900000005");
        tap(modify, R.id.get_code_tv);
        MainLooper.await(() -> server.lastSmsCode("13900000005") != null);
        type(modify, R.id.verify_code_edt, server.lastSmsCode("13900000005"));
        tap(modify, R.id.next_tv);
        // Changing the mobile ends the session: the app logs out, opens LoginActivity, posts one
        // ClickEvent, and the server keeps no token for the new number.
        MainLooper.await(() -> !UserPrefs.isLoggedIn());
        assertEquals(LoginActivity.class, AppWalk.next().getClass());
        assertTrue(modify.isFinishing());
        assertEquals(1, events.count(ClickEvent.class));
        assertFalse(account("13900000005").has("token"));
    }

    @Test
    public void modifyMobileByIdCardChecksTheCard() throws Exception {
        logIn();
        Activity modify = open("/account/ModifyMobileActivity");
        tap(modify, R.id.verify_by_certification_rtv);
        AppWalk.idleFor(700);
        // A card number the server does not match to the account gives a toast and leaves step two
        // hidden; the second number, which differs only in its last character, is accepted.
        type(modify, R.id.verify_code_edt, "110105194912310021");
        tap(modify, R.id.next_tv);
        MainLooper.await(() -> "身份证号与账号不符".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.findViewById(R.id.process_iv_02).isShown());

        type(modify, R.id.verify_code_edt, "11010519491231002x");
        tap(modify, R.id.next_tv);
        awaitShown(modify, R.id.process_iv_02);
    }

    @Test
    public void nextDuringTheBackSlideLeavesTheWizardAtStepOne() throws Exception {
        logIn();
        Activity modify = open("/account/ModifyMobileActivity");
        tap(modify, R.id.verify_by_code_rtv);
        AppWalk.idleFor(700);
        // Clicks the toolbar's navigation button and then next straight away; the wizard is
        // expected to stay on step one.
        AppWalk.findFirst(modify.findViewById(R.id.toolbar), ImageButton.class).performClick();
        tap(modify, R.id.next_tv);
        AppWalk.idleFor(700);
        assertEquals(View.VISIBLE, modify.findViewById(R.id.step_layout_01).getVisibility());
    }

    @Test
    public void logoutFromSettings() throws Exception {
        logIn();
        Activity settings = open("/app/SettingActivity");
        tap(settings, com.dallavan.cqjbzyy.pub.R.id.exit_tv);
        // Logging out needs the confirm button of the dialog the exit tap opens.
        AppWalk.clickInDialog(settings.getString(com.dallavan.baselib.R.string.base_confirm));
        MainLooper.await(() -> !UserPrefs.isLoggedIn());
        assertEquals(LoginActivity.class, AppWalk.next().getClass());
        assertFalse(account(MOBILE).has("token"));
        assertEquals(1, events.count(ClickEvent.class));
    }

    @Test
    public void aSessionEndedElsewhereLogsOutThroughTheDialog() throws Exception {
        logIn();
        Activity modify = open("/account/ModifyPwdActivity");
        // Replaces the server's token, so the token the app sends no longer matches, as when the
        // account logs in on another phone.
        account(MOBILE).addProperty("token", "logged-in-on-another-phone");
        type(modify, R.id.old_pwd_edt, PASSWORD);
        type(modify, R.id.new_pwd_edt, "abcdef");
        type(modify, R.id.confirm_pwd_edt, "abcdef");
        tap(modify, R.id.submit_tv);
        // Waits for a dialog whose texts include the exit button, since other dialogs may show
        // first.
        MainLooper.await(() -> ShadowDialog.getLatestDialog() != null
                && AppWalk.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("退出"));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppWalk.texts(dialog).contains("登录已失效，请重新登录"));
        AppWalk.clickText(dialog, "退出");
        assertFalse(UserPrefs.isLoggedIn());
        assertTrue(modify.isFinishing());
        assertEquals(LoginActivity.class, AppWalk.next().getClass());
        // The password request was turned down, so the stored password is still the old one.
        assertEquals(EncryptUtil.encrypt(PASSWORD), account(MOBILE).get("password").getAsString());
    }

    private void logIn() throws Exception {
        Activity login = open("/account/LoginActivity");
        type(login, R.id.mobile_edt, MOBILE);
        type(login, R.id.pwd_edt, PASSWORD);
        tap(login, R.id.login_tv);
        MainLooper.await(UserPrefs::isLoggedIn);
    }

    private JsonObject account(String mobile) {
        // A live object in server state: tests read it and may change it in place.
        return AccountApi.find(server.state(), mobile);
    }

    /**
     * Navigates by ARouter path and returns the activity that navigation started.
     */
    private static Activity open(String route) throws Exception {
        ARouter.getInstance().build(route).navigation();
        return AppWalk.next();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs the work the click posted before the test goes on.
        AppWalk.idle();
    }

    /** The app throttles repeated taps on one button to one a second. */
    private static void tapAgain(Activity activity, int id) throws InterruptedException {
        // Real time, since the throttle is a second; 1100 ms leaves a margin.
        Thread.sleep(1100);
        tap(activity, id);
    }

    private static void awaitShown(Activity activity, int id) {
        View view = activity.findViewById(id);
        MainLooper.await(() -> view.getVisibility() == View.VISIBLE);
    }

    public static class Events {
        /**
         * A copy-on-write list lets events be added from whatever thread posts them while count
         * iterates.
         */
        final List<Object> got = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onLogin(AccountLoginEvent event) {
            got.add(event);
        }

        @Subscribe
        public void onLogout(ClickEvent event) {
            got.add(event);
        }

        /**
         * Counts the recorded events that are instances of the type, subclasses included.
         */
        int count(Class<?> type) {
            int n = 0;
            for (Object e : got) {
                n += type.isInstance(e) ? 1 : 0;
            }
            return n;
        }
    }
}
