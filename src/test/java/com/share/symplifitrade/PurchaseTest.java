/*
 * Buys packages from the home grid and from the two payment screens, and checks what the backend
 * recorded. pay runs the PaymentActivity that the screen started for result and passes its result
 * back through receiveResult; payPaid makes that activity answer paid for one payment only. The
 * checks cover the amount in the order request, the order state, the member type, and that every
 * address requested was a well-formed URI.
 */
package com.share.symplifitrade;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.share.symplifitrade.payment.TranyPay;
import com.test.pg.secure.pgsdkv4.PGConstants;
import com.test.pg.secure.pgsdkv4.PaymentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Arrays;
import java.util.Map;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends WithService {

    @Test
    public void packageWithEmailRecordsOrderAndShowsUnpaidAnswer() {
        Backend.Account a = loggedIn("9876500021", "asha@example.com");
        MainActivity home = activeHome();
        // Position 0 in the level tab's grid is the package whose request must carry amount 499.
        buy(home, 0);
        pay(home);
        // After an unpaid answer the order stays Pending and the member type stays G.
        assertEquals("Transaction failed", dialogText());
        Map<String, String> order = backend.orders.get(0);
        assertEquals(String.valueOf(a.lid), order.get("LID"));
        assertTrue(order.get("Request").contains("|amount|499|"));
        assertEquals("Pending", order.get("State"));
        assertEquals("G", a.memberType);
    }

    @Test
    public void paidPackageMakesAccountPremium() {
        Backend.Account a = loggedIn("9876500022", "asha@example.com");
        MainActivity home = activeHome();
        buy(home, 0);
        payPaid(home);
        assertEquals("P", a.memberType);
        assertEquals("Paid", backend.orders.get(0).get("State"));
        // After a paid answer the app restarts MainActivity, which must then show the premium
        // label.
        Intent next = nextScreen();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity again = open(MainActivity.class, next);
        idleUntil(() -> ((TextView) again.findViewById(R.id.usertype)).getText().toString().equals("Premium User"));
        assertAddressesWellFormed();
    }

    @Test
    public void paymentScreenTakesASubdomainEmailAndRecordsThePaidOrder() {
        // A mixed-case email with several domain parts must pass validation and be encoded in the
        // addresses.
        Backend.Account a = loggedIn("9876500026", "Asha.K@Mail.example.co.in");
        TranyPay payment = open(TranyPay.class);
        pick(payment, 0);
        payPaid(payment);
        assertEquals("P", a.memberType);
        assertAddressesWellFormed();
    }

    /** As pay(), with the gateway stand-in answering paid, until the app says the package is active. */
    private void payPaid(Activity screen) {
        // The flag is static, so finally resets it for later tests even if pay throws.
        PaymentActivity.answerPaid(true);
        try {
            pay(screen);
        } finally {
            PaymentActivity.answerPaid(false);
        }
        idleUntil(() -> "Silver - 1 Month activated. You are now a premium user.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every address the app asked the service for is a valid URI: its values are encoded. */
    private void assertAddressesWellFormed() {
        synchronized (backend.targets) {
            // URI.create throws on any unencoded illegal character, such as a space or '|', which
            // fails the test.
            for (String target : backend.targets) URI.create(target);
        }
    }

    @Test
    public void packageWithoutOrWithBadEmailRecordsNoOrder() {
        // With no email the app opens UserProfile; with a malformed email it shows a dialog.
        // Neither case records an order.
        loggedIn("9876500023", "");
        buy(activeHome(), 1);
        assertEquals(UserProfile.class.getName(), nextScreen().getComponent().getClassName());
        loggedIn("9876500024", "asha@example");
        buy(open(MainActivity.class), 1);
        assertEquals("Invalid Email Address.", dialogText());
        assertTrue(backend.orders.isEmpty());
    }

    @Test
    public void paymentScreensBuyThroughTheGatewayToo() {
        loggedIn("9876500025", "asha@example.com");
        // Both screens must create an order through the gateway; position 2 must carry amount
        // 2399.
        for (Class<? extends Activity> screen : Arrays.asList(TranyPay.class, PayActivity.class)) {
            Activity payment = open(screen);
            pick(payment, 2);
            pay(payment);
            assertEquals("Transaction failed", dialogText());
            // Dismissed so that the dialog shown by the next screen becomes the latest.
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertEquals(2, backend.orders.size());
        assertTrue(backend.orders.get(1).get("Request").contains("|amount|2399|"));
    }

    private void buy(MainActivity home, int position) {
        tap(home, R.id.txt_level);
        pick(home, position);
    }

    private void pick(Activity screen, int position) {
        GridView grid = screen.findViewById(R.id.gridView);
        // Waits until the grid shows all three package cells before clicking one.
        idleUntil(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Runs the payment stand-in the app started and hands its answer back. */
    private void pay(Activity home) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // Takes started-for-result intents in turn until one carries the gateway's request code;
        // each intent checked is consumed.
        idleUntil(() -> (started[0] = shadowOf(home).getNextStartedActivityForResult()) != null
                && started[0].requestCode == PGConstants.REQUEST_CODE);
        // After setup, the gateway's result code and result intent are read from its shadow.
        PaymentActivity gateway = Robolectric.buildActivity(PaymentActivity.class, started[0].intent).setup().get();
        shadowOf(home).receiveResult(started[0].intent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());
    }
}
