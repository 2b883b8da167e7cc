/*
 * Middle step of password reset: receives the LID and OTP that ForgotPassword got from the server
 * and checks the typed code against that OTP on the device, with no request of its own. A match
 * opens Changepassword with the same LID and finishes this screen, so Back from there returns to
 * the mobile-number screen.
 */
package com.share.symplifitrade;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.share.symplifitrade.Utils.AppUtils;

public class Forgot_otp extends AppCompatActivity {
    TextInputEditText forgot_otp;
    TextInputLayout forgot_til_otp;
    String OTP, LID, checkotp;
    Button forgot_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setTitle(" " + (getResources().getString(R.string.app_name)));
        getSupportActionBar().setSubtitle("");

        try {
            Intent intent = getIntent();
            // Both extras come from ForgotPassword's Intent; OTP is the value every entered code
            // is compared with.
            OTP = intent.getStringExtra("OTP");
            LID = intent.getStringExtra("LID");
            Log.e("trace", LID);
        } catch (Exception e) {
            e.printStackTrace();
        }

        forgot_otp = findViewById(R.id.forgot_otp);
        forgot_til_otp = findViewById(R.id.forgot_til_otp);
        forgot_next = findViewById(R.id.forgot_next);

        forgot_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forgot_otp.getText().toString().matches("")) {
                    AppUtils.alertDialog(Forgot_otp.this, "Enter the OTP");

                } else if (!(forgot_otp.getText().toString().length() == 6)) {
                    // Exactly six characters are required before the comparison, so a shorter or
                    // longer entry never reaches it.
                    AppUtils.alertDialog(Forgot_otp.this, "Enter the valid OTP");
                } else if (!forgot_otp.getText().toString().matches(OTP)) {
                    // matches uses OTP as a regular expression; for a plain six-digit OTP this is
                    // a whole-string equality test.
                    AppUtils.alertDialog(Forgot_otp.this, "OTP is not match.");

                } else {

                    Intent intent = new Intent(Forgot_otp.this, Changepassword.class);
                    intent.putExtra("LID", LID);
                    startActivity(intent);
                    finish();
                }

            }
        });


    }
}
