/*
 * Checks how the home screen handles account expiry, using the WithService helpers to log in
 * against the running Backend, open MainActivity and idle until a condition holds. The first test
 * moves an account's expiry into the past and expects the "Expired" label, the payment banner and
 * a TranyPay launch. The second seeds a session for an account the service does not know and
 * expects a return to LoginActivity with the session cleared. The third checks the free-trial
 * reminder.
 */
package com.share.symplifitrade;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.share.symplifitrade.Utils.SPUtils;
import com.share.symplifitrade.payment.TranyPay;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class ExpiryTest extends WithService {

    @Test
    public void expiredAccountShowsPaymentBannerThatOpensTranyPay() {
        Backend.Account a = loggedIn("9876500011", "asha@example.com");
        // Edits the account while holding the backend's monitor; an expiry one second in the past
        // is enough to count as expired.
        synchronized (backend) {
            a.expiry = System.currentTimeMillis() - 1000;
        }
        MainActivity home = home();
        idleUntil(() -> text(home, R.id.rem_days).equals("Expired"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_main_header_payment).getVisibility());
        assertEquals("Expired", new Symplify(app).getUserDetails().get("RemainingDays"));
        tap(home, R.id.rl_main_header_payment);
        assertEquals(TranyPay.class.getName(), nextScreen().getComponent().getClassName());
    }

    @Test
    public void unknownAccountIsLoggedOut() {
        // LID "999" has no account on the service.
        new Symplify(app).createLoginSession("999", "Asha", "asha@example.com", "9876500012", "01-01-2025", "ASHA999", "7", "08-01-2025", "G");
        home();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertFalse(new Symplify(app).isLoggedIn());
    }

    @Test
    public void demoAccountWithExpiryStatusSeesReminderOncePerStart() {
        loggedIn("9876500013", "asha@example.com");
        AppController.getSp_expire_sts().edit().putString(SPUtils.USER_EXPIRE_STS, "T").commit();
        MainActivity home = home();
        assertEquals("Demo User", text(home, R.id.usertype));
        assertEquals("Your free trial ends in 7 Days .", ((TextView) reminders()[0].findViewById(R.id.txt_message)).getText().toString());
        // The expiry flag is set to "T" again before MainActivity is reopened, yet the count of
        // shown reminder dialogs must stay at 1 after the second open.
        AppController.getSp_expire_sts().edit().putString(SPUtils.USER_EXPIRE_STS, "T").commit();
        open(MainActivity.class);
        assertEquals(1, reminders().length);
    }

    private static Dialog[] reminders() {
        // Counts as a reminder any dialog shown so far in the test that contains a txt_message
        // view.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.txt_message) != null).toArray(Dialog[]::new);
    }
}
