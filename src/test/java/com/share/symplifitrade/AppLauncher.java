/*
 * Drives the app screen by screen against a local Backend. The service address replaces
 * Symplify.api before any activity starts. Each started activity is then built and set up, and the
 * main looper is advanced in 100 ms steps until the app starts another activity or 8 seconds pass,
 * after which the screen's visible texts are printed. At most ten screens are walked, and the loop
 * ends early once a screen starts nothing.
 */
package com.share.symplifitrade;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the web-service stand-in and the app in Robolectric, the host here: launches the manifest's
 * launcher activity, idles the main looper while the service answers, follows each activity the app
 * starts and prints each screen's class and visible texts. It types and taps nothing.
 * Left out of the default test run: mvn -B test -Dtest=AppLauncher [-Dport=N]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // The port comes from the port system property and is 0 when that is unset.
        Backend backend = Backend.start(Integer.getInteger("port", 0));
        // Set before any activity runs, because every request URL is built from Symplify.api.
        Symplify.api = backend.api();
        System.out.println("Service: " + Symplify.api);
        Application app = RuntimeEnvironment.getApplication();
        // READ_PHONE_STATE is granted before launch, so checks for it in the app succeed under
        // Robolectric.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 0; intent != null && screen < 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = null;
            // Each pass moves the looper clock forward 100 ms and runs the tasks that are due. The
            // short real sleep gives background threads time to post their results, and each
            // screen waits at most 8 s of real time.
            for (long end = System.currentTimeMillis() + 8000; intent == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("== " + activity.getClass().getName());
            print(activity.getWindow().getDecorView());
            // Only the most recent dialog is printed, and only if it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog]");
                print(dialog.getWindow().getDecorView());
            }
        }
        backend.stop();
    }

    private static void print(View view) {
        // Hidden views and everything under them are skipped; the walk is depth-first in child
        // order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
