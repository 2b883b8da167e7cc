/*
 * First step of password reset: validates a ten-character mobile number, sends it in a GET to
 * ForgotPassword_CheckNumber, and on a "True" status opens Forgot_otp with the LID and OTP from
 * the first Data entry. Two number labels double as call buttons. The tapped label's text is kept
 * in the call field, so a call blocked on the CALL_PHONE permission can be retried from
 * onRequestPermissionsResult once the user grants it. The progress bar is shown before the request
 * and hidden by both callbacks.
 */
package com.share.symplifitrade;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.share.symplifitrade.Utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {
    TextInputEditText forgot_phone;
    TextInputLayout for_til_forgot_phone;
    ProgressBar forgot_progress;
    Button forgot_pass_next;
    TextView for_no1, for_no21;
    String call;
    RequestQueue rQueue;
    /**
     * Request code that ties the permission result back to callPhoneNumber; results with any other
     * code are ignored.
     */
    private final int CALL_REQUEST = 100;

    /**
     * Masks screenLayout down to its size bits and compares the bucket, so large and xlarge
     * screens give true and small or normal give false.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pass);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" " + (getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("");

        forgot_phone = findViewById(R.id.forgot_phone);
        for_til_forgot_phone = findViewById(R.id.for_til_forgot_phone);
        forgot_progress = findViewById(R.id.forgot_progress);
        forgot_progress.setVisibility(View.GONE);

        forgot_pass_next = findViewById(R.id.forgot_pass_next);
        forgot_pass_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forgot_phone.getText().toString().matches("")) {
                    AppUtils.alertDialog(ForgotPassword.this, "Please enter the mobile number");

                } else if (!(forgot_phone.getText().toString().length() == 10)) {
                    // Reached when the field is not exactly 10 characters; only the length is
                    // checked, so "98765 4321" with a space passes this test.
                    AppUtils.alertDialog(ForgotPassword.this, "Please enter the valid mobile number");

                } else {
                    if (isNetworkConnected()) {
                        displayLoader();
                        forgotpass();
                    } else {
                        AppUtils.alertDialog(ForgotPassword.this, "Please Connect the internet!");

                    }
                }
            }
        });

        for_no1 = findViewById(R.id.for_no1);
        for_no21 = findViewById(R.id.for_no21);


        for_no1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label's shown text is the number dialed, so whatever the layout displays
                // there is put after tel:.
                call = for_no1.getText().toString();
                callPhoneNumber();
            }
        });

        for_no21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call = for_no21.getText().toString();
                callPhoneNumber();
            }
        });


    }

    private void displayLoader() {
        forgot_progress.setVisibility(View.VISIBLE);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    private void forgotpass() {
        // The number is appended to the query string as typed, so the validated ten characters
        // reach the server unchanged.
        String url = Symplify.api + "ForgotPassword_CheckNumber?Mobile=" +
                forgot_phone.getText().toString();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                forgot_progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String status = jsonObject.getString("Status");
                    Log.e("status", status);
                    // Only the exact string True succeeds; any other value, including "true",
                    // shows the server Message instead.
                    if (status.matches("True")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Data");
                        // Only the first Data entry is used; an empty array throws JSONException
                        // and ends in the exception dialog.
                        JSONObject jsonObject1 = jsonArray.getJSONObject(0);
                        final String LID = jsonObject1.getString("LID");
                        final String OTP = jsonObject1.getString("OTP");
                        Log.e("trace", LID);

                        Intent intent = new Intent(ForgotPassword.this, Forgot_otp.class);
                        intent.putExtra("LID", LID);
                        intent.putExtra("OTP", OTP);
                        // This activity is not finished, so Back from the OTP screen returns here
                        // with the number still filled in.
                        startActivity(intent);

                    } else {
                        final String message = jsonObject.getString("Message");
                        AppUtils.alertDialog(ForgotPassword.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showExceptionDialog(ForgotPassword.this);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                forgot_progress.setVisibility(View.GONE);
                AppUtils.showExceptionDialog(ForgotPassword.this);
            }
        });
        // Created once and reused, so a second lookup on this screen goes through the same queue.
        if (rQueue == null) rQueue = Volley.newRequestQueue(this);
        rQueue.add(stringRequest);
    }

    /**
     * This is to call the number
     */
    public void callPhoneNumber() {
        try {
            // Runtime permissions exist from API 23, the first level above LOLLIPOP_MR1; older
            // devices grant CALL_PHONE at install and skip straight to the call.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ActivityCompat.checkSelfPermission(ForgotPassword.this,
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ForgotPassword.this, new
                            String[]{Manifest.permission.CALL_PHONE}, CALL_REQUEST);

                    // Returning here leaves the call to onRequestPermissionsResult, which calls
                    // this method again once permission is granted.
                    return;
                }
            }

            // ACTION_CALL starts the call directly instead of opening the dialer for confirmation,
            // which is why CALL_PHONE is needed.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + call));
            startActivity(callIntent);
        } catch (Exception e) {
            // Any failure, such as no app able to handle the intent, is only logged and the tap
            // does nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CALL_REQUEST) {
            // An empty grantResults array means the request was interrupted and is treated like a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The retry reads the call field, which still holds the label tapped before the
                // permission prompt.
                callPhoneNumber();
            } else {
                Toast.makeText(ForgotPassword.this, getResources().getString(R.string.call_permission_denied_message), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
