package com.dallavan.pay;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.AccountApi;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

/** Test helper of the pay and records tests: the stand-in server, a logged-in 张三, routes, waiting. */
public final class PaySession {

    private PaySession() {
    }

    /** The server back at its seed, and 张三 (13800000001) logged in as after a login. */
    public static HospitalServer login() {
        HospitalServer server = HospitalServer.shared();
        server.reset();
        JsonObject account = AccountApi.find(server.state(), "13800000001");
        account.addProperty("token", "pay-token");
        account.addProperty("sn", "pay-sn");
        UserPrefs.saveLoginUser(new Gson().fromJson(account, LoginUserVo.class));
        UserPrefs.saveToken("pay-token");
        UserPrefs.saveSn("pay-sn");
        UserPrefs.setLoggedIn(true);
        UserPrefs.setFirstRun(false);
        return server;
    }

    /** Navigates as the app does and opens the screen that the route starts. */
    public static Activity open(Postcard postcard) throws Exception {
        postcard.navigation();
        return AppWalk.next();
    }

    public static Activity open(String route) throws Exception {
        return open(ARouter.getInstance().build(route));
    }

    public static void await(BooleanSupplier done) {
        MainLooper.await(done);
    }

    /** The texts shown under a view, waiting until one of them contains the text. */
    public static void awaitText(View root, String text) {
        MainLooper.idleUntil(() -> shows(root, text), MainLooper.TIMEOUT_MS);
        if (!shows(root, text)) {
            throw new AssertionError("no \"" + text + "\" in " + AppWalk.texts(root));
        }
    }

    public static boolean shows(View root, String text) {
        for (String shown : AppWalk.texts(root)) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the clickable row (or view) that shows this text, as a finger on that text would. */
    public static void clickRowOf(View root, String text) {
        for (android.widget.TextView v : AppWalk.all(root, android.widget.TextView.class)) {
            if (v.isShown() && text.contentEquals(v.getText())) {
                View target = v;
                while (!target.isClickable() && target.getParent() instanceof View) {
                    target = (View) target.getParent();
                }
                target.performClick();
                AppWalk.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + AppWalk.texts(root));
    }

    /** The list under root once it shows rows (a list in its loading or empty state is out of the view tree). */
    public static android.support.v7.widget.RecyclerView awaitList(View root) {
        await(() -> {
            android.support.v7.widget.RecyclerView list = root.findViewById(R.id.recyclerview);
            return list != null && list.getChildCount() > 0;
        });
        return root.findViewById(R.id.recyclerview);
    }

    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view of the activity's first fragment of this type (the pages are built once the family list has come). */
    public static View fragmentView(Activity activity, Class<? extends Fragment> type) {
        View[] found = new View[1];
        MainLooper.idleUntil(() -> {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(fragment) && (found[0] = fragment.getView()) != null) {
                    return true;
                }
            }
            return false;
        }, MainLooper.TIMEOUT_MS);
        if (found[0] == null) {
            throw new AssertionError("no " + type.getSimpleName());
        }
        return found[0];
    }
}
