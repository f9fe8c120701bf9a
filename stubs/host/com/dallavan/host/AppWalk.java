package com.dallavan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Host part (Robolectric): walks the app from its launcher as a person would, for the start command and the start test.
 * Each screen it reaches is printed.
 */
public final class AppWalk {

    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    /** The controllers of the opened screens, to close them as a person leaving them would. */
    private static final Map<Activity, ActivityController<? extends Activity>> OPENED = new WeakHashMap<>();

    private AppWalk() {
    }

    /** Opens the launcher activity, as the home screen does. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, info.activityInfo.name);
        return open(main);
    }

    /** Builds and shows the activity that an intent names, and prints it. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        Activity activity = controller.get();
        OPENED.put(activity, controller);
        idle();
        print(activity);
        return activity;
    }

    /** Leaves an opened screen: paused, stopped and destroyed, so that what it started ends with it. */
    public static void close(Activity activity) {
        OPENED.remove(activity).pause().stop().destroy();
        idle();
    }

    /** Waits for the next activity that the app starts (ARouter may start it from another thread) and opens it. */
    public static Activity next() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // the system's permission screen has no component of the app's: it is answered in passLoading
        MainLooper.idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null, MainLooper.TIMEOUT_MS);
        if (started[0] == null || started[0].getComponent() == null) {
            throw new AssertionError("no activity was started");
        }
        return open(started[0]);
    }

    /** Waits for the newest showing dialog that shows this label (not the loading dialog over it) and returns it. */
    public static Dialog dialogWith(String label) {
        Dialog[] found = new Dialog[1];
        MainLooper.idleUntil(() -> (found[0] = shownDialogWith(label)) != null, MainLooper.TIMEOUT_MS);
        if (found[0] == null) {
            Dialog latest = ShadowDialog.getLatestDialog();
            throw new AssertionError("no dialog shows \"" + label + "\""
                    + (latest == null ? "" : "; latest: " + texts(latest.getWindow().getDecorView())));
        }
        return found[0];
    }

    /** Waits for the dialog that shows this label and taps the label. */
    public static void clickInDialog(String label) {
        clickText(dialogWith(label).getWindow().getDecorView(), label);
    }

    private static Dialog shownDialogWith(String label) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(label)) {
                return d;
            }
        }
        return null;
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (animations, delays). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The guide: swipes to the last page and taps its button. */
    public static Activity passGuide(Activity guide, String startLabel) throws Exception {
        ViewPager pager = findFirst(guide.getWindow().getDecorView(), ViewPager.class);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        idle();
        clickText(pager, startLabel);
        return next();
    }

    /** The loading screen: waits out its splash, opens the permission dialog and grants what it asks for. */
    public static Activity passLoading(Activity loading, String openLabel) throws Exception {
        idleFor(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog: " + texts(dialog.getWindow().getDecorView()));
            clickText(dialog.getWindow().getDecorView(), openLabel);
        }
        // each request opens the system's permission screen for a result: grant there and hand the answer back
        ShadowActivity shadow = shadowOf(loading);
        ShadowActivity.IntentForResult ask;
        while ((ask = shadow.getNextStartedActivityForResult()) != null && ask.intent.getComponent() == null) {
            String[] names = ask.intent.getStringArrayExtra(PERMISSION_NAMES);
            System.out.println("  grants: " + String.join(", ", names));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            int[] results = new int[names.length];
            java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            shadow.receiveResult(ask.intent, Activity.RESULT_OK,
                    new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
            idle();
        }
        return next();
    }

    /** Taps the first shown view whose text is the label. */
    public static void clickText(View root, String label) {
        for (TextView v : all(root, TextView.class)) {
            if (v.isShown() && label.contentEquals(v.getText())) {
                v.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no \"" + label + "\" in " + texts(root));
    }

    public static void print(Activity activity) {
        System.out.println("screen: " + activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView()));
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        for (TextView v : all(root, TextView.class)) {
            if (v.isShown() && v.getText().length() > 0) {
                out.add(v.getText().toString());
            }
        }
        return out;
    }

    public static <T extends View> T findFirst(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), type, out);
            }
        }
    }
}
