/*
 * Drives the recharge flow end to end under Robolectric. It starts on the account screen, moves
 * into the recharge screen, goes through that screen's two input checks and ends with a paid
 * top-up whose new balance shows on both screens. The account activity is never closed, so the
 * later waits on it check that it updated behind the recharge screen.
 */
package com.dallavan.recharge;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.dallavan.host.AppWalk;
import com.dallavan.pay.PaySession;
import com.dallavan.recharge.activity.RechargeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RechargeTest {

    @Test
    public void rechargeChecksAmountThenPayTypeAndAPaidTopUpRaisesTheBalance() throws Exception {
        PaySession.login();
        Activity account = PaySession.open("/recharge/AccountQueryActivity");
        awaitText(root(account), "20.00");
        account.findViewById(R.id.recharge_tv).performClick();

        // The class check confirms that the activity AppWalk.next yields after the tap is the
        // recharge screen and not some other one.
        Activity recharge = AppWalk.next();
        assertEquals(RechargeActivity.class, recharge.getClass());
        awaitText(root(recharge), "201.00");
        assertTrue(PaySession.shows(root(recharge), "¥ 20.00"));
        assertTrue(PaySession.shows(root(recharge), "181.00"));

        recharge.findViewById(R.id.confirm_tv).performClick();
        // An empty amount field is refused with the enter-amount toast before any pay type is
        // looked at.
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        AppWalk.idleFor(600); // the button ignores a second tap within 500 ms
        ((android.widget.EditText) recharge.findViewById(R.id.amount_edt)).setText("0.001");
        recharge.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        AppWalk.idleFor(600);
        ((android.widget.EditText) recharge.findViewById(R.id.amount_edt)).setText("50");
        recharge.findViewById(R.id.confirm_tv).performClick();
        // The pay-type check runs only once the amount passes, so with no pay row chosen this
        // second toast appears.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

        // a paid top-up raises the balance here and on the account screen below, with its record
        PaySession.clickRowOf(root(recharge), "支付宝");
        // This is called before confirming, so the paid answer it arranges is the one the confirm
        // tap below receives.
        PayTask.answerNextPaid();
        AppWalk.idleFor(600);
        recharge.findViewById(R.id.confirm_tv).performClick();
        // 70.00 is the starting 20.00 plus the 50 entered; the account screen must show the same
        // total and a ¥50.00 record.
        awaitText(root(recharge), "¥ 70.00");
        awaitText(root(account), "70.00");
        awaitText(root(account), "¥50.00");
    }
}
