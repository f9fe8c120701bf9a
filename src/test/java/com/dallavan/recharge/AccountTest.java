/*
 * Robolectric test of the account query screen. After login it waits for the 20.00 balance and the
 * record list. It walks the rows to collect month headers in order and to find a 账户充值 record, and
 * compares the headers with the months of the seeded records. Then it opens that top-up and checks
 * its detail.
 */
package com.dallavan.recharge;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static com.dallavan.pay.PaySession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavan.host.AppWalk;
import com.dallavan.pay.PaySession;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Formats the month of a day counted back from today as year, 年, two-digit month, 月; three
     * days back from the 2nd of a month gives the previous month.
     */
    private static String month(int daysAgo) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        return String.format("%d年%02d月", day.getYear(), day.getMonthValue());
    }

    @Test
    public void accountShowsItsBalanceAndRecordsByMonthAndATopUpsDetail() throws Exception {
        PaySession.login();
        Activity account = PaySession.open("/recharge/AccountQueryActivity");
        awaitText(root(account), "20.00");
        RecyclerView rows = PaySession.awaitList(root(account));

        // months newest first, each month's header before its records
        List<String> months = new ArrayList<>();
        View topUp = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView month = row.findViewById(R.id.month_tv);
            TextView name = row.findViewById(R.id.item_name_tv);
            // A row with month_tv is a header; repeated header texts are skipped so each month
            // counts once.
            if (month != null && !months.contains(month.getText().toString())) {
                months.add(month.getText().toString());
            } else if (name != null && "账户充值".contentEquals(name.getText())) {
                topUp = row;
            }
        }
        List<String> expected = new ArrayList<>();
        // The seeded records lie 3, 40 and 45 days back; their months, deduplicated in that order,
        // give the expected newest-first headers, two or three depending on today's date.
        for (int daysAgo : new int[]{3, 40, 45}) {
            if (!expected.contains(month(daysAgo))) {
                expected.add(month(daysAgo));
            }
        }
        assertEquals(expected, months);

        topUp.performClick();
        Activity detail = AppWalk.next();
        // The top-up detail must show its record number, the channel 支付宝 and 6200010001.
        assertTrue(shows(root(detail), "T202600001"));
        assertTrue(shows(root(detail), "支付宝"));
        assertTrue(shows(root(detail), "6200010001"));
    }
}
