/*
 * Robolectric test of the outpatient paid-visit screens: after login the visit list opens and its
 * first visit is tapped. Its detail lists items grouped by charge class, with the first group
 * expanded and the second collapsed until its header is tapped.
 */
package com.dallavan.mzfy;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static com.dallavan.pay.PaySession.shows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.dallavan.host.AppWalk;
import com.dallavan.pay.PaySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MzfyTest {

    @Test
    public void aPaidVisitOpensItsGroupsFirstOneOpen() throws Exception {
        PaySession.login();
        Activity home = PaySession.open("/mzfy/MzfyHomeActivity");
        RecyclerView visits = PaySession.awaitList(root(home));
        assertTrue(shows(root(home), "65.00"));
        visits.getChildAt(0).performClick();

        Activity detail = AppWalk.next();
        awaitText(root(detail), "阿莫西林胶囊");
        assertFalse(shows(root(detail), "静脉输液"));
        RecyclerView groups = detail.findViewById(R.id.recyclerview);
        // rows: 西药费, its one item, 治疗费
        groups.getChildAt(2).findViewById(R.id.group_layout).performClick();
        awaitText(root(detail), "静脉输液");
    }
}
