package com.share.symplifitrade;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends WithService {

    @Test
    public void registersThroughTheOtpAndTheNewAccountLogsIn() {
        TestRegister reg = fill(open(TestRegister.class));
        type(reg, R.id.reg_refercode, "ASHA1001");
        tap(reg, R.id.Register);
        Intent toOtp = nextScreen();
        assertEquals(OtpScreen.class.getName(), toOtp.getComponent().getClassName());
        OtpScreen otp = open(OtpScreen.class, toOtp);
        type(otp, R.id.otp_code, backend.otps.get("9123456780"));
        tap(otp, R.id.otp_next);
        assertEquals(LoginActivity.class.getName(), nextScreen().getComponent().getClassName());
        Backend.Account a = backend.accounts.get("9123456780");
        assertEquals("Ravi", a.name);
        assertEquals("ravi@mail.com", a.email);
        assertEquals("ASHA1001", a.referredBy);
        assertTrue(call("Login?MobileNo=9123456780&Password=pass12").contains("\"Status\":\"True\""));
    }

    @Test
    public void registeredNumberShowsItsAlert() {
        register("9123456780", "asha@mail.com");
        TestRegister reg = fill(open(TestRegister.class));
        tap(reg, R.id.Register);
        idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("This mobile number is already registered", dialogText());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void otpScreenAlertsOnEmptyShortOrWrongOtp() {
        OtpScreen otp = open(OtpScreen.class, new Intent(app, OtpScreen.class)
                .putExtra("otp", "123456").putExtra("MobileNo", "9123456780").putExtra("Password", "pass12"));
        assertEquals("Enter the OTP", alert(otp, R.id.otp_next));
        type(otp, R.id.otp_code, "12345");
        assertEquals("Enter the valid OTP", alert(otp, R.id.otp_next));
        type(otp, R.id.otp_code, "654321");
        assertEquals("OTP is not match.", alert(otp, R.id.otp_next));
    }

    @Test
    public void registerFormAlertsOnEachEmptyOrInvalidField() {
        TestRegister reg = open(TestRegister.class);
        assertEquals(app.getString(R.string.error_required_mobile_number), alert(reg, R.id.Register));
        type(reg, R.id.reg_phone, "91234");
        assertEquals(app.getString(R.string.error_invalid_mobile_number), alert(reg, R.id.Register));
        type(reg, R.id.reg_phone, "9123456780");
        assertEquals("Name is required", alert(reg, R.id.Register));
        type(reg, R.id.reg_name, "Ravi");
        assertEquals("Email Address is required.", alert(reg, R.id.Register));
        type(reg, R.id.reg_emailid, "ravi@mail");
        assertEquals("Invalid Email Address.", alert(reg, R.id.Register));
        type(reg, R.id.reg_emailid, "ravi@mail.com");
        assertEquals("Please enter the password", alert(reg, R.id.Register));
        type(reg, R.id.reg_emailid, "Ravi.K@Mail2.example.co.in");
        assertEquals("Please enter the password", alert(reg, R.id.Register));
    }

    @Test
    public void withoutPhonePermissionTheFormAsksForItAndStillWorks() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        TestRegister reg = open(TestRegister.class);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, shadowOf(reg).getLastRequestedPermission().requestedPermissions);
        assertEquals(app.getString(R.string.error_required_mobile_number), alert(reg, R.id.Register));
    }

    @Test
    public void failedRegistrationCallAlertsAndShowsTheButtonAgain() {
        TestRegister reg = fill(open(TestRegister.class));
        backend.stop();
        tap(reg, R.id.Register);
        idleUntil(() -> reg.findViewById(R.id.Register).getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong. Please try again.", dialogText());
    }

    @Test
    public void helplineNumberAsksForCallPermissionThenCalls() {
        TestRegister reg = open(TestRegister.class);
        tap(reg, R.id.re_no1);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(reg).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        reg.onRequestPermissionsResult(100, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = nextScreen();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + ((TextView) reg.findViewById(R.id.re_no1)).getText(), call.getDataString());
    }

    private TestRegister fill(TestRegister reg) {
        type(reg, R.id.reg_phone, "9123456780");
        type(reg, R.id.reg_name, "Ravi");
        type(reg, R.id.reg_emailid, "ravi@mail.com");
        type(reg, R.id.reg_password, "pass12");
        return reg;
    }
}
