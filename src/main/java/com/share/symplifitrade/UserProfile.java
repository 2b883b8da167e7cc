/*
 * Shows the logged-in user's stored name, email, mobile, referral code, expiry date and remaining
 * days. These are read once from the Symplify session in onCreate and copied into TextViews.
 * countDownStart sets up a Handler loop that, once a second, parses RTS as a dd-MMM-yyyy date and
 * splits the time left into days, hours, minutes and seconds.
 */
package com.share.symplifitrade;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class UserProfile extends Activity {
    ProgressBar pb;
    TextView username, user_email, user_mobileno, AccountExpiryDate1,RemainingDays1, user_refercode;
    Button pro_update;

    Symplify session;
    private Handler handler;
    private Runnable runnable;
    TextView days_left;


    String RemainingDays = "";
    String ReferCode = "";

    String Name, MobileNo, EmailID, RTS,LID,AccountExpiryDate,MemberType;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile);
        session = new Symplify(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        LID = user.get("LID");
        Name = user.get("Name");
        MobileNo = user.get("MobileNo");
        EmailID = user.get("EmailID");
        RTS = user.get("RTS");
        ReferCode = user.get("ReferCode");
        RemainingDays = user.get("RemainingDays");
        Log.e("test", RTS);
        AccountExpiryDate = user.get("AccountExpiryDate");
        MemberType = user.get("MemberType");
        username = (TextView) findViewById(R.id.username);
        username.setText(Name);
        user_email = (TextView) findViewById(R.id.user_email);
        user_email.setText(EmailID);
        user_mobileno = (TextView) findViewById(R.id.user_mobileno);
        user_mobileno.setText(MobileNo);
        user_refercode = (TextView) findViewById(R.id.user_refercode);
        user_refercode.setText(ReferCode);
        AccountExpiryDate1 = (TextView) findViewById(R.id.AccountExpiryDate);
        RemainingDays1 = (TextView) findViewById(R.id.RemainingDays);
        AccountExpiryDate1.setText(AccountExpiryDate);
        RemainingDays1.setText(RemainingDays);

    }

    public void countDownStart() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The next tick is posted first, so the loop keeps going even when parsing throws
                // or the date has passed.
                handler.postDelayed(this, 1000);
                try {
                    // No Locale is given, so month abbreviations follow the device language. A
                    // null RTS or a different format throws and is only logged.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
                    Date dateFuture = sdf.parse(RTS);
                    Date dateNow = new Date();
                    // Once the target date is past, the tick returns before any subtraction, so no
                    // negative parts are computed.
                    if(dateNow.after(dateFuture)){
                        return;
                    }
                    long diff = dateFuture.getTime() - dateNow.getTime();
                    // Each step subtracts the larger units already counted. For example,
                    // 90,061,000 ms left gives 1 day, 1 hour, 1 minute and 1 second.
                    long days = diff / (1000L * 60 * 60 * 24);
                    long hours = (diff - (1000L * 60 * 60 * 24 * days)) / (1000L * 60 * 60);
                    long minutes = (diff - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000L * 60);
                    long seconds = (diff - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours) - (1000L * 60 * minutes)) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The first run happens one second after this call, not immediately.
        handler.postDelayed(runnable, 1000);
    }

}
