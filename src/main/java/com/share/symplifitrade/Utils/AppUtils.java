/*
 * Static helpers the activities share for talking to the web service and showing standard UI.
 * Network work either blocks the calling thread, as the form POST does and must therefore be
 * called from a background thread, or runs itself on the AsyncTask thread pool, as the image
 * loader does. The dialog helpers need an Activity context, and the exception dialog may be
 * requested from any thread. A single ProgressDialog is held in a static field, so at most one is
 * tracked at a time.
 */
package com.share.symplifitrade.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.share.symplifitrade.R;
import com.share.symplifitrade.Symplify;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class AppUtils
{
    /**
     * showProgressDialog dismisses the previous dialog before creating a new one, and
     * dismissProgressDialog clears the field; until then the field keeps the dialog's context
     * reachable.
     */
    private static ProgressDialog progressDialog;

    /**
     * POSTs the pairs form-encoded to Symplify.api + methodName and returns the answer's body.
     * It blocks, so callers run it in doInBackground.
     */
    public static String callWebServiceWithMultiParam(Context context, List<NameValuePair> nameValuePairs,
                                                      String methodName, String tag) throws IOException {
        // A fresh client is created per call, and its connection manager is shut down after the
        // body is read, so no connection is reused between calls.
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Symplify.api + methodName);
        // The pairs are form-encoded in UTF-8; for example the value "A B" is sent as "A+B".
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        HttpResponse httpResponse = httpClient.execute(httpPost);
        // The whole body is read into a string before the connection manager is shut down.
        String response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
        httpClient.getConnectionManager().shutdown();
        // Logs the full response at error level under the caller's tag.
        Log.e(tag, methodName + " : " + response);
        return response;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever any network is active, even one that cannot reach the service.
        return cm.getActiveNetworkInfo() != null;
    }

    /** The active connection's kind as text, e.g. "WIFI" or "MOBILE". */
    public static String isNetworkWifiMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo().getTypeName();
    }

    /**
     * Shows immediately, and the OK button only dismisses it. The context must be able to host a
     * window, which in practice means an Activity.
     */
    public static void alertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /** As alertDialog, but OK also finishes the activity. */
    public static void alertDialogWithFinish(final Context context, String message) {
        // Not cancelable, so Back or a tap outside cannot dismiss it without finishing the
        // activity. The context is cast to Activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ((Activity) context).finish();
                    }
                })
                .show();
    }

    /** Callers run this from doInBackground too, so it shows on the activity's UI thread. */
    public static void showExceptionDialog(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertDialog(context, "Something went wrong. Please try again.");
            }
        });
    }

    public static void showProgressDialog(Context context) {
        // Dismissing first keeps repeated calls from stacking dialogs and losing the handle to an
        // earlier one.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        // Not cancelable, so only dismissProgressDialog removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show starts fresh.
        progressDialog = null;
    }

    /** A dialog over custom_dialog (txt_DialogTitle, txt_submit, txt_cancel) for the caller to fill and show. */
    public static Dialog createDialog(Context context, boolean isCancelable) {
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(isCancelable);
        return dialog;
    }

    public static void hideKeyboardOnClick(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the given view's window token; flags 0 hide the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns an empty string when the package cannot be found, so callers always get
            // text.
            return "";
        }
    }

    public static boolean isValidMail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Loads the image at url off the main thread and sets it on imageView. */
    public static void loadSlidingImage(Context context, final String url, final ImageView imageView) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Runs on the thread pool. Any failure, such as a bad URL or an I/O error,
                    // yields null and leaves the image view unchanged.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, which also leaves the
                    // view as it was.
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the main thread, the only thread where the view may be
                // changed.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
