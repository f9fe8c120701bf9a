/*
 * Exercises the main shell under Robolectric against the shared HospitalServer: home entries, push
 * registration, messages, the avatar, the remind switch, logout and medicine reminds. setUp resets
 * the server before each test. logIn then writes the same token into the server's account and into
 * UserPrefs, so the app's requests match that account. route opens a screen through ARouter and
 * takes the activity it starts. started takes the next intent the app fires. The layout helpers
 * measure the window at 1080x1920 so lists and grids create their child rows before texts and row
 * search them.
 */
package com.dallavan.cqjbzyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.cqjbzyy.pub.fragment.MyFragment;
import com.dallavan.cqjbzyy.pub.model.MsgVo;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private HospitalServer server;

    @Before
    public void setUp() {
        // The server instance is shared across tests. Resetting it drops the tokens, devices, read
        // flags and settings that an earlier test wrote.
        server = HospitalServer.shared();
        server.reset();
    }

    @Test
    public void homeEntriesAskForLoginThenTheIdNumberThenOpenTheirScreens() throws Exception {
        // No one is logged in yet, so the appointment entry shows the login toast and starts the
        // login screen instead of its own.
        Activity main = route("/app/MainTabActivity");
        main.findViewById(R.id.appoint_layout).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals("com.dallavan.account.activity.LoginActivity", started().getComponent().getClassName());

        // With account 1 logged in, the menu item at position 2 opens the profile completion
        // screen in editable mode rather than its target.
        logIn(1);
        // performItemClick takes the clicked view, then the position, then the id. Here the
        // position and the id are both 2 on menu page 0.
        menu(main, 0).performItemClick(null, 2, 2);
        Intent complete = started();
        assertEquals("com.dallavan.family.activity.CompleteInfoActivity", complete.getComponent().getClassName());
        assertTrue(complete.getBooleanExtra("isCanModify", false));

        logIn(0);
        // A second of looper time passes before the same entry is clicked again; the tests space
        // repeated clicks on a view this way.
        AppWalk.idleFor(1000);
        main.findViewById(R.id.appoint_layout).performClick();
        assertEquals("com.dallavan.appoint.activity.AppointNoticeActivity", started().getComponent().getClassName());
        menu(main, 1).performItemClick(null, 1, 1);
        assertEquals("com.dallavan.healthtool.activity.HealthToolHomeActivity", started().getComponent().getClassName());
        main.findViewById(R.id.zy_report_iv).performClick();
        Intent report = started();
        assertEquals("com.dallavan.report.activity.ReportHomeActivity", report.getComponent().getClassName());
        // The report icon passes source 2 to the report screen.
        assertEquals(2, report.getIntExtra("source", 0));
    }

    @Test
    public void theTabsRegisterThePushDeviceOfTheLoggedInUser() throws Exception {
        logIn(0);
        route("/app/MainTabActivity");
        // Registration runs after the tabs open, so the test waits until the devices map has key
        // "1".
        MainLooper.await(() -> HospitalServer.obj(server.state(), "devices").has("1"));
        JsonObject device = HospitalServer.obj(server.state(), "devices").getAsJsonObject("1");
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), device.get("channelId").getAsString());
        // Also checks that the id is not empty, so an empty registration id on both sides cannot
        // pass the equality check above.
        assertFalse(device.get("channelId").getAsString().isEmpty());
        assertEquals("2", device.get("type").getAsString());
    }

    @Test
    public void openingAMessageKindShowsItsMessagesAndMarksItRead() throws Exception {
        logIn(0);
        Activity main = route("/app/MainTabActivity");
        AppWalk.clickText(main.findViewById(R.id.tabLayout), main.getString(R.string.app_msg));
        // The view pager's pages get their children only after a measure and layout pass.
        layout(main);
        // a list in its loading state is out of the view tree: look it up once it shows
        MainLooper.await(() -> AppWalk.findFirst(main.findViewById(R.id.viewpager), RecyclerView.class) != null
                && texts(AppWalk.findFirst(main.findViewById(R.id.viewpager), RecyclerView.class)).contains("就诊提醒"));
        // The list is looked up again here, because the instance found inside the wait is not
        // kept.
        RecyclerView business = AppWalk.findFirst(main.findViewById(R.id.viewpager), RecyclerView.class);
        assertTrue(texts(business).contains("缴费成功"));
        View unreadDot = row(business, "就诊提醒").findViewById(R.id.indicator_view);
        // A red dot marks the kind as unread before it is opened.
        assertEquals(main.getResources().getColor(R.color.red), dotColor(unreadDot));

        row(business, "就诊提醒").performClick();
        Intent intent = started();
        assertEquals("appoint", ((MsgVo) intent.getParcelableExtra("msgVo")).kinds);
        // Robolectric only records the started intent, so the detail screen is opened from it by
        // hand.
        Activity detail = AppWalk.open(intent);
        MainLooper.await(() -> detail.findViewById(R.id.recyclerview) != null
                && texts(detail.findViewById(R.id.recyclerview)).contains("您已成功预约消化内科赵强医师的号源，请按时就诊。"));
        RecyclerView messages = detail.findViewById(R.id.recyclerview);
        assertTrue(texts(messages).contains("您预约的消化内科门诊将于明天下午开始，请携带就诊卡。"));

        // Laying the list out again rebinds its rows, so the dot shows the read state after the
        // detail screen loaded.
        texts(business);
        assertEquals(main.getResources().getColor(R.color.text_hint), dotColor(row(business, "就诊提醒").findViewById(R.id.indicator_view)));
        // Every message of kind "appoint" on the server must now be flagged read; messages of
        // other kinds are not checked.
        for (JsonElement msg : HospitalServer.array(server.state(), "messages")) {
            if ("appoint".equals(msg.getAsJsonObject().get("kinds").getAsString())) {
                assertTrue(msg.getAsJsonObject().get("read").getAsBoolean());
            }
        }
    }

    @Test
    public void myHeaderShowsTheUserAndACroppedPictureBecomesItsAvatar() throws Exception {
        logIn(0);
        FragmentActivity main = (FragmentActivity) route("/app/MainTabActivity");
        AppWalk.clickText(main.findViewById(R.id.tabLayout), main.getString(R.string.app_my));
        assertTrue(AppWalk.texts(main.findViewById(R.id.top_layout)).contains("张三"));
        ImageView badge = main.findViewById(R.id.certificate_iv);
        // getCreatedFromResId identifies which drawable resource the badge shows.
        assertEquals(R.drawable.app_certificated, shadowOf(badge.getDrawable()).getCreatedFromResId());

        MyFragment my = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The loop keeps the last MyFragment it finds. my stays null if none is attached.
            my = f instanceof MyFragment ? (MyFragment) f : my;
        }
        File photo = File.createTempFile("photo", ".jpg");
        // cropImage starts the crop activity for a result, and the test takes that intent below.
        my.cropImage(Uri.fromFile(photo));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        byte[] cropped = {1, 2, 3, 4};
        // The test stands in for the crop app. It writes the bytes to the EXTRA_OUTPUT path,
        // creating the parent directory first, then sends back RESULT_OK.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), cropped);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());

        MainLooper.await(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The uploaded URL is stored on the first account. It must match the stored login user,
        // and the server's file at that URL must hold exactly the cropped bytes.
        String url = HospitalServer.array(server.state(), "accounts").get(0).getAsJsonObject().get("header").getAsString();
        assertEquals(url, UserPrefs.getLoginUser().header);
        assertTrue(Arrays.equals(cropped, server.file(url)));
    }

    @Test
    public void theRemindSwitchIsSavedOnTheServerAndRolledBackWhenItFails() throws Exception {
        logIn(0);
        Activity setting = route("/app/SettingActivity");
        ImageView remind = setting.findViewById(R.id.remind_iv);
        // The switch starts in the on state.
        assertEquals(R.drawable.app_btn_on, shadowOf(remind.getDrawable()).getCreatedFromResId());

        remind.performClick();
        MainLooper.await(() -> HospitalServer.obj(server.state(), "appNotices").has("1"));
        // The first click turns reminds off, and the server stores remind 0 under appNotices key
        // "1".
        assertEquals(0, HospitalServer.obj(server.state(), "appNotices").getAsJsonObject("1").get("remind").getAsInt());
        MainLooper.await(() -> !UserPrefs.isRemindMsg());
        assertEquals(R.drawable.app_btn_off, shadowOf(remind.getDrawable()).getCreatedFromResId());
        // A fresh instance of the screen must also show off, so the state outlives the screen that
        // changed it.
        ImageView reopened = AppWalk.open(new Intent(setting, setting.getClass())).findViewById(R.id.remind_iv);
        assertEquals(R.drawable.app_btn_off, shadowOf(reopened.getDrawable()).getCreatedFromResId());

        JsonObject account = HospitalServer.array(server.state(), "accounts").get(0).getAsJsonObject();
        // With its token removed, the account's next save is refused, so the click that would turn
        // reminds on has to be undone.
        account.remove("token");
        remind.performClick();
        // the refused save rolls the setting back when its answer comes, then closes the loading dialog
        MainLooper.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(R.id.loading_tv) != null));
        // After the refusal, both the stored flag and the icon are still off.
        assertFalse(UserPrefs.isRemindMsg());
        assertEquals(R.drawable.app_btn_off, shadowOf(remind.getDrawable()).getCreatedFromResId());

        // The token is put back to the value logIn(0) stored, so the app's requests match the
        // account again and the next click succeeds.
        account.addProperty("token", "shell-token-0");
        remind.performClick();
        // Success is checked on both sides: remind 1 on the server, then the stored flag once the
        // answer arrives.
        MainLooper.await(() -> HospitalServer.obj(server.state(), "appNotices").getAsJsonObject("1").get("remind").getAsInt() == 1);
        MainLooper.await(UserPrefs::isRemindMsg);
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndOpensLogin() throws Exception {
        logIn(0);
        Activity setting = route("/app/SettingActivity");
        setting.findViewById(R.id.exit_tv).performClick();
        // Logout goes through a confirm dialog, and its confirm button is clicked by its label.
        AppWalk.clickInDialog(setting.getString(R.string.base_confirm));
        MainLooper.await(setting::isFinishing);
        assertFalse(UserPrefs.isLoggedIn());
        // Logging out removes the token from the server account, as well as clearing the logged-in
        // flag on the phone.
        assertFalse(HospitalServer.array(server.state(), "accounts").get(0).getAsJsonObject().has("token"));
        assertEquals("com.dallavan.account.activity.LoginActivity", started().getComponent().getClassName());
    }

    @Test
    public void aMedicineRemindIsAddedKeptOnThePhoneAndDeleted() throws Exception {
        logIn(0);
        Activity tools = route("/healthtool/HealthToolHomeActivity");
        tools.findViewById(R.id.add_tv).performClick();
        ListView counts = AppWalk.findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // Choosing position 1 in the count list opens a time dialog with two rows: ll_time2 is
        // visible and ll_time3 is gone.
        shadowOf(counts).performItemClick(1);
        AppWalk.idle();
        Dialog times = ShadowDialog.getLatestDialog();
        View rows = times.getWindow().getDecorView();
        assertEquals(View.VISIBLE, rows.findViewById(R.id.ll_time2).getVisibility());
        assertEquals(View.GONE, rows.findViewById(R.id.ll_time3).getVisibility());
        rows.findViewById(R.id.positiveButton).performClick();
        AppWalk.idle();
        // Both time rows keep their default of 08:00, so the saved remind lists that time twice.
        assertTrue(AppWalk.texts(tools.findViewById(R.id.remind_layout)).containsAll(Arrays.asList("每日2次", "08:00,08:00")));

        // A new instance of the screen still lists the remind, so it is kept on the phone and not
        // only in the first screen's memory.
        Activity again = AppWalk.open(new Intent(tools, tools.getClass()));
        View list = again.findViewById(R.id.remind_layout);
        assertTrue(AppWalk.texts(list).contains("每日2次"));
        // Deleting the only row empties the list and shows the empty view.
        list.findViewById(R.id.delete_tv).performClick();
        assertFalse(AppWalk.texts(list).contains("每日2次"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.empty_tv).getVisibility());
    }

    // ---- helpers

    /** The account at this index of the server's accounts is logged in. */
    private void logIn(int index) {
        JsonObject account = HospitalServer.array(server.state(), "accounts").get(index).getAsJsonObject();
        // The server account and UserPrefs get the same token and sn, so the app's calls match
        // this account. Index 0 gives "shell-token-0".
        account.addProperty("token", "shell-token-" + index);
        account.addProperty("sn", "shell-sn");
        // The login user is built from the server's account JSON, so the name, header and id
        // fields the screens show come from the server's data.
        UserPrefs.saveLoginUser(new Gson().fromJson(account, LoginUserVo.class));
        UserPrefs.saveToken("shell-token-" + index);
        UserPrefs.saveSn("shell-sn");
        UserPrefs.setLoggedIn(true);
    }

    private static Activity route(String path) throws Exception {
        // navigation() without a context starts the activity; AppWalk.next then returns it.
        ARouter.getInstance().build(path).navigation();
        return AppWalk.next();
    }

    /** The next activity that the app starts (ARouter starts it after its interceptors, on another thread). */
    private static Intent started() {
        Intent[] intent = new Intent[1];
        // A one-element array carries the result out of the lambda. getNextStartedActivity takes
        // each intent off the queue, so successive calls return successive starts.
        MainLooper.await(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** The home menu's grid of this page. */
    private static GridView menu(Activity main, int page) {
        layout(main);
        // The grids are collected in view-tree order, and the page index selects one of them.
        List<GridView> grids = AppWalk.all(main.findViewById(R.id.soreButton), GridView.class);
        return grids.get(page);
    }

    private static void layout(Activity activity) {
        layout(activity.getWindow().getDecorView());
    }

    private static void layout(View decor) {
        // An exact 1080x1920 measure and layout gives the lists a size. Without it, a RecyclerView
        // creates no child rows to read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        AppWalk.idle();
    }

    private static List<String> texts(RecyclerView list) {
        layout(list.getRootView());
        List<String> texts = new ArrayList<>();
        // Only the rows the list has attached are read, so rows beyond the 1920-pixel window are
        // not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(AppWalk.texts(list.getChildAt(i)));
        }
        return texts;
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppWalk.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the texts that are on screen, to show which rows were there.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    private static int dotColor(View dot) {
        // The dot's background has to be a GradientDrawable; its default color is the one
        // compared.
        return ((GradientDrawable) dot.getBackground()).getColor().getDefaultColor();
    }
}
