/*
 * Checks switching members on the blood-pressure detail screen. The test writes a record for a
 * second card straight into the server state and registers that member with setMemberList. It then
 * opens the screen for the default user and waits for that user's reading. Choosing the first
 * popup entry must show the second card's reading and name, and must make it the cached user.
 */
package com.selverio.healthy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aijk.jkjc.R;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.JsonParser;
import com.selverio.android.common.util.AppCache;
import com.selverio.healthy.bean.UpdateBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MemberSelectorTest {

    /** With the host's member list set, the detail screen's selector switches to another member and shows that member's reading. */
    @Test
    public void pickingAMemberShowsTheirReading() throws Exception {
        HospitalServer.shared().reset();
        // The record is written by hand because addReading always uses the default card_no; this
        // one belongs to the second card.
        HospitalServer.shared().state().getAsJsonObject("health").getAsJsonArray("records").add(JsonParser.parseString(
                "{\"id\": \"940\", \"card_no\": \"6200010002\", \"card_type\": \"2\", \"classify_sn\": \"xy\","
                + " \"measure_date\": \"2026-12-10 09:00:00\", \"device_sn\": \"00\", \"items\": ["
                + "{\"itemSn\": \"I01\", \"itemTitle\": \"收缩压\", \"measureValue\": \"118\"},"
                + "{\"itemSn\": \"I02\", \"itemTitle\": \"舒张压\", \"measureValue\": \"76\"}]}"));
        // user() returns a new bean, so changing it does not alter the user passed to
        // openGasstationIndex below.
        UpdateBean other = HealthGridTest.user();
        other.name = "李四";
        other.cardNo = "6200010002";
        other.dataId = "D2";
        ArrayList<UpdateBean> members = new ArrayList<>();
        members.add(other);
        AijkApi2.setMemberList(members);

        AijkApi2.openGasstationIndex(HealthGridTest.host(), HealthGridTest.user(), 0, null);
        Activity detail = AppWalk.next();
        TextView count = detail.findViewById(R.id.chart_count);
        MainLooper.await(() -> "150/85".contentEquals(count.getText()));
        TextView selector = detail.findViewById(R.id.chart_menbers);
        assertEquals("张三", selector.getText().toString());

        selector.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.pop_members);
        assertEquals(2, list.getAdapter().getCount()); // the host's member and the one shown
        // Position 0 is the member handed to setMemberList.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        MainLooper.await(() -> "118/76".contentEquals(count.getText()));
        assertEquals("李四", selector.getText().toString());
        // The choice also replaces the cached user, so other screens that read the cache then use
        // the second card.
        assertEquals("6200010002", AppCache.getInstance().getUpdateBean().cardNo);
    }
}
