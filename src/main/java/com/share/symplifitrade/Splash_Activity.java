/*
 * Runs the splash screen: it resets the news flag, makes sure the network is up and the
 * phone-state permission is granted, then checks the app version with the server. If the server
 * rejects the version, a blocking update dialog points the user to the store. Otherwise the tips
 * list is fetched, flattened into AppController.AllTips, and LoginActivity is opened after a short
 * delay. Each network step runs in an AsyncTask and starts the next step from onPostExecute on the
 * UI thread, so the order is always version check, then tips, then login.
 */
package com.share.symplifitrade;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.QueryUtils;
import com.share.symplifitrade.Utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Splash_Activity extends AppCompatActivity {

    private final String TAG = Splash_Activity.class.getSimpleName();
    /**
     * Filled from PackageInfo in onCreate and sent to the server as the "Versioninfo" parameter;
     * it stays 0 if the package lookup throws.
     */
    private int versionCode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionCode = pInfo.versionCode;

            // Resets the stored news flag to "0" on every launch; commit() writes synchronously,
            // so the value is saved before the log line reads it back.
            AppController.getSp_news_flag().edit().putString(SPUtils.USER_NEWS_FLAG, "0").commit();
            Log.e("splashnewsflag", AppController.getSp_news_flag().getString(SPUtils.USER_NEWS_FLAG, ""));

            // Only READ_PHONE_STATE is checked here, but a denial leads to a request for the whole
            // PermissionGroup.
            int permissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            if (AppUtils.isNetworkAvailable(Splash_Activity.this)) {
                if (permissionResult != PackageManager.PERMISSION_GRANTED) {
                    // Request code 84 must match the case in onRequestPermissionsResult, or the
                    // result is ignored and the version check never starts.
                    ActivityCompat.requestPermissions(this, PermissionGroup, 84);
                } else {
                    executesGetVersionRequest();
                }
            } else {
                // With no network, nothing is requested at all; the user only sees the network
                // alert.
                AppUtils.alertDialogWithFinish(Splash_Activity.this, getResources().getString(R.string.txt_networkAlert));
            }
        } catch (Exception e) {
            // Any exception in the setup above, including a failed package lookup, ends in this
            // generic alert.
            AppUtils.alertDialogWithFinish(Splash_Activity.this, "Sorry, There seems to be some problem. Try again later");
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 84:
                // Only grantResults[0] is checked, which is READ_PHONE_STATE because it comes
                // first in PermissionGroup. An empty array, which is what an interrupted request
                // returns, falls into the denial branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    executesGetVersionRequest();
                } else {
                    // shouldShowRequestPermissionRationale returns false once the user has chosen
                    // "don't ask again", so that case skips the re-ask dialog and goes to the
                    // settings message.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Splash_Activity.this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Splash_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Splash_Activity.this, Manifest.permission.READ_PHONE_STATE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Splash_Activity.this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Splash_Activity.this, Manifest.permission.CLEAR_APP_CACHE) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Splash_Activity.this, Manifest.permission.GET_ACCOUNTS)) {
                        showDialogOK(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // Asks again with the same code 84, so the answer comes
                                        // back into this same method.
                                        ActivityCompat.requestPermissions(Splash_Activity.this, PermissionGroup, 84);
                                        break;
                                    // Cancel does nothing further, so the splash stays on screen
                                    // and no network call is made.
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        });
                    } else {
                        AppUtils.alertDialogWithFinish(Splash_Activity.this, "Go to settings and Manually Enable these permissions");
                    }
                }
        }
    }

    /**
     * Shows a non-custom dialog whose OK and Cancel buttons both use the given listener; the
     * listener tells them apart by the button constant in which.
     */
    private void showDialogOK(DialogInterface.OnClickListener onClickListener) {

        new AlertDialog.Builder(Splash_Activity.this)
                .setMessage("These Permissions are required for use this Application")
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", onClickListener)
                .create()
                .show();

    }

    /**
     * This is an instance field, so it is set up when the object is built and is ready before
     * onCreate uses it, even though it is written further down.
     */
    private String[] PermissionGroup = {Manifest.permission.READ_PHONE_STATE
            , Manifest.permission.GET_TASKS};

    private void executesGetVersionRequest() {
        try {
            if (AppUtils.isNetworkAvailable(Splash_Activity.this)) {
                // The network call runs in doInBackground. Parsing and navigation happen in
                // onPostExecute, which runs on the UI thread.
                AsyncTask<Void, Void, String> mFetchService = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected String doInBackground(Void... params) {
                        String response = null;
                        try {
                            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                            nameValuePairs.add(new BasicNameValuePair("Versioninfo", versionCode + ""));
                            // The server method name comes from QueryUtils.methodToGetVersion, and
                            // the only parameter is the version code as a string, for example
                            // "12".
                            response = AppUtils
                                    .callWebServiceWithMultiParam(
                                            Splash_Activity.this,
                                            nameValuePairs,
                                            QueryUtils.methodToGetVersion,
                                            TAG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Splash_Activity.this);
                        }
                        // Stays null if the call threw; onPostExecute then fails at new
                        // JSONObject(null), and its catch shows the exception dialog.
                        return response;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            // The expected shape is {"Data":[{"Status":..., "Msg":...}]}. Only the
                            // first element is read.
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            // Only a case-insensitive "False" triggers the update dialog. Any
                            // other Status, such as "True" or "yes", moves on to the tips request.
                            if (jsonArray.getJSONObject(0).getString("Status").equalsIgnoreCase("False"))
                                showUpdateDialog(jsonArray.getJSONObject(0).getString("Msg"));
                            else
                                executeTipsList();

                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Splash_Activity.this);

                        }
                    }
                };
                // THREAD_POOL_EXECUTOR lets this task run in parallel, instead of queuing it on
                // the default serial executor.
                mFetchService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(Splash_Activity.this);

        }
    }

    private void showUpdateDialog(String strMSG) {
        try {
            final Dialog dialog = AppUtils.createDialog(Splash_Activity.this, false);
            // Not cancelable, so the back button cannot close it; the only visible way out is the
            // update button.
            dialog.setCancelable(false);


            TextView txt_DialogTitle = (TextView) dialog.findViewById(R.id.txt_DialogTitle);
            // The server message is run through Html.fromHtml, so it may contain simple markup
            // such as bold text or line breaks.
            txt_DialogTitle.setText(Html.fromHtml(strMSG));

            TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
            txt_submit.setText("Update Now");
            txt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();

                        // finish() only schedules the activity to close, so the startActivity
                        // calls below still run from this context.
                        finish();

                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }


                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
            // The "Update Later" button is set up but hidden, so the update is effectively
            // required.
            txt_cancel.setVisibility(View.GONE);
            txt_cancel.setTextColor(getResources().getColor(R.color.color__bg_orange));
            txt_cancel.setText("Update Later");
            txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(Splash_Activity.this);
        }
    }

    private void executeTipsList() {
        AsyncTask<Void, Void, String> mTipService = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Starts as an empty string rather than null. If the call fails, new
                // JSONObject("") throws in onPostExecute and the generic problem alert is shown.
                String response = "";
                try {
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    // The tips request sends no parameters.
                    response = AppUtils
                            .callWebServiceWithMultiParam(
                                    Splash_Activity.this,
                                    nameValuePairs,
                                    QueryUtils.methodToGetTips,
                                    TAG);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                try {
                    AppUtils.dismissProgressDialog();
                    JSONObject js = new JSONObject(response);
                    // The expected shape is {"Status":"True","OldTips":[...],"NewTips":[...]}. Any
                    // other Status shows the server's "Message" text instead.
                    if (js.getString("Status").equalsIgnoreCase("True")) {
                        JSONArray jsonArrayOld = js.getJSONArray("OldTips");
                        JSONArray jsonArrayNew = js.getJSONArray("NewTips");
                        getTipsResults(jsonArrayNew, jsonArrayOld);
                    } else {
                        AppUtils.alertDialogWithFinish(Splash_Activity.this, js.getString("Message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.alertDialogWithFinish(Splash_Activity.this, "Sorry, There seems to be some problem. Try again later");
                }
            }
        };
        mTipService.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Flattens each tip into a HashMap of strings and appends it to the shared
     * AppController.AllTips list, new tips first and then old ones. DataFlag marks the first tip
     * of each calendar day, which makes a date-header row possible.
     */
    private void getTipsResults(JSONArray jsonArrayNew, JSONArray jsonArrayOld) {

        try {
            // The shared list is emptied first, so relaunching the splash does not duplicate tips.
            AppController.AllTips.clear();
            // Holds the day label of the previous tip. It is not reset between the two loops, so
            // the first old tip gets DataFlag "0" if it falls on the same day as the last new tip.
            String PreDate = "";
            for (int i = 0; i < jsonArrayNew.length(); i++) {
                JSONObject jsonObject = jsonArrayNew.getJSONObject(i);
                HashMap<String, String> tipsTempResult = new HashMap<>();
                tipsTempResult.put("TipsText", jsonObject.getString("TipDescription"));
                tipsTempResult.put("TID", jsonObject.getString("TID"));
                tipsTempResult.put("TipHeading", jsonObject.getString("TipHeading"));
                tipsTempResult.put("TimeStamp", Symplify
                        .getDateFromAPIDate(jsonObject
                                .getString("TipDate")));
                tipsTempResult.put("TipDate", Symplify
                        .getOnlyDateFromAPIDate(jsonObject
                                .getString("TipDate")));

                // DataFlag is "0" when this tip falls on the same day label as the previous one,
                // otherwise "1". For example, days Mon, Tue 02 / Mon, Tue 02 / Wed, Tue 03 give
                // flags 1, 0, 1.
                if (PreDate.equalsIgnoreCase(Symplify
                        .getOnlyDateFromAPIDate(jsonObject
                                .getString("TipDate"))))
                    tipsTempResult.put("DataFlag", "0");
                else tipsTempResult.put("DataFlag", "1");

                PreDate = Symplify.
                        getOnlyDateFromAPIDate(jsonObject
                                .getString("TipDate").trim());

                AppController.AllTips.add(tipsTempResult);
            }

            for (int i = 0; i < jsonArrayOld.length(); i++) {
                JSONObject jsonObject = jsonArrayOld.getJSONObject(i);
                HashMap<String, String> tipsTempResult = new HashMap<>();
                tipsTempResult.put("TipsText", jsonObject.getString("TipDescription"));
                tipsTempResult.put("TID", jsonObject.getString("TID"));
                tipsTempResult.put("TipHeading", jsonObject.getString("TipHeading"));
                tipsTempResult.put("TimeStamp", Symplify
                        .getDateFromAPIDate(jsonObject
                                .getString("TipDate")));
                tipsTempResult.put("TipDate", Symplify
                        .getOnlyDateFromAPIDate(jsonObject
                                .getString("TipDate")));

                if (PreDate.equalsIgnoreCase(Symplify
                        .getOnlyDateFromAPIDate(jsonObject
                                .getString("TipDate"))))
                    tipsTempResult.put("DataFlag", "0");
                else tipsTempResult.put("DataFlag", "1");

                PreDate = Symplify.
                        getOnlyDateFromAPIDate(jsonObject
                                .getString("TipDate").trim());

                AppController.AllTips.add(tipsTempResult);
            }
            // Only reached if both arrays parsed without an exception; any bad entry sends control
            // to the catch and stops the move to login.
            moveNextScreen();
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.alertDialogWithFinish(Splash_Activity.this, "Sorry, There seems to be some problem. Try again later");
        }
    }

    private void moveNextScreen() {
        try {
            startSplash(new Intent(Splash_Activity.this, LoginActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(Splash_Activity.this);
        }
    }

    private void startSplash(final Intent intent) {
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    // CLEAR_TASK together with NEW_TASK removes the splash from the back stack, so
                    // pressing back on the next screen does not return here.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
            };
            Handler handler = new Handler();
            // The Handler is created on the UI thread, so the runnable runs there 1500 ms later,
            // which keeps the splash visible for that long.
            handler.postDelayed(runnable, 1500);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(Splash_Activity.this);
        }
    }
}
