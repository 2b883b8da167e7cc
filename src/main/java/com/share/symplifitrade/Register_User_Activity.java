/*
 * Collects a mobile number and an optional email, validates them, and asks a web service to send a
 * registration OTP to that number. Control runs from the Next click through ValidateData to a
 * delayed executemethodtoSendRegistrationOTP. When the response has a non-empty Data array and a
 * True Status, executeOTPScreen passes the first entry's OTP, the number and the email to
 * Register_Activity, which replaces this screen. The mobile and email fields are set by
 * ValidateData and read by the later steps. Extras can prefill both inputs, and a banner ad
 * follows the activity lifecycle.
 */
package com.share.symplifitrade;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.QueryUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class Register_User_Activity extends AppCompatActivity {
    private static final String TAG = "Register_User_Activity";
    /**
     * Filled by ValidateData. mobile is trimmed only when it is sent, while the length check uses
     * the untrimmed text.
     */
    private String mobile, email = "";
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    private TextInputEditText edtxt_email, edtxt_mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" " + getResources().getString(R.string.app_name));
        getSupportActionBar().setSubtitle("");

        edtxt_email = (TextInputEditText) findViewById(R.id.edtxt_email);
        edtxt_mobile = (TextInputEditText) findViewById(R.id.edtxt_mobile);
        Button btn_next = (Button) findViewById(R.id.btn_next);

        // Prefills from the extras "Mobile" and "email". The locals shadow the fields, which stay
        // unset until ValidateData runs. The outgoing extra in executeOTPScreen is keyed "Email"
        // with a capital E.
        if (getIntent().getExtras() != null) {
            String mobile = getIntent().getStringExtra("Mobile");
            edtxt_mobile.setText(mobile);

            String email = getIntent().getStringExtra("email");
            edtxt_email.setText(email);
        }

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboardOnClick(Register_User_Activity.this, v);
                ValidateData();
            }
        });
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Input is not trimmed here, so " 9876543210" is 11 characters and fails the length check. The
     * rules run in order and stop at the first failure. Email is optional and is checked with
     * isValidMail only when it is non-empty.
     */
    private void ValidateData() {
        mobile = edtxt_mobile.getText().toString();
        email = edtxt_email.getText().toString();

        View focusView = null;
        boolean cancel = false;
        if (TextUtils.isEmpty(mobile)) {
            AppUtils.alertDialog(this, getResources().getString(R.string.error_required_mobile_number));
            focusView = edtxt_mobile;
            cancel = true;
        } else if (mobile.length() != 10) {
            AppUtils.alertDialog(this, getResources().getString(R.string.error_invalid_mobile_number));
            focusView = edtxt_mobile;
            cancel = true;
        } else if (!TextUtils.isEmpty(email)) {
            if (!AppUtils.isValidMail(email)) {
                AppUtils.alertDialog(this, getResources().getString(R.string.error_invalid_email));
                focusView = edtxt_email;
                cancel = true;
            }
        }

        if (cancel) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The OTP request runs 500 ms later through a Handler. That Handler is created on the
            // main thread during the click, so the task starts from the main thread, and the
            // network is checked again at that point.
            if (AppUtils.isNetworkAvailable(this)){
                Runnable runnable = new Runnable() {
                    public void run() {
                        executemethodtoSendRegistrationOTP();
                    }
                };

                Handler handler = new Handler();
                handler.postDelayed(runnable, 500);
            } else {
                AppUtils.alertDialog(Register_User_Activity.this, getResources().getString(R.string.txt_networkAlert));
            }
        }
    }

    /**
     * Requests the OTP in the background behind a progress dialog. If the network check fails at
     * this point, no task runs and nothing is shown.
     */
    private void executemethodtoSendRegistrationOTP() {
        try {
            if (AppUtils.isNetworkAvailable(this)){
                @SuppressLint("StaticFieldLeak")
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

                    @Override
                    protected void onPreExecute() {
                        AppUtils.showProgressDialog(Register_User_Activity.this);
                    }

                    @Override
                    protected String doInBackground(Void... voids) {
                        String jsonStr="";
                        try{
                            List<NameValuePair> parameters = new ArrayList<NameValuePair>();
                            // Only the trimmed number is sent, and the email is not part of this
                            // request.
                            parameters.add(new BasicNameValuePair("MobileNo", mobile.trim()));
                            jsonStr = AppUtils.callWebServiceWithMultiParam(Register_User_Activity.this, parameters,
                                    QueryUtils.methodtoSendRegistrationOTP, TAG);
                            Log.e("otpres", "response received");
                        }catch (Exception e){
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Register_User_Activity.this);
                        }
                        return jsonStr;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            AppUtils.dismissProgressDialog();
                            JSONObject obj = new JSONObject(result);
                            JSONArray array = obj.getJSONArray("Data");
                            // An empty Data array shows the server Message whatever the Status
                            // says. When Data has entries, Status must equal "True" ignoring case,
                            // and the OTP is read from the first element only.
                            if (array.length() > 0) {
                                if (obj.getString("Status").equalsIgnoreCase("True")) {
                                    String OTP = array.getJSONObject(0).getString("OTP");
                                    executeOTPScreen(OTP);
                                } else {
                                    AppUtils.alertDialog(Register_User_Activity.this,obj.getString("Message"));
                                }
                            } else {
                                AppUtils.alertDialog(Register_User_Activity.this, obj.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Register_User_Activity.this);
                        }
                    }
                };
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e){
            e.printStackTrace();
            AppUtils.showExceptionDialog(Register_User_Activity.this);
        }
    }

    /**
     * Passes the number, the email and the OTP as extras. It clears the task so Register_Activity
     * becomes the only screen, then finishes this one.
     */
    private void executeOTPScreen(String OTP) {
        Intent i = new Intent(Register_User_Activity.this,Register_Activity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("Mobile",mobile);
        i.putExtra("Email",email);
        i.putExtra("OTP",OTP);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumes the home event by returning true after acting as Back, so the superclass does
        // not see it.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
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
