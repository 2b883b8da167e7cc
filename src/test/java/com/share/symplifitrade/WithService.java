package com.share.symplifitrade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.share.symplifitrade.Utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.Backend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against its own web-service stand-in, with Symplify.api pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithService {
    protected Backend backend;
    protected Application app;

    @Before
    public void startService() {
        backend = Backend.start(0);
        Symplify.api = backend.api();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopService() {
        backend.stop();
    }

    /** Idles the main looper, letting the service answer, until the condition holds. */
    protected void idleUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (condition.getAsBoolean()) return;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    protected <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /** Waits for the app to start an activity and gives its intent. */
    protected Intent nextScreen() {
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for a dialog to show and gives its message. */
    protected String dialogText() {
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog.findViewById(android.R.id.message);
        if (message == null) message = dialog.findViewById(R.id.txt_DialogTitle);
        return ((TextView) message).getText().toString();
    }

    /** From the launcher through the login screen, with the session already logged in, to the home screen. */
    protected MainActivity home() {
        open(Splash_Activity.class);
        open(LoginActivity.class, nextScreen());
        return open(MainActivity.class, nextScreen());
    }

    /** As home(), once DaysCheck has answered that the account is active. */
    protected MainActivity activeHome() {
        AppController.getSp_expire_sts().edit().clear().commit();
        MainActivity home = home();
        idleUntil(() -> AppController.getSp_expire_sts().getString(SPUtils.USER_EXPIRE_STS, "").equals("F"));
        return home;
    }

    /** Taps the button and gives the alert's message, dismissing it. */
    protected String alert(Activity screen, int button) {
        tap(screen, button);
        String text = dialogText();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** Registers an account through the service and puts it in the app's session. */
    protected Backend.Account loggedIn(String mobile, String email) {
        Backend.Account a = register(mobile, email);
        new Symplify(app).createLoginSession(String.valueOf(a.lid), a.name, a.email, a.mobile,
                Symplify.getDateFromAPIDate("/Date(" + a.rts + ")/"), a.referCode, "7",
                Symplify.getDateFromAPIDate("/Date(" + a.expiry + ")/"), a.memberType);
        return a;
    }

    protected Backend.Account register(String mobile, String email) {
        call("NewRegister?Name=Asha&MobileNo=" + mobile + "&EmailID=" + email + "&Password=secret1&ReferCode=");
        return backend.accounts.get(mobile);
    }

    protected String call(String methodAndQuery) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Symplify.api + methodAndQuery).openConnection();
            try (java.io.InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }
}
