/*
 * Collects a ten-digit mobile number and a name, registers them with a web service together with
 * the push token and device identifier, then records the install locally and reports device
 * details before opening the main screen. Control runs from the Next click through ValidateData
 * and createRegistrationRequest to executeMemberRegistrationRequest, whose background call posts
 * the form. On success its onPostExecute stores the install flag and chains into
 * executeToSendApprunCount, whose own success opens MainActivity and finishes this screen. The
 * name and mobile fields are written by ValidateData and read by both later network steps, so
 * validation must run first. A banner ad is loaded in onCreate and follows the activity lifecycle.
 */
package com.share.symplifitrade;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.QueryUtils;
import com.share.symplifitrade.Utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Register_Activity extends AppCompatActivity {
    private static final String TAG = "Register_Activity";
    String message;
    /**
     * Set by ValidateData from the trimmed inputs. mobile is reused by the registration form, the
     * stored install record and both MobileNo fields of the usage report.
     */
    private String name, mobile;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private Button button_next;
    /**
     * edtxt_otp holds the mobile number: ValidateData reads it into mobile, and edtxt_fname into
     * name.
     */
    private TextInputEditText edtxt_otp, edtxt_fname;

    /**
     * Masks the screen-size bits of the layout configuration and compares them numerically, so
     * LARGE and any larger size class count as a tablet. The usage report uses this to send HType
     * as Tablet or Smartphone.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Both are requested together when the Next button finds READ_PHONE_STATE missing, but only
     * READ_PHONE_STATE is checked before the flow continues.
     */
    private String[] PermissionGroup = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_TASKS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the soft keyboard closed when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        getSupportActionBar().setTitle(" " + getResources().getString(R.string.app_name));
        getSupportActionBar().setSubtitle("");

        edtxt_otp = (TextInputEditText) findViewById(R.id.edtxt_otp);
        edtxt_otp.setEnabled(true);


        edtxt_fname = (TextInputEditText) findViewById(R.id.edtxt_fname);
        button_next = (Button) findViewById(R.id.button_next);


        button_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboardOnClick(Register_Activity.this, view);

                // Registration reads the device identifier, so the form is validated only once
                // READ_PHONE_STATE is granted. This activity does not override
                // onRequestPermissionsResult, so after granting the user has to tap Next again.
                if (ContextCompat.checkSelfPermission(Register_Activity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    ValidateData();
                } else {
                    // 84 is the request code handed back with the permission result.
                    ActivityCompat.requestPermissions(Register_Activity.this, PermissionGroup, 84);

                }
            }
        });
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        // Loads in the background. The view is then paused, resumed and destroyed in step with the
        // activity.
        mAdView.loadAd(adRequest);

    }

    /**
     * Checks the fields in order, and the first failure wins: empty mobile, then a mobile that is
     * not exactly 10 characters after trimming, then an empty name. For example " 98765 43210"
     * trims to "98765 43210", which is 11 characters and is rejected as invalid. Only the length
     * is checked, not the digits. Registration starts only when every check passes and a network
     * is available.
     */
    private void ValidateData() {
        mobile = edtxt_otp.getText().toString().trim();
        name = edtxt_fname.getText().toString().trim();

        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(mobile)) {
            AppUtils.alertDialog(this, getResources().getString(R.string.error_required_mobile_number));
            focusView = edtxt_otp;
            cancel = true;
        } else if (mobile.length() != 10) {
            AppUtils.alertDialog(this, getResources().getString(R.string.error_invalid_mobile_number));
            focusView = edtxt_otp;
            cancel = true;
        } else if (TextUtils.isEmpty(name)) {
            AppUtils.alertDialog(this, "Name is Required");
            focusView = edtxt_fname;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Without a connection only an alert is shown and nothing is sent.
            if (AppUtils.isNetworkAvailable(this)) {
                createRegistrationRequest();
            } else {
                AppUtils.alertDialog(Register_Activity.this,
                        getResources().getString(R.string.txt_networkAlert));
            }
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home arrow acts like the Back button, and the event still falls through to
        // the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the registration form: Name, MobileNo, an empty EmailID, the Firebase token as
     * DeviceID and the device identifier as IMEINo. Any exception while building it is only
     * logged, and no request is sent.
     */
    private void createRegistrationRequest() {
        try {
            List<NameValuePair> parameters = new ArrayList<>();
            // The token can be null if none has been issued yet. The log records only whether one
            // arrived, and a null token is still added as DeviceID.
            String TokenId = FirebaseInstanceId.getInstance().getToken();
            Log.e(TAG, "sendRegistrationToServer: " + (TokenId != null ? "token received" : "no token"));

            TelephonyManager telephonyManager = ((TelephonyManager) Register_Activity.this
                    .getSystemService(Context.TELEPHONY_SERVICE));
            String IMEINo = "";
            try {
                // If READ_PHONE_STATE was revoked after the click check, the method returns here
                // and no request is sent.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                } else {
                    // The concatenation with an empty string turns a null device ID into the text
                    // "null".
                    IMEINo = "" + telephonyManager.getDeviceId();
                }
            } catch (Exception ex) {

            }
            parameters.add(new BasicNameValuePair("Name", name));
            parameters.add(new BasicNameValuePair("MobileNo", mobile));
            parameters.add(new BasicNameValuePair("EmailID", ""));
            parameters.add(new BasicNameValuePair("DeviceID", TokenId));
            parameters.add(new BasicNameValuePair("IMEINo", IMEINo));

            executeMemberRegistrationRequest(parameters);

        } catch (Exception e) {
            Log.e("Exception", "" + e);
        }
    }

    /**
     * Runs the registration call off the main thread and shows a progress dialog while it runs.
     * The network is checked again here, and if it is unavailable no task starts and no dialog
     * appears.
     */
    private void executeMemberRegistrationRequest(final List<NameValuePair> postParameters) {
        try {
            if (AppUtils.isNetworkAvailable(Register_Activity.this)) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        AppUtils.showProgressDialog(Register_Activity.this);
                    }

                    @Override
                    protected String doInBackground(Void... unused) {
                        String result = null;
                        try {
                            // Returns the raw response text. If the call throws, result stays
                            // null, so parsing in onPostExecute fails and ends in its catch.
                            result = AppUtils.callWebServiceWithMultiParam(Register_Activity.this, postParameters,
                                    QueryUtils.methodtoUserReg, TAG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Register_Activity.this);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            AppUtils.dismissProgressDialog();
                            JSONObject json = new JSONObject(result);
                            // Status is compared with "True" ignoring case. Any other value shows
                            // the server's Message, and the user stays on this screen.
                            if (json.getString("Status").equalsIgnoreCase("True")) {
                                // Sets the install flag and stores the registered number. commit()
                                // writes synchronously, so both values are saved before the usage
                                // report starts.
                                AppController.getSpIsInstall().edit()
                                        .putBoolean(SPUtils.IS_INSTALL, true)
                                        .putString(SPUtils.IS_INSTALL_MobileNo, "" + mobile).commit();
                                executeToSendApprunCount();

                            } else {
                                AppUtils.alertDialog(Register_Activity.this, json.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Register_Activity.this);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(Register_Activity.this);
        }
    }

    /**
     * After a successful registration, sends a one-off usage report describing the device, the SIM
     * and the connection type. Only a True Status from this second call opens the main screen. Any
     * other Status shows the server message through alertDialogWithFinish, and an unparseable
     * response shows the exception dialog.
     */
    private void executeToSendApprunCount() {
        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            protected String doInBackground(Void... unused) {
                String result = "";
                try {

                    List<NameValuePair> parameters = new ArrayList<>();
                    TelephonyManager telephonyManager = ((TelephonyManager) Register_Activity.this
                            .getSystemService(Context.TELEPHONY_SERVICE));
                    String DeviceID = "";
                    if (ActivityCompat.checkSelfPermission(Register_Activity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    }
                    // Each telephony value is concatenated with an empty string, so a null return
                    // is sent as the text "null" rather than left out.
                    DeviceID = "" + telephonyManager.getDeviceId();
                    String MobileNo1 = "" + telephonyManager.getLine1Number();
                    String operatorname = "" + telephonyManager.getSimOperatorName();
                    String operatorCountry = "" + telephonyManager.getSimCountryIso();
                    String SIMSerialNo = "" + telephonyManager.getSimSerialNumber();
                    String SIMSubscriberId = "" + telephonyManager.getSubscriberId();
                    String ConnectThru = AppUtils.isNetworkWifiMobileData(Register_Activity.this) + "";

                    if (!MobileNo1.equalsIgnoreCase("null")) {
                        if (MobileNo1.equalsIgnoreCase("")) {
                        }
                    }
                    // Both MobileNo fields carry the number the user typed, not the SIM line
                    // number read above.
                    parameters.add(new BasicNameValuePair("MobileNo1", mobile + ""));
                    parameters.add(new BasicNameValuePair("MobileNo2", mobile + ""));
                    parameters.add(new BasicNameValuePair("IMEINo", DeviceID + ""));
                    parameters.add(new BasicNameValuePair("ConnectThru", ConnectThru));
                    parameters.add(new BasicNameValuePair("OperatorName", "" + operatorname));
                    parameters.add(new BasicNameValuePair("OperatorCountry", operatorCountry + ""));
                    parameters.add(new BasicNameValuePair("SIMSerialNo", SIMSerialNo + ""));
                    parameters.add(new BasicNameValuePair("SIMSubscriberId", SIMSubscriberId + ""));
                    // SIMIMEINo is always sent empty. The device identifier goes in IMEINo
                    // instead.
                    parameters.add(new BasicNameValuePair("SIMIMEINo", ""));

                    if (isTablet(Register_Activity.this)) {
                        parameters.add(new BasicNameValuePair("HType", "Tablet"));
                    } else {
                        parameters.add(new BasicNameValuePair("HType", "Smartphone"));
                    }
                    // Keys are sent exactly as spelled, including vrsion. DeviceModel carries
                    // Build.MANUFACTURER and DeviceName carries Build.MODEL.
                    parameters.add(new BasicNameValuePair("vrsion", "" + AppUtils.getAppVersionName(Register_Activity.this) + ""));
                    parameters.add(new BasicNameValuePair("DeviceModel", "" + Build.MANUFACTURER + ""));
                    parameters.add(new BasicNameValuePair("DeviceName", "" + Build.MODEL + ""));
                    parameters.add(new BasicNameValuePair("Remarks", "New User Registered"));

                    // Logged under the tag "Splash" instead of TAG. On any exception result stays
                    // "", so new JSONObject in onPostExecute throws and the exception dialog is
                    // shown.
                    result = AppUtils.callWebServiceWithMultiParam(Register_Activity.this, parameters,
                            QueryUtils.methodToSendAppUseHistory, "Splash");

                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                /*request garbage collection*/
                System.gc();
                Runtime.getRuntime().gc();
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("Status").equalsIgnoreCase("True")) {
                        showLoginDialog();
                    } else {
                        AppUtils.alertDialogWithFinish(Register_Activity.this, obj.getString("Message"));
                    }
                } catch (Exception e) {
                    AppUtils.showExceptionDialog(Register_Activity.this);
                    e.printStackTrace();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Starts MainActivity in a fresh task with the back stack cleared, then finishes this screen,
     * so Back cannot return to registration.
     */
    private void showLoginDialog() {
        try {
            Intent i = new Intent(Register_Activity.this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } catch (Exception ex) {
            ex.printStackTrace();
            AppUtils.showExceptionDialog(Register_Activity.this);
        }
    }

    @Override
    public void onPause() {
        // Pauses the ad before the activity pauses. onResume resumes it only after the superclass
        // has resumed.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the activity itself is torn down.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }
}
