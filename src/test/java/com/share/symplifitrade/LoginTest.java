/*
 * Drives LoginActivity against the backend in four cases: a registered account logging in, a wrong
 * password, field validation, and an existing session that skips the form. A successful login must
 * store the account's fields in the Symplify session, record the device token on the account and
 * finish the login screen as home opens.
 */
package com.share.symplifitrade;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.util.HashMap;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends WithService {

    @Test
    public void logsInAndOpensHomeWithTheAccountInTheSession() {
        // The backend account is kept so its values can be compared with what the login stores.
        Backend.Account a = register("9876543210", "asha@mail.com");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone, "9876543210");
        type(login, R.id.login_password, "secret1");
        tap(login, R.id.login_next);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        HashMap<String, String> user = new Symplify(app).getUserDetails();
        // lid and referCode come from the backend account, so the session must mirror what the
        // service returned.
        assertEquals(String.valueOf(a.lid), user.get("LID"));
        assertEquals("9876543210", user.get("MobileNo"));
        assertEquals(a.referCode, user.get("ReferCode"));
        assertEquals("7", user.get("RemainingDays"));
        // The token stored on the account must be the current Firebase token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), a.deviceId);
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServiceMessage() {
        register("9876543210", "asha@mail.com");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone, "9876543210");
        type(login, R.id.login_password, "secret2");
        tap(login, R.id.login_next);
        // The dialog shows the service's own message text, and neither a session nor a next screen
        // follows.
        assertEquals("Invalid mobile number or password", dialogText());
        assertFalse(new Symplify(app).isLoggedIn());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void emptyOrShortFieldsAndNoNetworkShowTheirAlerts() {
        LoginActivity login = open(LoginActivity.class);
        // The checks run in order: empty phone, a five-digit phone, empty password, then
        // connectivity. Each alert is reached only after the field before it is filled correctly.
        assertEquals("Please enter the mobile number", alert(login, R.id.login_next));
        type(login, R.id.login_phone, "98765");
        assertEquals("Please enter the valid mobile number", alert(login, R.id.login_next));
        type(login, R.id.login_phone, "9876543210");
        assertEquals("Please enter the password", alert(login, R.id.login_next));
        type(login, R.id.login_password, "secret1");
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Please Connect the internet!", alert(login, R.id.login_next));
    }

    @Test
    public void loggedInSessionGoesStraightToHome() {
        loggedIn("9876543210", "asha@mail.com");
        LoginActivity login = open(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }
}
