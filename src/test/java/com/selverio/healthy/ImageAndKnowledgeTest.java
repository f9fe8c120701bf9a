/*
 * Covers two screens reached from others. The first is the knowledge web page that a detail
 * screen's ask button opens. The second is the image viewer that a picture record opens from the
 * recent list, reached with type -2. The class also holds the image bytes and the row-clicking
 * helper that EcgListTest reuses.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.android.common.view.TouchImageView;
import com.selverio.healthy.view.base.ImageActivity;
import com.selverio.healthy.view.index.detect.description.H5Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ImageAndKnowledgeTest {

    @Before
    public void server() {
        HospitalServer.shared().reset();
    }

    /** The detail screen's ask button opens the type's knowledge page, on the server that "hospital.server" names. */
    @Test
    public void askOpensTheKnowledgePage() throws Exception {
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 0, null);
        Activity detail = AppWalk.next();
        detail.findViewById(R.id.chart_ask).performClick();
        Activity page = AppWalk.next();
        assertTrue(page instanceof H5Activity);
        WebView web = page.findViewById(R.id.webview);
        // The expected URL is the server's base URL plus the knowledge path. classifySn is xy
        // because type 0 opened the blood-pressure screen.
        assertEquals(HospitalServer.shared().url() + "/h5/mdc/common/knowledge?navHide=1&classifySn=xy",
                shadowOf(web).getLastLoadedUrl());
    }

    /** A recent record that holds a picture opens the image viewer, which shows the picture from the server. */
    @Test
    public void pictureRecordOpensTheViewer() throws Exception {
        String url = HospitalServer.shared().keepFile("ecg-930.png", PNG);
        // Today's date keeps the record inside the recent list. Locale.CHINA fixes how the digits
        // are formatted.
        String now = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " 08:05:00";
        HealthGridTest.addReading("xdt", now, "I05", "心电", url).addProperty("device_sn", "100");

        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), -2, null);
        Activity recent = AppWalk.next();
        AppWalk.idleFor(600);
        // A record holding a picture is shown as "[图片]" in the list rather than by its value.
        MainLooper.await(() -> AppWalk.texts(recent.getWindow().getDecorView()).contains("[图片]"));
        clickRow(recent, "[图片]");

        Activity viewer = AppWalk.next();
        assertTrue(viewer instanceof ImageActivity);
        // "1/1" is the page indicator for a single picture.
        assertTrue(AppWalk.texts(viewer.getWindow().getDecorView()).contains("1/1"));
        TouchImageView image = AppWalk.all(viewer.findViewById(R.id.viewPager), TouchImageView.class).get(0);
        MainLooper.await(() -> image.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Decoded once when the class loads; keepFile serves these bytes under the file name it is
     * given.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /** Clicks the list row that shows text. */
    static void clickRow(Activity screen, String text) {
        View row = null;
        // If several views show the text, the last one found is used. If none does, row stays null
        // and the loop below throws.
        for (TextView v : AppWalk.all(screen.getWindow().getDecorView(), TextView.class)) {
            if (text.contentEquals(v.getText())) {
                row = v;
            }
        }
        // Walks up from the text view to the nearest ancestor with a click listener. If no
        // ancestor has one, getParent eventually returns a non-View and the cast fails.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
    }
}
