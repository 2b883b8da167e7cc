package com.share.symplifitrade;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;

import server.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends WithService {

    @Test
    public void splashLoadsTipsWithDateHeadersAndOpensLogin() {
        open(Splash_Activity.class);
        Intent next = nextScreen();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, AppController.AllTips.size());
        assertEquals("1", AppController.AllTips.get(0).get("DataFlag"));
        assertEquals("0", AppController.AllTips.get(1).get("DataFlag"));
    }

    @Test
    public void outdatedVersionShowsTheUpdateDialogThatOpensTheStore() {
        backend.minVersion = 2;
        Splash_Activity splash = open(Splash_Activity.class);
        assertEquals("A new version of Trade Tips is available. Please update the app to continue.", dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_submit).performClick();
        assertEquals("market://details?id=com.share.symplifitrade", nextScreen().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedTipsLoadOrCancelledPermissionRequestShowsAnAlert() throws Exception {
        backend.stop();
        System.setProperty("backend.data", Files.createTempDirectory("no-data").toString());
        try {
            backend = Backend.start(0);
        } finally {
            System.clearProperty("backend.data");
        }
        Symplify.api = backend.api();
        Splash_Activity splash = open(Splash_Activity.class);
        assertEquals("Sorry, There seems to be some problem. Try again later", dialogText());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil(splash::isFinishing);

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        Splash_Activity asking = open(Splash_Activity.class);
        asking.onRequestPermissionsResult(84, new String[0], new int[0]);
        assertEquals("Go to settings and Manually Enable these permissions", dialogText());
    }

    @Test
    public void noNetworkShowsTheAlertWhoseOkFinishes() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash_Activity splash = open(Splash_Activity.class);
        assertEquals(app.getString(R.string.txt_networkAlert), dialogText());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil(splash::isFinishing);
    }
}
