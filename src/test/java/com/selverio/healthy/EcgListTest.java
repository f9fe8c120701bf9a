/*
 * Drives the ECG list end to end. It resets the server, keeps an image file there and adds a
 * record whose value is that file's URL, then opens the list through openGasstationIndex with type
 * 3. It waits for two rows: the new record and a record the reset server state already holds.
 * Tapping the new row must open the image viewer with the same URL, and the viewer must load a
 * bitmap.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.healthy.view.base.ImageActivity;
import com.selverio.healthy.view.index.detect.XDTListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcgListTest {

    /** openGasstationIndex(3) lists the card's ECG records by their time; a record opens its picture. */
    @Test
    public void ecgRecordsAreListedAndOpenTheirPicture() throws Exception {
        HospitalServer.shared().reset();
        String url = HospitalServer.shared().keepFile("ecg-931.png", ImageAndKnowledgeTest.PNG);
        // The "100" replaces the "00" that addReading writes for device_sn.
        HealthGridTest.addReading("xdt", "2026-12-15 09:00:00", "I05", "心电", url).addProperty("device_sn", "100");
        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 3, null);
        Activity ecg = AppWalk.next();
        assertTrue(ecg instanceof XDTListActivity);
        MainLooper.await(() -> ((XDTListActivity) ecg).refreshEnabled); // its own refresh waits for the item types
        AppWalk.idleFor(600);
        MainLooper.await(() -> AppWalk.texts(ecg.getWindow().getDecorView()).contains("测量时间：2026-12-13 10:00:00"));
        MainLooper.await(() -> AppWalk.texts(ecg.getWindow().getDecorView()).contains("测量时间：2026-12-15 09:00:00"));
        // The row is found by its displayed time text, so that text must be unique on the screen.
        ImageAndKnowledgeTest.clickRow(ecg, "测量时间：2026-12-15 09:00:00");
        Activity viewer = AppWalk.next();
        assertTrue(viewer instanceof ImageActivity);
        ImageView image = viewer.findViewById(R.id.imageview);
        // The viewer keeps the URL as the view's tag, so equality shows the row passed its own
        // record's value through.
        assertEquals(url, image.getTag());
        MainLooper.await(() -> image.getDrawable() instanceof BitmapDrawable);
    }
}
