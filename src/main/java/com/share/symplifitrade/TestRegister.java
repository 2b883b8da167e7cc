/*
 * Collects mobile number, name, email, referral code and password, validates them when Register is
 * tapped, then posts the mobile, email, name and device id to a web method that replies with a
 * one-time code. A true Status forwards that code and every typed value to OtpScreen; any other
 * reply shows the server message and brings the button back. A stored session skips the form and
 * starts MainActivity. The two contact TextViews dial their own text, asking for the call
 * permission first when needed. Permission results return through onRequestPermissionsResult,
 * which either retries the call or reads the device id.
 */
package com.share.symplifitrade;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.QueryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TestRegister extends AppCompatActivity {
    Button Register;

    ProgressBar register_progress;

    private static final String TAG = "TestRegister";
    /**
     * Last one-time code taken from a successful reply. It is overwritten on each success and then
     * passed on to OtpScreen.
     */
    String otp;
    String refreshedToken, deviceId;
    String Name, MobileNo, EmailID, RTS, LID;
    Symplify session;
    TextView re_no1, re_no2;
    /**
     * Number to dial, set by the tapped contact view just before callPhoneNumber runs. Keeping it
     * in a field lets the retry from onRequestPermissionsResult dial the same number after the
     * permission is granted.
     */
    String call;
    /**
     * Request code for the call permission. onRequestPermissionsResult compares against it to tell
     * this request apart from the phone-state request made in onCreate.
     */
    private final int CALL_REQUEST = 100;
    /**
     * Stays empty until READ_PHONE_STATE is granted, and is filled either in onCreate or in the
     * permission callback. If the permission is never granted, the empty value is what gets sent.
     */
    String IMEINo = "";

    TextInputEditText reg_phone,  reg_name, reg_emailid, reg_refercode, reg_password;
    TextInputLayout reg_til_phone, reg_til_name, reg_til_emailid;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    /**
     * Masks the size bits out of screenLayout and compares them with SCREENLAYOUT_SIZE_LARGE, so
     * large and extra-large screens give true while small and normal give false.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_register);
        session = new Symplify(getApplicationContext());
        // A stored session means the user has already registered. The user fields are read and
        // MainActivity is started, and finish() closes this screen once the current callbacks
        // return; the view setup below still runs.
        if (session.isLoggedIn()) {
            // get user data from session
            HashMap<String, String> user = session.getUserDetails();
            Name = user.get("Name");
            MobileNo = user.get("MobileNo");
            EmailID = user.get("EmailID");
            RTS = user.get("RTS");
            LID = user.get("LID");
            // user is already logged in. Redirect him to Main Activity
            Intent i = new Intent(TestRegister.this, MainActivity.class);
            startActivity(i);
            finish();
        }
        TelephonyManager tMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Without the phone state permission it is asked for; the device id is read once it is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 84);
        } else {
            // Concatenating with an empty string turns a null device id into the text 'null'
            // rather than storing null.
            IMEINo = ""+tMgr.getDeviceId();
        }
        reg_phone = (TextInputEditText) findViewById(R.id.reg_phone);
        reg_til_phone = (TextInputLayout) findViewById(R.id.reg_til_phone);
        reg_name = (TextInputEditText) findViewById(R.id.reg_name);
        reg_til_name = (TextInputLayout) findViewById(R.id.reg_til_name);
        reg_emailid = (TextInputEditText) findViewById(R.id.reg_emailid);
        reg_til_emailid = (TextInputLayout) findViewById(R.id.reg_til_emailid);
        reg_refercode = (TextInputEditText) findViewById(R.id.reg_refercode);
        reg_password = (TextInputEditText) findViewById(R.id.reg_password);
        register_progress = (ProgressBar) findViewById(R.id.register_progress);
        // Starts hidden. displayLoader shows it, and the Volley listeners in Getotp hide it again.
        register_progress.setVisibility(View.GONE);


        Register = (Button) findViewById(R.id.Register);
        Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and only the first failure is reported; matches("") is true
                // only for empty text. Any 10-character value such as '9876543210' passes, while 9
                // or 11 characters fail, and the characters themselves are not checked.
                if (reg_phone.getText().toString().matches("")) {
                    AppUtils.alertDialog(TestRegister.this, getResources().getString(R.string.error_required_mobile_number));
                } else if (reg_phone.getText().toString().length() != 10) {
                    AppUtils.alertDialog(TestRegister.this, getResources().getString(R.string.error_invalid_mobile_number));
                } else if (reg_name.getText().toString().matches("")) {
                    AppUtils.alertDialog(TestRegister.this, "Name is required");
                } else if (reg_emailid.getText().toString().matches("")) {
                    AppUtils.alertDialog(TestRegister.this, "Email Address is required.");
                } else if (!reg_emailid.getText().toString().matches(emailPattern) && reg_emailid.getText().toString().length() > 0) {
                    AppUtils.alertDialog(TestRegister.this, "Invalid Email Address.");
                } else if (reg_password.getText().toString().matches("")) {
                    AppUtils.alertDialog(TestRegister.this, "Please enter the password");
                }

                else {
                    // Hiding the button stops a second submission while the request runs. Every
                    // branch of onPostExecute in executeMemberRegistrationRequest makes it visible
                    // again.
                    if (isNetworkConnected()) {
                        Register.setVisibility(View.GONE);
                        createRegistrationRequest();
                    } else {
                        AppUtils.alertDialog(TestRegister.this, "No internet connection!");
                    }
                }
            }
        });

        re_no1 = (TextView) findViewById(R.id.re_no1);
        re_no2 = (TextView) findViewById(R.id.re_no21);


        // Both contact views share callPhoneNumber, and the text of whichever view was tapped
        // becomes the number.
        re_no1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call = re_no1.getText().toString();
                callPhoneNumber();
            }


        });

        re_no2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call = re_no2.getText().toString();
                callPhoneNumber();
            }


        });
    }


    /**
     * Shows the progress bar that onCreate hid. Both Volley listeners in Getotp set it back to
     * GONE.
     */
    private void displayLoader() {
        register_progress.setVisibility(View.VISIBLE);
    }

    /**
     * Only tests whether any active network exists, not whether the server can be reached. A null
     * NetworkInfo is treated as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Sends the same three form fields as createRegistrationRequest, but through a Volley GET, and
     * reads the reply with the same Status, Data and OTP layout. The query is built from raw field
     * text.
     */
    private void Getotp() {
        String url = Symplify.api+"SendGoogleOTPWithemail" + "?MobileNo=" + reg_phone.getText().toString()
                +"&Email=" + reg_emailid.getText().toString()
                +"&Name=" + reg_name.getText().toString();
        Log.e("otpget", url);
        // Only spaces are escaped, so a name 'A B' becomes 'A%20B'. Every other character passes
        // through unchanged.
        String result = url.replace(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.GET, result,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // hide progress bar
                        register_progress.setVisibility(View.GONE);
                        Log.e("otpresponse",response);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            String Status = jsonObj.getString("Status");
                            String Message = jsonObj.getString("Message");
                            Log.e("statusotp", Status);

                            // matches("True") needs the exact case, unlike the equalsIgnoreCase
                            // test in onPostExecute. The code is read from the first object of the
                            // Data array.
                            if (Status.matches("True")) {
                                Register.setVisibility(View.VISIBLE);
                                JSONObject c = jsonObj.getJSONArray("Data").getJSONObject(0);
                                otp = c.getString("OTP");
                                Intent intent = new Intent(TestRegister.this, OtpScreen.class);
                                intent.putExtra("otp", otp);
                                intent.putExtra("Name", reg_name.getText().toString());
                                intent.putExtra("EmailID", reg_emailid.getText().toString());
                                intent.putExtra("MobileNo", reg_phone.getText().toString());
                                intent.putExtra("Password", reg_password.getText().toString());
                                intent.putExtra("ReferCode", reg_refercode.getText().toString());
                                startActivity(intent);

                            } else {
                                Register.setVisibility(View.VISIBLE);
                                AppUtils.alertDialog(TestRegister.this, Message+"\n please go to login");
                            }

                        } catch (final JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // hide progress bar
                        register_progress.setVisibility(View.GONE);
                    }
                });
        // Creates a new queue on every call. Volley delivers both listeners on the main thread,
        // which is why they can change views directly.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Packs mobile, email, name and device id as name/value pairs. The password and referral code
     * are not posted here; they reach OtpScreen only through the intent after a successful reply.
     */
    private void createRegistrationRequest()
    {
        try{
            List<NameValuePair> parameters = new ArrayList<>();
            parameters.add(new BasicNameValuePair("MobileNo", ""+reg_phone.getText().toString()));
            parameters.add(new BasicNameValuePair("Email", ""+reg_emailid.getText().toString()));
            parameters.add(new BasicNameValuePair("Name", ""+reg_name.getText().toString()));
            parameters.add(new BasicNameValuePair("IMEINo", ""+IMEINo));
            executeMemberRegistrationRequest(parameters);
        }catch(Exception ex)
        {
            Log.e("Exception",""+ex);
        }
    }

    /**
     * Runs the web call on the shared thread pool rather than the default serial executor.
     * onPreExecute and onPostExecute run on the main thread, so the progress dialog and the views
     * are handled there.
     */
    private void executeMemberRegistrationRequest(final List<NameValuePair> postParameters)
    {
        try {
            if (AppUtils.isNetworkAvailable(TestRegister.this))
            {
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        AppUtils.showProgressDialog(TestRegister.this);
                    }

                    @Override
                    protected String doInBackground(Void... voids) {
                        // Stays null if the call throws. onPostExecute then fails when building
                        // the JSONObject and falls into its catch, which restores the button and
                        // shows the exception dialog.
                        String webServiceResponse = null;
                        try {
                            webServiceResponse = AppUtils.callWebServiceWithMultiParam(TestRegister.this, postParameters
                                    , QueryUtils.methodToSendGoogleOTPWithemailandCheckpoint,"TestRegister");
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showExceptionDialog(TestRegister.this);
                        }

                        return webServiceResponse;
                    }

                    @Override
                    protected void onPostExecute(String response) {
                        try {
                            AppUtils.dismissProgressDialog();
                            JSONObject jsonObj = new JSONObject(response);
                            // equalsIgnoreCase accepts both 'True' and 'true'. Data must hold at
                            // least one object with an OTP key; otherwise the getters throw into
                            // the catch below.
                            if (jsonObj.getString("Status").equalsIgnoreCase("True")) {
                                Register.setVisibility(View.VISIBLE);
                                JSONObject c = jsonObj.getJSONArray("Data").getJSONObject(0);
                                otp = c.getString("OTP");
                                Intent intent = new Intent(TestRegister.this, OtpScreen.class);
                                intent.putExtra("otp", otp);
                                intent.putExtra("Name", reg_name.getText().toString());
                                intent.putExtra("EmailID", reg_emailid.getText().toString());
                                intent.putExtra("MobileNo", reg_phone.getText().toString());
                                intent.putExtra("Password", reg_password.getText().toString());
                                intent.putExtra("ReferCode", reg_refercode.getText().toString());
                                startActivity(intent);
                            } else {
                                Register.setVisibility(View.VISIBLE);
                                AppUtils.alertDialog(TestRegister.this, jsonObj.getString("Message"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Register.setVisibility(View.VISIBLE);
                            AppUtils.showExceptionDialog(TestRegister.this);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AppUtils.showExceptionDialog(TestRegister.this);
        }
    }

    /**
     * From API 23 (above LOLLIPOP_MR1), CALL_PHONE is a runtime permission. Without it, the
     * request is made and the method returns; on a grant, onRequestPermissionsResult calls this
     * again with the same 'call' value. On older versions the call starts directly.
     */
    public void callPhoneNumber() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(TestRegister.this,
                            new String[]{Manifest.permission.CALL_PHONE}, CALL_REQUEST);
                    return;
                }
            }
            // ACTION_CALL places the call at once instead of opening the dialer. Failures such as
            // no activity to handle it are only logged.
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + call));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Two request codes are handled. CALL_REQUEST retries the call or shows a toast, and the
        // phone-state code from onCreate reads the device id only when granted. An empty
        // grantResults, which Android gives when the request is cancelled, counts as a denial.
        if (requestCode == CALL_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhoneNumber();//Open call activity
            } else {
                //Permission is denied by the user
                Toast.makeText(TestRegister.this, getResources().getString(R.string.call_permission_denied_message),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 84 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            IMEINo = "" + ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        }
    }
}
