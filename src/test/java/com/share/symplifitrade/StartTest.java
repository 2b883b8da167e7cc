package com.share.symplifitrade;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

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
    public void noNetworkShowsTheAlertWhoseOkFinishes() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash_Activity splash = open(Splash_Activity.class);
        assertEquals(app.getString(R.string.txt_networkAlert), dialogText());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idleUntil(splash::isFinishing);
    }
}
