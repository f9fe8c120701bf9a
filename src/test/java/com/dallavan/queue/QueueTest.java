/*
 * Robolectric test of the queue screen. It resets the shared server, stores its first account as
 * the logged-in user and opens the queue route. It expects one queue entry showing the department,
 * two numbers and the count still to wait. The close button must then hide the tips panel.
 */
package com.dallavan.queue;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.baselib.UserPrefs;
import com.dallavan.baselib.model.LoginUserVo;
import com.dallavan.host.AppWalk;
import com.dallavan.host.MainLooper;
import com.dallavan.host.server.HospitalServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    @Test
    public void theQueueShowsThePatientsPlaceByTheIdNumber() throws Exception {
        HospitalServer server = HospitalServer.shared();
        server.reset();
        // The first seeded account becomes the user; only a token is added and stored, not the sn
        // the pay tests also set.
        JsonObject account = HospitalServer.array(server.state(), "accounts").get(0).getAsJsonObject();
        account.addProperty("token", "queue-token");
        UserPrefs.saveLoginUser(new Gson().fromJson(account, LoginUserVo.class));
        UserPrefs.saveToken("queue-token");
        UserPrefs.setLoggedIn(true);

        ARouter.getInstance().build("/queue/QueueHomeActivity").navigation();
        Activity queue = AppWalk.next();
        MainLooper.await(() -> {
            View root = queue.getWindow().getDecorView();
            // The decor view is measured and laid out at 1080×1920 on each poll, since a
            // RecyclerView creates its child rows during layout.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            RecyclerView shown = queue.findViewById(R.id.recyclerview);
            return shown != null && shown.getChildCount() == 1;
        });
        RecyclerView list = queue.findViewById(R.id.recyclerview);
        // containsAll compares whole texts, so the row must show exactly the department, 12, 8,
        // and the wait label with 3 appended.
        assertTrue(AppWalk.texts(list.getChildAt(0)).containsAll(Arrays.asList(
                "消化内科", "12", "8", queue.getString(R.string.queue_need_to_wait_num) + "3")));
        queue.findViewById(R.id.close_iv).performClick();
        // Closing hides the tips panel entirely (GONE, not INVISIBLE).
        assertTrue(queue.findViewById(R.id.tips_layout).getVisibility() == View.GONE);
    }
}
