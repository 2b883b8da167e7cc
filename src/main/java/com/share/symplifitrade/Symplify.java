/*
 * Combines the Application subclass with a login-session store kept in the private
 * SharedPreferences file PREF_NAME. createLoginSession writes the user fields and the logged-in
 * flag through one shared editor, getUserDetails reads them back, and logoutUser wipes the file
 * and sends the user to LoginActivity. The static helpers turn server date strings of the form
 * "/Date(milliseconds)/" into display text; Splash_Activity uses them for tip dates and day
 * grouping. The session methods only work on an instance built with the Context constructor, which
 * sets up pref and editor.
 */
package com.share.symplifitrade;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class Symplify extends Application {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "FinPlus";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // Keys of the stored user details
    public static final String KEY_LID = "LID";
    public static final String KEY_Name = "Name";
    public static final String KEY_EmailID = "EmailID";
    public static final String KEY_MobileNo = "MobileNo";
    public static final String KEY_RTS = "RTS";
    public static final String KEY_ReferCode = "ReferCode";
    public static final String KEY_RemainingDays = "RemainingDays";
    public static final String KEY_AccountExpiryDate = "AccountExpiryDate";
    public static final String KEY_MemberType = "MemberType";

    /**
     * Public, static and non-final, so any class can read or reassign this base path of the web
     * service.
     */
    public static String api = "http://service.example/Webservice/Service.asmx/";
    // Constructor
    public Symplify(Context context){
        // The context must be non-null. The single editor made here is reused by every later
        // write, and each write ends with commit().
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    //Create login session
    public void createLoginSession(String LID,String Name,String EmailID,String MobileNo,
    String RTS,String ReferCode,String RemainingDays,String AccountExpiryDate,String MemberType){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing user details in pref
        editor.putString(KEY_LID, LID);
        editor.putString(KEY_Name, Name);
        editor.putString(KEY_EmailID, EmailID);
        editor.putString(KEY_MobileNo, MobileNo);
        editor.putString(KEY_RTS, RTS);
        editor.putString(KEY_ReferCode, ReferCode);
        editor.putString(KEY_RemainingDays, RemainingDays);
        editor.putString(KEY_AccountExpiryDate, AccountExpiryDate);
        editor.putString(KEY_MemberType, MemberType);
        // commit changes
        editor.commit();
    }

    // Check for login
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // NEW_TASK is needed because _context may not be an Activity. Combined with
            // CLEAR_TASK, it replaces the whole back stack with LoginActivity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }

    }

/*
	 * Get stored session data
	 */
    public HashMap<String, String> getUserDetails(){
        // Keys that were never stored map to null, so callers must handle null values when no
        // session exists.
        HashMap<String, String> user = new HashMap<String, String>();

        user.put(KEY_LID, pref.getString(KEY_LID, null));
        user.put(KEY_Name, pref.getString(KEY_Name, null));
        user.put(KEY_EmailID, pref.getString(KEY_EmailID, null));
        user.put(KEY_MobileNo, pref.getString(KEY_MobileNo, null));
        user.put(KEY_RTS, pref.getString(KEY_RTS, null));
        user.put(KEY_ReferCode, pref.getString(KEY_ReferCode, null));
        user.put(KEY_RemainingDays, pref.getString(KEY_RemainingDays, null));
        user.put(KEY_AccountExpiryDate, pref.getString(KEY_AccountExpiryDate, null));
        user.put(KEY_MemberType, pref.getString(KEY_MemberType, null));
        // return user
        return user;
    }

    /*
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear() also removes IS_LOGIN, so isLoggedIn() returns false from this point on.
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Always sends an empty "msg" extra.
        i.putExtra("msg", "");
        // Staring Login Activity
        _context.startActivity(i);
    }


    // Check for login
    public boolean isLoggedIn(){
        // Defaults to false when no session has ever been created or after logoutUser.
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * Parses the milliseconds between "/Date(" and ")/" and formats them as day-month-year in the
     * device's default time zone. For example, "/Date(0)/" gives "01-01-1970" in UTC. Input that
     * does not parse, such as an offset form like "/Date(0+0530)/", or null, is returned
     * unchanged.
     */
    public static String getDateFromAPIDate(String strDate) {
        long timestamp = 0;
        String OutputTimeStamp = strDate;
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            // The lowercase "/date(" prefix is handled as well. Any other prefix makes parseLong
            // throw, and the catch keeps the original string.
            if (strDate.contains("/Date("))
                timestamp = Long.parseLong(strDate.replace("/Date(", "")
                        .replace(")/", ""));
            else
                timestamp = Long.parseLong(strDate.replace("/date(", "")
                        .replace(")/", ""));
            cal.setTimeInMillis(timestamp);
            OutputTimeStamp = DateFormat.format("dd-MM-yyyy", cal).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OutputTimeStamp;
    }

    public static String getOnlyDateFromAPIDate(String strDate) {
        long timestamp = 0;
        String OutputTimeStamp = strDate;
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
                if(strDate.contains("/Date("))
            timestamp = Long.parseLong(strDate.replace("/Date(", "")
                    .replace(")/", ""));
                else
        timestamp = Long.parseLong(strDate.replace("/date(", "")
                        .replace(")/", ""));

            cal.setTimeInMillis(timestamp);
            // Formats the same timestamp as a short day label, for example "Thu, Jan 01" for 0 in
            // UTC. Splash_Activity compares these labels to group tips by day, so two different
            // years with the same month and day count as the same day.
            OutputTimeStamp = DateFormat.format("EE, MMM dd", cal).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OutputTimeStamp;
    }
    public static String gettime(String strDate) {
        long timestamp = 0;
        String OutputTimeStamp = strDate;
        try {
            Calendar cal = Calendar.getInstance(Locale.ENGLISH);
            if(strDate.contains("/Date("))
            timestamp = Long.parseLong(strDate.replace("/Date(", "")
                    .replace(")/", ""));
            else
                timestamp = Long.parseLong(strDate.replace("/date(", "")
                            .replace(")/", ""));

            cal.setTimeInMillis(timestamp);
            // Gives just the time of day on a 12-hour clock, for example "12:00 AM" for
            // "/Date(0)/" in UTC.
            OutputTimeStamp = DateFormat.format("h:mm a", cal).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OutputTimeStamp;
    }
}
