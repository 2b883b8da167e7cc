/*
 * Completes sign-up once an OTP has been sent. The expected OTP and the new member's details
 * arrive as Intent extras. The Next button checks the typed code against the expected one and, if
 * they agree, posts the details plus the Firebase token to the registration method off the main
 * thread through an AsyncTask. A "True" Status clears the task and restarts at LoginActivity so
 * the user can sign in with the new account. Any other Status shows the server's Message, and
 * exceptions show the generic error dialog.
 */
package com.share.symplifitrade;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.QueryUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class OtpScreen extends AppCompatActivity {
    private static final String TAG = "OtpScreen";
    TextInputEditText otp_code;
    Button otp_next;
    ProgressBar otp_progress;
    /**
     * Each is filled once from the starting Intent; a missing extra leaves its field null.
     */
    String otp, Name, EmailID, MobileNo, Password, ReferCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" " + (getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("");

        try {
            Intent intent = getIntent();
            otp = intent.getStringExtra("otp");
            Name = intent.getStringExtra("Name");
            EmailID = intent.getStringExtra("EmailID");
            MobileNo = intent.getStringExtra("MobileNo");
            Password = intent.getStringExtra("Password");
            ReferCode = intent.getStringExtra("ReferCode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        otp_code = findViewById(R.id.otp_code);
        otp_progress = findViewById(R.id.otp_progress);
        otp_progress.setVisibility(View.GONE);
        otp_next = findViewById(R.id.otp_next);

        otp_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: empty, then a length other than 6, then a mismatch with
                // the expected code. The first check that fails shows its alert and stops the tap.
                if (otp_code.getText().toString().matches("")) {
                    AppUtils.alertDialog(OtpScreen.this, "Enter the OTP");

                } else if (!(otp_code.getText().toString().length() == 6)) {
                    AppUtils.alertDialog(OtpScreen.this, "Enter the valid OTP");
                } else if (!otp_code.getText().toString().matches(otp)) {
                    AppUtils.alertDialog(OtpScreen.this, "OTP is not match.");

                } else {
                    // The pair names are the form field names the registration method receives,
                    // sent in the order they are added.
                    List<NameValuePair> parameters = new ArrayList<>();
                    parameters.add(new BasicNameValuePair("Name", Name));
                    parameters.add(new BasicNameValuePair("MobileNo", MobileNo));
                    parameters.add(new BasicNameValuePair("EmailID", EmailID));
                    parameters.add(new BasicNameValuePair("Password", Password));
                    parameters.add(new BasicNameValuePair("ReferCode", ReferCode));
                    parameters.add(new BasicNameValuePair("DeviceID", FirebaseInstanceId.getInstance().getToken()));
                    executeMemberRegistrationRequest(parameters);
                }

            }
        });
    }

    private void executeMemberRegistrationRequest(final List<NameValuePair> postParameters) {
        try {
            // With no network nothing happens: no alert is shown and no request is sent.
            if (AppUtils.isNetworkAvailable(OtpScreen.this)) {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        otp_progress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected String doInBackground(Void... unused) {
                        String result = null;
                        try {
                            // Runs on a pool thread. A failure leaves result null and posts the
                            // error dialog through showExceptionDialog, which switches to the UI
                            // thread itself.
                            result = AppUtils.callWebServiceWithMultiParam(OtpScreen.this, postParameters,
                                    QueryUtils.methodtoUserReg, TAG);
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(OtpScreen.this);
                        }
                        return result;
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        try {
                            otp_progress.setVisibility(View.GONE);
                            // A null result from a failed call makes the JSONObject constructor
                            // throw, which lands in the catch below.
                            JSONObject json = new JSONObject(result);
                            // The Status is compared ignoring case, so "true" and "TRUE" both
                            // count as success.
                            if (json.getString("Status").equalsIgnoreCase("True")) {
                                Intent intent = new Intent(OtpScreen.this, LoginActivity.class);
                                // CLEAR_TASK together with NEW_TASK empties the back stack, so
                                // Back from LoginActivity cannot return to the sign-up screens.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.putExtra("msg", "");
                                startActivity(intent);
                                finish();
                            } else {
                                AppUtils.alertDialog(OtpScreen.this, json.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(OtpScreen.this);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(OtpScreen.this);
        }
    }
}
