/*
 * Walks the password-reset flow end to end and checks each screen's validation. The first test
 * registers a number, then moves through ForgotPassword, Forgot_otp and Changepassword by
 * following the Intent each one starts, typing the OTP the Backend recorded. It then asserts the
 * confirmation, the jump to LoginActivity, that the new password never appeared in a request
 * target, and that only the new password logs in. The second test opens each screen directly and
 * taps Next through invalid inputs in turn, expecting one alert per step and no started activity.
 */
package com.share.symplifitrade;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForgotPasswordTest extends WithService {

    @Test
    public void resetsThePasswordThroughTheOtpAndOnlyTheNewOneLogsIn() {
        register("9876543210", "asha@mail.com");
        ForgotPassword forgot = open(ForgotPassword.class);
        type(forgot, R.id.forgot_phone, "9876543210");
        tap(forgot, R.id.forgot_pass_next);
        Forgot_otp otp = open(Forgot_otp.class, nextScreen());
        // The OTP is read from the backend's record for this number.
        type(otp, R.id.forgot_otp, backend.otps.get("9876543210"));
        tap(otp, R.id.forgot_next);
        Changepassword change = open(Changepassword.class, nextScreen());
        type(change, R.id.forgot_new_pass, "fresh22");
        type(change, R.id.forgot_con_pass, "fresh22");
        tap(change, R.id.forgot_confirm_next);
        assertEquals("Password changed successfully", dialogText());
        // txt_submit is the confirm button of the custom dialog layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_submit).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Passes only if no recorded request target contains the new password.
        assertTrue(backend.targets.stream().noneMatch(target -> target.contains("fresh22")));
        assertTrue(logsIn("fresh22"));
        assertFalse(logsIn("secret1"));
    }

    @Test
    public void eachScreenAlertsOnMissingOrWrongInput() {
        ForgotPassword forgot = open(ForgotPassword.class);
        assertEquals("Please enter the mobile number", alert(forgot, R.id.forgot_pass_next));
        type(forgot, R.id.forgot_phone, "98765");
        assertEquals("Please enter the valid mobile number", alert(forgot, R.id.forgot_pass_next));
        type(forgot, R.id.forgot_phone, "9876543210");
        // This test registers nothing, so the number is unknown to the service.
        assertEquals("This mobile number is not registered", alert(forgot, R.id.forgot_pass_next));

        // The extras are given directly: the expected OTP is "123456" for LID "1001", so "654321"
        // has the right length but does not match.
        Forgot_otp otp = open(Forgot_otp.class, new Intent(app, Forgot_otp.class).putExtra("LID", "1001").putExtra("OTP", "123456"));
        assertEquals("Enter the OTP", alert(otp, R.id.forgot_next));
        type(otp, R.id.forgot_otp, "12345");
        assertEquals("Enter the valid OTP", alert(otp, R.id.forgot_next));
        type(otp, R.id.forgot_otp, "654321");
        assertEquals("OTP is not match.", alert(otp, R.id.forgot_next));

        Changepassword change = open(Changepassword.class, new Intent(app, Changepassword.class).putExtra("LID", "1001"));
        assertEquals("Please enter the new password", alert(change, R.id.forgot_confirm_next));
        type(change, R.id.forgot_new_pass, "fresh22");
        assertEquals("Please enter the confirm password", alert(change, R.id.forgot_confirm_next));
        type(change, R.id.forgot_con_pass, "fresh23");
        // "fresh22" and "fresh23" differ, which gives the mismatch alert.
        assertEquals("Password is not match please try again", alert(change, R.id.forgot_confirm_next));
        // None of the failed taps started another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private boolean logsIn(String password) {
        // Sends a raw Login request and treats a response containing "Status":"True" as success.
        // The passwords used here are plain letters and digits, so they need no encoding.
        return call("Login?MobileNo=9876543210&Password=" + password).contains("\"Status\":\"True\"");
    }
}
