/*
 * Final step of password reset: takes the LID handed over by the OTP screen, checks that the new
 * and confirm fields are filled and equal, then POSTs the password to the
 * ForgotPassword_ChangePassword endpoint through a Volley queue. The click handler shows a
 * progress bar before the request, and both the success and error callbacks hide it again. On a
 * "True" status a one-button dialog sends the user to LoginActivity with the task cleared; any
 * other status shows the server's Message.
 */
package com.share.symplifitrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.share.symplifitrade.Utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Changepassword extends AppCompatActivity {
    TextInputEditText forgot_new_pass, forgot_con_pass;
    TextInputLayout forgot_til_new_pass, forgot_til_con_pass;
    String LID;
    Button forgot_confirm_next;
    ProgressBar change_progress;
    RequestQueue rQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" " + (getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("");
        try {
            Intent intent = getIntent();
            // LID is read once here and reused by getParams for every request this screen sends.
            LID = intent.getStringExtra("LID");
            Log.e("trace", LID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        forgot_new_pass = findViewById(R.id.forgot_new_pass);
        forgot_con_pass = findViewById(R.id.forgot_con_pass);
        forgot_confirm_next = findViewById(R.id.forgot_confirm_next);
        // Clearing the transformation method stops the button's default all-caps styling, so its
        // label shows as written.
        forgot_confirm_next.setTransformationMethod(null);

        change_progress = findViewById(R.id.change_progress);
        change_progress.setVisibility(View.GONE);

        forgot_confirm_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches("") is a regex match against an empty pattern, so it is true only for a
                // completely empty field; a field of spaces passes.
                if (forgot_new_pass.getText().toString().matches("")) {
                    AppUtils.alertDialog(Changepassword.this, "Please enter the new password");

                } else if (forgot_con_pass.getText().toString().matches("")) {
                    AppUtils.alertDialog(Changepassword.this, "Please enter the confirm password");

                } else if (!forgot_new_pass.getText().toString().equals(forgot_con_pass.getText().toString())) {
                    // Reached when both fields are filled but differ; the comparison is exact and
                    // case-sensitive, so "abc1" and "ABC1" are rejected.
                    AppUtils.alertDialog(Changepassword.this, "Password is not match please try again");

                } else {
                    // isNetworkConnected only reports that some network is active; an unreachable
                    // server still reaches changepass and ends in the error callback.
                    if (isNetworkConnected()) {
                        displayLoader();
                        changepass();

                    } else {
                        AppUtils.alertDialog(Changepassword.this, "Please Connect the internet!");

                    }
                }
            }
        });
    }

    private void changepass() {
        // LID and the new password go in the POST body, not the address
        String url = Symplify.api + "ForgotPassword_ChangePassword";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden first so the spinner stops whatever the body turns out to contain.
                change_progress.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    final String status = jsonObject.getString("Status");
                    final String message = jsonObject.getString("Message");

                    Log.e("status", status);

                    // matches("True") needs the exact string True; "true" or "TRUE" take the
                    // failure branch.
                    if (status.matches("True")) {
                        try {
                            final Dialog dialog = AppUtils.createDialog(Changepassword.this, false);
                            dialog.setCancelable(false);
                            TextView txt_DialogTitle = dialog.findViewById(R.id.txt_DialogTitle);
                            TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
                            TextView txt_submit = dialog.findViewById(R.id.txt_submit);

                            // The message is rendered as HTML, so tags from the server show as
                            // styling rather than raw text.
                            txt_DialogTitle.setText(Html.fromHtml(message));
                            txt_cancel.setVisibility(View.GONE);
                            txt_submit.setText("OK");

                            txt_submit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        dialog.dismiss();
                                        Intent intent = new Intent(Changepassword.this, LoginActivity.class);
                                        // These flags remove ForgotPassword and this screen from
                                        // the back stack, so Back from login cannot return to the
                                        // reset flow.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.putExtra("msg", "");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            // Covers a failed view lookup or dialog setup; the server has already
                            // reported success, so only the confirmation UI is lost.
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(Changepassword.this);
                        }
                    } else {
                        final String message1 = jsonObject.getString("Message");
                        AppUtils.alertDialog(Changepassword.this, message1);
                    }
                } catch (JSONException e) {
                    // Reached when the body is not JSON or lacks Status or Message, for example an
                    // HTML error page returned with HTTP 200.
                    e.printStackTrace();
                    AppUtils.showExceptionDialog(Changepassword.this);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                change_progress.setVisibility(View.GONE);
                AppUtils.showExceptionDialog(Changepassword.this);
            }
        }) {
            // Volley calls this when building the POST body; the confirm field is sent, which the
            // click check has already made equal to the new password.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("LID", LID);
                params.put("Password", forgot_con_pass.getText().toString());
                return params;
            }
        };
        // The queue is created on first use and reused, so repeated submits share one queue.
        if (rQueue == null) rQueue = Volley.newRequestQueue(this);
        rQueue.add(stringRequest);
    }

    private void displayLoader() {
        change_progress.setVisibility(View.VISIBLE);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }
}
