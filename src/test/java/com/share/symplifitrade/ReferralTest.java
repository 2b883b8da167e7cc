/*
 * Follows the install-referrer path into registration: the receiver, the mobile-and-email screen
 * that obtains an OTP, and the OTP-and-name screen that creates the account and opens home. A
 * second test checks each screen's validation alerts in field order.
 */
package com.share.symplifitrade;

import android.content.Intent;

import com.share.symplifitrade.Utils.InstallReferrerReceiver;
import com.share.symplifitrade.Utils.SPUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ReferralTest extends WithService {

    @Test
    public void referrerOpensRegistrationThatRegistersReportsAndOpensHome() {
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("tracking_id", "ASHA1001");
        // With no install mobile number stored, the receiver starts nothing.
        AppController.getSpIsInstall().edit().clear().commit();
        new InstallReferrerReceiver().onReceive(app, referrer);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Once IS_INSTALL_MobileNo is stored, the receiver opens Register_User_Activity and passes
        // tracking_id on as ref_id.
        AppController.getSpIsInstall().edit().putString(SPUtils.IS_INSTALL_MobileNo, "9000000001").commit();
        new InstallReferrerReceiver().onReceive(app, referrer);
        Intent next = nextScreen();
        assertEquals(Register_User_Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("ASHA1001", next.getStringExtra("ref_id"));

        Register_User_Activity user = open(Register_User_Activity.class, next);
        type(user, R.id.edtxt_mobile, "9123456780");
        type(user, R.id.edtxt_email, "meena@mail.com");
        tap(user, R.id.btn_next);
        next = nextScreen();
        assertEquals(Register_Activity.class.getName(), next.getComponent().getClassName());
        // The OTP the backend generated for the number is handed to the next screen in its OTP
        // extra.
        assertEquals(backend.otps.get("9123456780"), next.getStringExtra("OTP"));

        Register_Activity reg = open(Register_Activity.class, next);
        // edtxt_otp is given the mobile number here, and the validation below answers it with the
        // mobile-number errors.
        type(reg, R.id.edtxt_otp, "9123456780");
        type(reg, R.id.edtxt_fname, "Meena");
        tap(reg, R.id.button_next);
        assertEquals(MainActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Registration overwrites the stored install number with the new mobile and reports the
        // registration as the first usage row.
        assertEquals("9123456780", AppController.getSpIsInstall().getString(SPUtils.IS_INSTALL_MobileNo, ""));
        assertEquals("Meena", backend.accounts.get("9123456780").name);
        assertEquals("New User Registered", backend.usage.get(0).get("Remarks"));
        assertEquals("9123456780", backend.usage.get(0).get("MobileNo1"));
    }

    @Test
    public void referralScreensAlertOnMissingOrInvalidFields() {
        Register_User_Activity user = open(Register_User_Activity.class);
        // Alerts come in order: missing mobile, a five-digit mobile, then an incomplete email.
        assertEquals(app.getString(R.string.error_required_mobile_number), alert(user, R.id.btn_next));
        type(user, R.id.edtxt_mobile, "91234");
        assertEquals(app.getString(R.string.error_invalid_mobile_number), alert(user, R.id.btn_next));
        type(user, R.id.edtxt_mobile, "9123456780");
        type(user, R.id.edtxt_email, "meena@");
        assertEquals(app.getString(R.string.error_invalid_email), alert(user, R.id.btn_next));

        Register_Activity reg = open(Register_Activity.class);
        assertEquals(app.getString(R.string.error_required_mobile_number), alert(reg, R.id.button_next));
        type(reg, R.id.edtxt_otp, "91234");
        assertEquals(app.getString(R.string.error_invalid_mobile_number), alert(reg, R.id.button_next));
        type(reg, R.id.edtxt_otp, "9123456780");
        // The name is checked only after the edtxt_otp field passes.
        assertEquals("Name is Required", alert(reg, R.id.button_next));
    }
}
