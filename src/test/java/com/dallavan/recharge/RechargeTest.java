package com.dallavan.recharge;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
    public void rechargeShowsWhatIsOwedAndChecksAmountThenPayType() throws Exception {
        PaySession.login();
        Activity account = PaySession.open("/recharge/AccountQueryActivity");
        awaitText(root(account), "20.00");
        account.findViewById(R.id.recharge_tv).performClick();

        Activity recharge = AppWalk.next();
        assertEquals(RechargeActivity.class, recharge.getClass());
        awaitText(root(recharge), "201.00");
        assertTrue(PaySession.shows(root(recharge), "¥ 20.00"));
        assertTrue(PaySession.shows(root(recharge), "181.00"));

        recharge.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) recharge.findViewById(R.id.amount_edt)).setText("0.001");
        recharge.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) recharge.findViewById(R.id.amount_edt)).setText("50");
        AppWalk.idle();
        System.out.println("after 50: " + AppWalk.texts(root(recharge)));
        recharge.findViewById(R.id.confirm_tv).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
    }
}
