/*
 * Robolectric test of inpatient deposit top-up. Opening the prepay screen also opens a patient
 * chooser, and choosing 张三 fills in the current stay. A 1000 deposit paid through Alipay then
 * raises the shown balance and adds a record.
 */
package com.dallavan.prepay;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dallavan.host.AppWalk;
import com.dallavan.pay.PaySession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrepayTest {

    @Test
    public void choosingThePatientShowsTheStayAndAPaidDepositRaisesItsBalance() throws Exception {
        PaySession.login();
        Activity prepay = PaySession.open("/prepay/PrepayHomeActivity");
        // The prepay route starts a second screen, the patient chooser, on top of the prepay
        // screen.
        Activity chooser = AppWalk.next();
        PaySession.awaitText(root(chooser), "张三");
        PaySession.clickRowOf(root(chooser), "张三");
        awaitText(root(prepay), "0001234");
        assertTrue(PaySession.shows(root(prepay), "517.00"));
        // 1483.00 is the balance before the deposit; after a paid 1000 it must read 2483.00.
        assertTrue(PaySession.shows(root(prepay), "1483.00"));

        // an unpaid attempt changes nothing; a paid deposit of 1000 raises the balance
        PaySession.clickRowOf(root(prepay), "1000元");
        PaySession.clickRowOf(root(prepay), "支付宝");
        prepay.findViewById(R.id.confirm_tv).performClick();
        PaySession.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed attempt the balance is unchanged.
        assertTrue(PaySession.shows(root(prepay), "1483.00"));
        PayTask.answerNextPaid();
        AppWalk.idleFor(600);
        prepay.findViewById(R.id.confirm_tv).performClick();
        awaitText(root(prepay), "2483.00");

        prepay.findViewById(R.id.view_record_tv).performClick();
        Activity records = AppWalk.next();
        // The records show the new 1000.00 deposit beside a 2000.00 entry and the channel 支付宝.
        awaitText(root(records), "1000.00");
        assertTrue(PaySession.shows(root(records), "2000.00"));
        assertTrue(PaySession.shows(root(records), "支付宝"));
    }
}
