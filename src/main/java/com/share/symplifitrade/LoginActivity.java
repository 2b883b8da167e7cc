/*
 * Signs a user in by mobile number and password. onCreate first sends a user who is already logged
 * in straight to MainActivity. Otherwise the Next button checks the fields in order, checks for a
 * network, shows the progress bar and calls login, which sends one Volley GET carrying the number,
 * the URI-encoded password and the Firebase token. On a "True" status the first entry of Data is
 * stored through Symplify.createLoginSession and MainActivity replaces this screen; any other
 * status shows the server's Message. The forgot and register links each open their own screen.
 */
package com.share.symplifitrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.share.symplifitrade.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    TextInputEditText login_phone, login_password;
    ProgressBar login_progress;
    Button login_next;
    TextView login_forgot, login_register;
    /**
     * Session store, built in onCreate before anything else reads it.
     */
    Symplify session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        session = new Symplify(getApplicationContext());
        if (session.isLoggedIn()) {
            // user is already logged in. Redirect him to Main Activity
            Intent i = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(i);
            finish();
            // Returning after finish keeps the rest of onCreate from running, so no toolbar or
            // listeners are set up for a screen that is already closing.
            return;
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" " + (getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("");

        login_phone = findViewById(R.id.login_phone);
        login_password = findViewById(R.id.login_password);
        login_progress = findViewById(R.id.login_progress);
        login_progress.setVisibility(View.GONE);

        login_next = findViewById(R.id.login_next);
        login_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, so each tap shows at most
                // one alert: an empty number, then a length other than exactly 10 (for example
                // "98765" fails), then an empty password. matches("") is true only for the empty
                // string.
                if (login_phone.getText().toString().matches("")) {
                    AppUtils.alertDialog(LoginActivity.this, "Please enter the mobile number");

                } else if (!(login_phone.getText().toString().length() == 10)) {
                    AppUtils.alertDialog(LoginActivity.this, "Please enter the valid mobile number");

                } else if (login_password.getText().toString().matches("")) {
                    AppUtils.alertDialog(LoginActivity.this, "Please enter the password");

                } else {
                    // Only checks whether any active network exists; without one nothing is sent
                    // and the progress bar stays hidden.
                    if (AppUtils.isNetworkAvailable(LoginActivity.this)) {
                        displayLoader();
                        login();
                    } else {
                        AppUtils.alertDialog(LoginActivity.this, "Please Connect the internet!");

                    }
                }
            }
        });

        login_forgot = findViewById(R.id.login_forgot);
        login_register = findViewById(R.id.login_register);

        login_forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, ForgotPassword.class));
            }
        });

        login_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, TestRegister.class));
            }
        });
    }

    private void displayLoader() {
        login_progress.setVisibility(View.VISIBLE);
    }

    private void login() {
        // The password goes through Uri.encode so that characters such as & or = cannot split the
        // query string.
        String url = Symplify.api + "Login?MobileNo=" +
                login_phone.getText().toString() +
                "&Password=" +
                Uri.encode(login_password.getText().toString()) +
                "&DeviceID=" +
                FirebaseInstanceId.getInstance().getToken();

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden first so it goes away whatever the status or the
                // parse outcome.
                login_progress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String status = jsonObject.getString("Status");
                    Log.e("status", status);
                    // matches with the literal pattern "True" succeeds only on exactly "True";
                    // "true" falls into the else branch.
                    if (status.matches("True")) {
                        // Only the first record in Data is used. RTS and AccountExpiryDate pass
                        // through Symplify.getDateFromAPIDate before they are stored.
                        JSONObject object = jsonObject.getJSONArray("Data").getJSONObject(0);
                        session.createLoginSession(object.getString("LID"), object.getString("Name"),
                                object.getString("EmailID"), object.getString("MobileNo"),
                                Symplify.getDateFromAPIDate(object.getString("RTS")), object.getString("ReferCode"),
                                object.getString("RemainingDays"),
                                Symplify.getDateFromAPIDate(object.getString("AccountExpiryDate")),
                                object.getString("MemberType"));

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    } else {
                        final String message = jsonObject.getString("Message");
                        AppUtils.alertDialog(LoginActivity.this, message);
                    }
                } catch (JSONException e) {
                    // A malformed body or a missing key is only printed; the progress bar is
                    // already hidden and no dialog appears.
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the progress bar is hidden and nothing else is shown.
                login_progress.setVisibility(View.GONE);
            }
        });
        // Each login call builds a new request queue.
        RequestQueue rQueue = Volley.newRequestQueue(this);
        rQueue.add(stringRequest);
    }
}
