/*
 * Clicks the home screen's menu items for a logged-in account and checks profile, logout and
 * share. The profile must show the session's fields, logout must clear the account's device id on
 * the backend as well as the session, and share must carry the refer code.
 */
package com.share.symplifitrade;

import android.content.Intent;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends WithService {

    @Test
    public void profileShowsSessionFields() {
        Backend.Account a = loggedIn("9876500031", "asha@example.com");
        shadowOf(activeHome()).clickMenuItem(R.id.user_profile);
        UserProfile profile = open(UserProfile.class, nextScreen());
        Map<String, String> session = new Symplify(app).getUserDetails();
        // The expiry milliseconds are wrapped in the service's "/Date(...)/" form, so the same
        // formatter gives the expected string.
        assertEquals(Symplify.getDateFromAPIDate("/Date(" + a.expiry + ")/"), session.get("AccountExpiryDate"));
        // Expected order: name, email, mobile, refer code built from lid, expiry date, remaining
        // days.
        assertEquals(Arrays.asList("Asha", "asha@example.com", "9876500031", "ASHA" + a.lid, session.get("AccountExpiryDate"), "7"),
                Arrays.asList(text(profile, R.id.username), text(profile, R.id.user_email), text(profile, R.id.user_mobileno),
                        text(profile, R.id.user_refercode), text(profile, R.id.AccountExpiryDate), text(profile, R.id.RemainingDays)));
    }

    @Test
    public void logoutClearsDeviceAndSessionAndOpensLogin() {
        Backend.Account a = loggedIn("9876500032", "asha@example.com");
        synchronized (backend) {
            // A non-empty device id is set first, so that logout clearing it to "" can be
            // observed.
            a.deviceId = "token-1";
        }
        shadowOf(activeHome()).clickMenuItem(R.id.logout);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("", a.deviceId);
        assertFalse(new Symplify(app).isLoggedIn());
    }

    @Test
    public void shareOffersReferCode() {
        Backend.Account a = loggedIn("9876500033", "asha@example.com");
        shadowOf(activeHome()).clickMenuItem(R.id.menu_share);
        Intent chooser = nextScreen();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Refer Code \n" + a.referCode));
    }
}
