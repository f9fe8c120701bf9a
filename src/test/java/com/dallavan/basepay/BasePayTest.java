/*
 * Drives the recharge screen end to end under Robolectric against a HospitalServer and checks what
 * the server records. payFifty walks from the account screen to the recharge screen and confirms a
 * payment of 50 with the first pay type. onlyOrder and balance then read the server's JSON state
 * to check the order and the account. Each test logs in through PaySession.login first. For the
 * paid path, PayTask.answerNextPaid has to be called before payFifty, because it sets the answer
 * to the pay call that follows.
 */
package com.dallavan.basepay;

import static com.dallavan.pay.PaySession.awaitText;
import static com.dallavan.pay.PaySession.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.dallavan.host.AppWalk;
import com.dallavan.host.server.HospitalServer;
import com.dallavan.pay.PaySession;
import com.dallavan.recharge.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quadedex.payment.hpaysdk.HPay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The pay core through the recharge screen: the order on the server, the gateway, Alipay's answer, the hooks. */
@RunWith(RobolectricTestRunner.class)
public class BasePayTest {

    /** Opens recharge from the account screen as a person does and pays 50 with Alipay. */
    private static Activity payFifty() throws Exception {
        Activity account = PaySession.open("/recharge/AccountQueryActivity");
        // The account loads asynchronously, so the click waits until the starting balance of 20.00
        // is on screen.
        awaitText(root(account), "20.00");
        account.findViewById(R.id.recharge_tv).performClick();
        // AppWalk.next hands back the activity that the recharge click started.
        Activity recharge = AppWalk.next();
        // The recharge screen loads the balance again, and the amount is typed only after that
        // load has shown.
        awaitText(root(recharge), "20.00");
        ((EditText) recharge.findViewById(R.id.amount_edt)).setText("50");
        RecyclerView payTypes = recharge.findViewById(R.id.pay_type_layout).findViewById(R.id.recyclerview);
        // Child 0 of the pay type list is the type this helper pays with.
        payTypes.getChildAt(0).performClick();
        recharge.findViewById(R.id.bottom_pay_layout).findViewById(R.id.confirm_tv).performClick();
        return recharge;
    }

    private static JsonObject onlyOrder(HospitalServer server) {
        JsonArray orders = server.state().getAsJsonArray("payOrders");
        // Exactly one order is required, so a second or a missing submission fails here instead of
        // reading the wrong order.
        assertEquals(1, orders.size());
        return orders.get(0).getAsJsonObject();
    }

    private static String balance(HospitalServer server) {
        // The balance is read as a string, so the test compares the two-decimal form exactly, as
        // in "70.00".
        return server.state().getAsJsonObject("hisAccounts").getAsJsonObject("P10001").get("accountBalance").getAsString();
    }

    @Test
    public void alipayAnswersUnpaidByDefaultAndTheAccountStaysAsItWas() throws Exception {
        HospitalServer server = PaySession.login();
        payFifty();
        // With no answerNextPaid, the pay answer is unpaid, and the failure toast comes
        // asynchronously, so the test waits for it.
        PaySession.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject order = onlyOrder(server);
        assertEquals("3", order.getAsJsonObject("body").get("busType").getAsString());
        assertEquals("50.00", order.get("amount").getAsString());
        assertFalse(order.get("paid").getAsBoolean());
        // The unpaid order leaves the starting 20.00 untouched.
        assertEquals("20.00", balance(server));
    }

    @Test
    public void aPaidAlipayAnswerIsConfirmedOnTheServerAndTheScreenReloadsTheAccount() throws Exception {
        HospitalServer server = PaySession.login();
        // This has to come before payFifty so the pay call it starts gets the paid answer.
        PayTask.answerNextPaid();
        Activity recharge = payFifty();
        // 20.00 plus the 50 paid gives 70.00, which shows once the screen reloads the account.
        awaitText(root(recharge), "70.00");
        assertTrue(onlyOrder(server).get("paid").getAsBoolean());
        assertEquals("70.00", balance(server));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOrderWhoseSignDoesNotMatchIsNotSentToTheGateway() throws Exception {
        HospitalServer server = PaySession.login();
        Activity account = PaySession.open("/recharge/AccountQueryActivity");
        List<String> codes = new ArrayList<>();
        // The gateway is called directly with a sign that does not match the order. The callback
        // appends the code and the message into one string.
        HPay.pay(account, server.url() + "/gatewayOnline/gateway/portal/frontReq", "YOUR_APP_KEY",
                "AAAAAAAAAAA=", "0123456789abcdef0123456789abcdef", (code, message) -> codes.add(code + message));
        // The callback can arrive after the call returns, so the test polls until it has run.
        PaySession.await(() -> !codes.isEmpty());
        // The expected entry is code 1003 followed by its message, with nothing between them.
        assertEquals("1003验签失败", codes.get(0));
    }
}
