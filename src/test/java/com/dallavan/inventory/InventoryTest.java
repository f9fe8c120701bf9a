/*
 * Robolectric tests of the inpatient bill screens, run against the shared test server after it is
 * reset and 张三 is logged in. One test walks the current stay's daily bill with the back and
 * forward arrows. The screen opens on today, but stepping forward again stops at yesterday. The
 * others open a past stay from the history list, expand one of its days to see the items, and
 * check that the stay's total is shown as a price.
 */
package com.dallavan.inventory;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static com.dallavan.pay.PaySession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dallavan.host.AppWalk;
import com.dallavan.pay.PaySession;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * Home screen opened before each test and used by every test as its starting point.
     */
    private Activity home;

    @Before
    public void openInpatientBills() throws Exception {
        PaySession.login();
        home = PaySession.open("/inventory/InventoryHomeActivity");
        // Waiting for the patient's name ensures the home data has loaded before any row is
        // tapped.
        awaitText(root(home), "张三");
    }

    @Test
    public void thisStaysBillStepsDayByDayAndStopsBeforeToday() throws Exception {
        home.findViewById(R.id.this_record_layout).performClick();
        Activity zyfy = AppWalk.next();
        TextView date = zyfy.findViewById(R.id.date_tv);
        // Waiting for 0001234, the stay the history list leaves out, shows the current stay's bill
        // has loaded.
        awaitText(root(zyfy), "0001234");
        assertEquals(LocalDate.now().toString(), date.getText().toString());

        // Two taps back land on the day before yesterday, whose items include a 普通病房床位 charge.
        zyfy.findViewById(R.id.before_iv).performClick();
        zyfy.findViewById(R.id.before_iv).performClick();
        awaitText(root(zyfy), "普通病房床位");
        assertEquals(LocalDate.now().minusDays(2).toString(), date.getText().toString());
        // the day's items come grouped by charge class, the first group open
        RecyclerView rows = zyfy.findViewById(R.id.recyclerview);
        // Three group headers plus one item row, since only the first group's items are expanded.
        assertEquals(3 + 1, rows.getAdapter().getItemCount());
        assertTrue(shows(root(zyfy), "122.00"));
        assertTrue(shows(root(zyfy), "西药费"));
        // A drug from a collapsed group is not among the shown texts.
        assertFalse(shows(root(zyfy), "注射用泮托拉唑钠"));

        zyfy.findViewById(R.id.after_iv).performClick();
        awaitText(root(zyfy), "55.00");
        // From yesterday a further tap forward leaves the date on yesterday rather than moving to
        // today.
        zyfy.findViewById(R.id.after_iv).performClick();
        AppWalk.idle();
        assertEquals(LocalDate.now().minusDays(1).toString(), date.getText().toString());
    }

    @Test
    public void aPastStaysDayOpensItsItems() throws Exception {
        home.findViewById(R.id.history_record_layout).performClick();
        Activity records = AppWalk.next();
        RecyclerView stays = PaySession.awaitList(root(records));
        // The history lists past stays: 0000988 appears and the current 0001234 does not.
        assertTrue(shows(root(records), "0000988"));
        assertFalse(shows(root(records), "0001234"));
        stays.getChildAt(0).performClick();

        Activity stay = AppWalk.next();
        RecyclerView days = PaySession.awaitList(root(stay));
        // This stay has two day rows, and no items show until a day is tapped.
        PaySession.await(() -> days.getChildCount() == 2);
        assertFalse(shows(root(stay), "头孢呋辛钠"));
        days.getChildAt(1).performClick();
        // Tapping the second day expands it, showing its drugs with quantity and unit, e.g. 3支.
        awaitText(root(stay), "头孢呋辛钠");
        assertTrue(shows(root(stay), "3支"));
    }

    @Test
    public void aPastStaysTotalCostShowsAsAPrice() throws Exception {
        home.findViewById(R.id.history_record_layout).performClick();
        PaySession.awaitList(root(AppWalk.next())).getChildAt(0).performClick();
        Activity stay = AppWalk.next();
        TextView total = stay.findViewById(R.id.total_cost_tv);
        PaySession.await(() -> total.getText().length() > 0);
        // The stay total must read ¥336.00, with the currency sign and two decimals.
        assertEquals("¥336.00", total.getText().toString());
    }
}
