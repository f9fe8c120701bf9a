/*
 * Robolectric tests of outpatient payment, each starting from the pay home screen with the server
 * reset and 张三 logged in. The first selects unpaid bills, checks the running total, moves to
 * ToPayActivity and chooses Alipay. There a failed attempt leaves the server's bills unpaid, and a
 * second attempt answered as paid marks them paid and lists them under the new invoice. The second
 * test opens the paid tab and expects the unexecuted filter to drop one of an invoice's two costs.
 */
package com.dallavan.pay;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.fragmentView;
import static com.dallavan.pay.PaySession.root;
import static com.dallavan.pay.PaySession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dallavan.host.AppWalk;
import com.dallavan.host.server.HospitalServer;
import com.dallavan.pay.activity.ToPayActivity;
import com.dallavan.pay.fragment.NoPayFragment;
import com.dallavan.pay.fragment.PayedFragment;
import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Server from login; its state is read directly to check whether a payment reached it.
     */
    private HospitalServer server;
    private Activity home;

    @Before
    public void openOutpatientPay() throws Exception {
        server = PaySession.login();
        home = PaySession.open("/pay/PayHomeActivity");
        awaitText(root(home), "张三");
    }

    /**
     * Looks up a bill by identification number in the server's outpatientBills and returns its
     * paid flag; an unknown number fails the test with that number as message.
     */
    private boolean paid(String bill) {
        for (JsonElement e : server.state().getAsJsonArray("outpatientBills")) {
            if (bill.equals(e.getAsJsonObject().get("identificationNumber").getAsString())) {
                return e.getAsJsonObject().get("paid").getAsBoolean();
            }
        }
        throw new AssertionError(bill);
    }

    @Test
    public void selectedBillsAreTotalledPricedAndMoveToThePaidListOnlyWhenPaid() throws Exception {
        View nopay = fragmentView(home, NoPayFragment.class);
        // Waiting for this text ensures the bill rows are bound before their children are read.
        awaitText(nopay, "消化内科 | 赵强");
        RecyclerView bills = nopay.findViewById(R.id.recyclerview);
        TextView total = nopay.findViewById(R.id.amount_tv);

        // a bill's item opens into its lines: quantity with unit, unit price
        RecyclerView items = bills.getChildAt(0).findViewById(R.id.recyclerview);
        // Opening the first item shows its lines, such as 2盒 at a unit price of ¥18.00.
        items.getChildAt(0).findViewById(R.id.open_iv).performClick();
        awaitText(nopay, "2盒");
        assertTrue(shows(nopay, "¥18.00"));

        bills.getChildAt(0).findViewById(R.id.select_iv).performClick();
        AppWalk.idle();
        // One selected bill totals 181.00.
        assertTrue(total.getText().toString().contains("181.00"));
        nopay.findViewById(R.id.select_all_iv).performClick();
        AppWalk.idle();
        // Select-all adds the other bill, 20.00 more, for 201.00.
        assertTrue(total.getText().toString().contains("201.00"));

        nopay.findViewById(R.id.confirm_tv).performClick();
        Activity toPay = AppWalk.next();
        assertEquals(ToPayActivity.class, toPay.getClass());
        assertTrue(shows(root(toPay), "201.00"));
        PaySession.clickRowOf(root(toPay), "支付宝");
        toPay.findViewById(R.id.confirm_tv).performClick();
        // The first attempt is answered as not paid, so the screen toasts 支付失败 and both bills stay
        // unpaid on the server.
        PaySession.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(paid("MZ1001"));
        assertFalse(paid("MZ1002"));

        // paid this time: the bills move to the paid list under the priced invoice
        PayTask.answerNextPaid();
        // With the next answer set to paid, confirming again leads to the success screen.
        toPay.findViewById(R.id.confirm_tv).performClick();
        Activity success = AppWalk.next();
        // Both selected bills are now paid in the server state.
        assertTrue(paid("MZ1001") && paid("MZ1002"));
        success.findViewById(R.id.see_order_tv).performClick();
        Activity again = AppWalk.next();
        // right_tv switches to the paid list, as in the second test.
        again.findViewById(R.id.right_tv).performClick();
        View payed = fragmentView(again, PayedFragment.class);
        awaitText(payed, "201.00");
        RecyclerView rows = payed.findViewById(R.id.recyclerview);
        // the new invoice with its three costs, then the earlier one with its two
        assertEquals(4 + 3, rows.getAdapter().getItemCount());
    }

    @Test
    public void paidListFiltersUnexecutedCosts() throws Exception {
        // right_tv switches the home screen to its paid-list fragment.
        home.findViewById(R.id.right_tv).performClick();
        View payed = fragmentView(home, PayedFragment.class);
        // Waiting for FP0901 ensures the seeded paid invoice has been bound.
        awaitText(payed, "FP0901");
        assertTrue(shows(payed, "已支付"));
        RecyclerView rows = payed.findViewById(R.id.recyclerview);
        // the invoice, then its two costs
        PaySession.await(() -> rows.getAdapter().getItemCount() == 3);

        payed.findViewById(R.id.un_executed_tv).performClick();
        // With only unexecuted costs, the invoice keeps one of its two costs, leaving 2 rows.
        PaySession.await(() -> rows.getAdapter().getItemCount() == 2);
        // The remaining cost row is scrolled to before its text is checked: it is 治疗费, and 西药费 is
        // gone.
        rows.scrollToPosition(1);
        awaitText(payed, "治疗费");
        assertFalse(shows(payed, "西药费"));
    }
}
