/*
 * Checks the app update path against a reset shared HospitalServer. Opening the main tab screen
 * brings up an update dialog, and accepting it downloads the server's apk. The apk is then handed
 * to the installer through an ACTION_VIEW intent, and the process is ended afterwards. Two polling
 * helpers idle the app every 20 ms until a dialog or a started activity appears, or until
 * MainLooper.TIMEOUT_MS has passed.
 */
package com.dallavan.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.BaseConfig;
import com.dallavan.baselib.R;
import com.dallavan.baselib.view.MessageDialog;
import com.dallavan.host.AppWalk;
import com.dallavan.host.server.HospitalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void newerVersionOnTheServerIsDownloadedAndHandedToTheInstaller() throws Exception {
        HospitalServer server = HospitalServer.shared();
        server.reset();
        File apk = new File(BaseConfig.getDownloadPath() + "2.apk");
        // Deletes any file left by an earlier run, so the byte comparison below can pass only on a
        // freshly downloaded apk.
        apk.delete();

        ARouter.getInstance().build("/app/MainTabActivity").navigation();
        AppWalk.next();
        Dialog dialog = awaitUpdateDialog();
        dialog.findViewById(R.id.positive_tv).performClick();

        Intent install = awaitStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The server keeps the apk as Base64 in its update state; decoding it gives the exact
        // bytes the downloaded file must equal.
        byte[] served = Base64.getDecoder().decode(server.state().getAsJsonObject("update").get("apk").getAsString());
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        // the installer hands over on the download thread, then ends the process there
        assertTrue(com.dallavan.host.MainLooper.idleUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()),
                com.dallavan.host.MainLooper.TIMEOUT_MS));
    }

    /**
     * Polls for a MessageDialog that is showing, because the update check finishes asynchronously.
     * A dialog of another type, or one already dismissed, is passed over until the deadline.
     */
    private static Dialog awaitUpdateDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + com.dallavan.host.MainLooper.TIMEOUT_MS;
        while (System.currentTimeMillis() < end) {
            AppWalk.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof MessageDialog && dialog.isShowing()) {
                return dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no update dialog");
    }

    private static Intent awaitStartedActivity() throws InterruptedException {
        long end = System.currentTimeMillis() + com.dallavan.host.MainLooper.TIMEOUT_MS;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so the loop keeps the first
        // non-null one and stops there. Past the deadline intent stays null and the assertion
        // below fails.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            AppWalk.idle();
            Thread.sleep(20);
        }
        assertNotNull("the apk was not handed to the installer", intent);
        return intent;
    }
}
