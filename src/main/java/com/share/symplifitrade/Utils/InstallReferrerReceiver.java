/*
 * Handles a broadcast carrying a tracking_id extra. If a mobile number is already saved in the
 * install preferences, it opens the registration screen in a new task and passes the id on as
 * ref_id.
 */
package com.share.symplifitrade.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.share.symplifitrade.AppController;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    public void onReceive(Context context, Intent intent)
    {
        final String referrer = intent.getStringExtra("tracking_id");

        if (referrer != null) {
            Log.i("MyApp", "Received the following intent " + referrer);
            SharedPreferences sharedPreferences= AppController.getSpIsInstall();
            // A missing key and an empty saved value both give "", and either one skips the
            // launch.
            String CheckRegister = sharedPreferences.getString(SPUtils.IS_INSTALL_MobileNo, "");

            if (!CheckRegister.equalsIgnoreCase("")) {
                Intent callIntent = new Intent();
                callIntent.setClassName("com.share.symplifitrade", "com.share.symplifitrade.Register_User_Activity");
                callIntent.putExtra("ref_id", referrer);
                // NEW_TASK is needed because the start comes from a receiver context, not an
                // activity.
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                context.startActivity(callIntent);
            }
        }
    }
}
