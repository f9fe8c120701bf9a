/*
 * Checks the report screens reached from the report home. A check report opens to its detail text,
 * and inspection results carry an arrow and a colour that mark them high, low or normal. Each test
 * logs in, opens the home with source 1 and waits for the patient name, then taps into a list and
 * its single row.
 */
package com.dallavan.report;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static com.dallavan.pay.PaySession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dallavan.host.AppWalk;
import com.dallavan.pay.PaySession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private Activity home;

    @Before
    public void openOutpatientReports() throws Exception {
        PaySession.login();
        // Waiting for the name shows that the home has loaded its data before any test taps a list
        // entry.
        home = PaySession.open(ARouter.getInstance().build("/report/ReportHomeActivity").withInt("source", 1));
        awaitText(root(home), "张三");
    }

    /**
     * Taps the given entry on the home screen and requires that the list it opens holds exactly
     * one row. It then taps that row and returns the detail activity that follows; a list with
     * more or fewer rows fails here.
     */
    private Activity openFirstRow(int listLayout) throws Exception {
        home.findViewById(listLayout).performClick();
        Activity list = AppWalk.next();
        RecyclerView rows = PaySession.awaitList(root(list));
        assertEquals(1, rows.getAdapter().getItemCount());
        rows.getChildAt(0).performClick();
        return AppWalk.next();
    }

    @Test
    public void outpatientCheckReportOpensItsDetail() throws Exception {
        Activity detail = openFirstRow(R.id.check_layout);
        awaitText(root(detail), "腹部彩超");
        awaitText(root(detail), "肝胆未见明显异常。");
        // A second check's name must not appear, so the detail holds only the report that was
        // tapped.
        assertFalse(shows(root(detail), "胃镜检查"));
    }

    @Test
    public void inspectionResultsAreMarkedHighLowOrNormal() throws Exception {
        Activity detail = openFirstRow(R.id.inspect_layout);
        RecyclerView rows = PaySession.awaitList(root(detail));
        // Rows are bound after the list appears, so the test waits until all three are laid out
        // before reading them.
        PaySession.await(() -> rows.getChildCount() == 3);
        int red = ContextCompat.getColor(detail, R.color.red);
        int normal = ContextCompat.getColor(detail, R.color.text_primary);
        // Out-of-range rows end in ↑ or ↓ and are red; the third row has no arrow and keeps the
        // primary text colour.
        assertResult(rows, 0, "11.210^9/L ↑", red);
        assertResult(rows, 1, "105g/L ↓", red);
        assertResult(rows, 2, "21010^9/L", normal);
    }

    private static void assertResult(RecyclerView rows, int row, String text, int color) {
        TextView result = rows.getChildAt(row).findViewById(R.id.result_tv);
        assertEquals(text, result.getText().toString());
        // Only the first ForegroundColorSpan over the whole text is compared, so a result needs at
        // least one such span.
        ForegroundColorSpan[] spans = ((Spanned) result.getText()).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(color, spans[0].getForegroundColor());
    }
}
