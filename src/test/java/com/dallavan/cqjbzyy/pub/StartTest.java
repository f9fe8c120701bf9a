/*
 * Checks the launch path under Robolectric. On the first run the guide shows, its start button
 * leads to loading, and loading's open button leads to the tab screen with the home, message and
 * my tabs. Once the first-run flag is cleared, the launched guide finishes itself and loading is
 * started next.
 */
package com.dallavan.cqjbzyy.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dallavan.baselib.UserPrefs;
import com.dallavan.cqjbzyy.pub.activity.LoadingActivity;
import com.dallavan.cqjbzyy.pub.activity.MainTabActivity;
import com.dallavan.guide.GuideActivity;
import com.dallavan.host.AppWalk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromGuideThroughLoadingToTheTabs() throws Exception {
        Activity guide = AppWalk.launch();
        assertTrue(guide instanceof GuideActivity);

        Activity loading = AppWalk.passGuide(guide, guide.getString(R.string.guide_start));
        assertTrue(loading instanceof LoadingActivity);

        Activity main = AppWalk.passLoading(loading, loading.getString(R.string.base_open));
        assertTrue(main instanceof MainTabActivity);
        assertTrue(AppWalk.texts(main.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                main.getString(R.string.app_home), main.getString(R.string.app_msg), main.getString(R.string.app_my))));
    }

    @Test
    public void laterRunsSkipTheGuide() throws Exception {
        // The flag is cleared before launch, so the guide already sees it when it starts.
        UserPrefs.setFirstRun(false);
        Activity guide = AppWalk.launch();
        assertTrue(guide.isFinishing());
        // AppWalk.next returns the activity the finishing guide started.
        assertEquals(LoadingActivity.class, AppWalk.next().getClass());
    }
}
