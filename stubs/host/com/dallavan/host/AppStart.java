package com.dallavan.host;

import android.app.Activity;
import android.widget.EditText;

import com.dallavan.cqjbzyy.pub.R;
import com.dallavan.host.server.HospitalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Host part: the README's start command. Starts the stand-in hospital server, points the app at it and boots the app
 * under Robolectric from its launcher as a person would, printing each screen that it reaches, and logs in with a
 * seeded account from the My tab.
 * Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in hospital server: " + HospitalServer.shared().url());
        Activity guide = AppWalk.launch();
        Activity loading = AppWalk.passGuide(guide, guide.getString(R.string.guide_start));
        Activity main = AppWalk.passLoading(loading, loading.getString(R.string.base_open));

        // My tab, then login with a seeded account (13800000001 / 123456 in stubs/data/hospital.json)
        AppWalk.clickText(main.getWindow().getDecorView(), main.getString(R.string.app_my));
        main.findViewById(R.id.login_tv).performClick();
        Activity login = AppWalk.next();
        ((EditText) login.findViewById(R.id.mobile_edt)).setText("13800000001");
        ((EditText) login.findViewById(R.id.pwd_edt)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        MainLooper.await(login::isFinishing);
        AppWalk.print(main);
    }
}
