/*
 * Opens the record list with type 2 directly and checks that it loads the card's records from the
 * server. The test adds no records, so the value it looks for comes from the server's state after
 * reset.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.view.index.detect.BloodListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordListTest {

    @Before
    public void user() {
        HospitalServer.shared().reset();
        // The list is opened without the grid, so the member it pages records for must be cached
        // here first.
        AppCache.getInstance().setUpdateBean(HealthGridTest.user());
    }

    /** The temperature list (the detail screen's menu opens it with key1 = 2) pages the card's records from the server. */
    @Test
    public void temperatureListShowsTheCardsRecords() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BloodListActivity.class).putExtra("key1", 2);
        Activity list = AppWalk.open(intent);
        ListView rows = AppWalk.findFirst(list.getWindow().getDecorView(), ListView.class);
        // A count above 1 is awaited because the footer alone already gives the adapter one row.
        MainLooper.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        AppWalk.print(list);
        assertEquals(2, rows.getAdapter().getCount()); // the record and the "more" footer
        // All window texts are joined into one string, so the value may sit anywhere on the
        // screen.
        assertTrue(AppWalk.texts(list.getWindow().getDecorView()).toString().contains("37.6"));
    }
}
