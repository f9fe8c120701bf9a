/*
 * Checks that the doctor-patient web page uploads a cropped picture and passes its URL to the
 * page's JavaScript. The test logs in the first server account, opens the page through ARouter,
 * and plays the crop app by writing bytes to the output path. It then reads the uploaded URL back
 * out of the last javascript: URL the WebView loaded.
 */
package com.dallavan.docpatientcommunicationforp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.docpatientcommunicationforp.activity.DocPatientCommunicationForPHomeWebActivity;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DocPatientTest {

    @Test
    public void aCroppedPictureIsUploadedAndHandedToThePage() throws Exception {
        HospitalServer server = HospitalServer.shared();
        server.reset();
        JsonObject account = HospitalServer.array(server.state(), "accounts").get(0).getAsJsonObject();
        // Only the user and the logged-in flag are stored; no token is saved for this test.
        UserPrefs.saveLoginUser(new Gson().fromJson(account, LoginUserVo.class));
        UserPrefs.setLoggedIn(true);
        ARouter.getInstance().build("/docpatientcommunicationforp/DocPatientCommunicationForPHomeWebActivity")
                .withString("title", "医患沟通").withString("url", "about:blank").navigation();
        DocPatientCommunicationForPHomeWebActivity page = (DocPatientCommunicationForPHomeWebActivity) AppWalk.next();

        page.cropImage(Uri.fromFile(File.createTempFile("photo", ".jpg")));
        Intent crop = shadowOf(page).getNextStartedActivityForResult().intent;
        // The crop output file is written by hand, creating its directory first, and RESULT_OK is
        // sent back as if the crop had finished.
        File out = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), new byte[]{5, 6, 7});
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, new Intent());

        WebView web = page.findViewById(R.id.webView);
        // The upload finishes asynchronously, so the test polls for the acceptUrl call.
        // String.valueOf turns a null URL into "null" so startsWith can be used.
        MainLooper.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:acceptUrl("));
        String loaded = shadowOf(web).getLastLoadedUrl();
        String url = loaded.substring("javascript:acceptUrl(\"".length(), loaded.length() - 2).replace("\\/", "/");
        assertArrayEquals(new byte[]{5, 6, 7}, server.file(url));
        assertTrue(url.startsWith(server.url()));
    }
}
