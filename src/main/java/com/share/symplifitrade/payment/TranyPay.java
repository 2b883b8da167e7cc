/*
 * Loads the list of purchasable packages from the server and shows them in a grid. Tapping a
 * package starts the purchase: the email is checked and a six-digit order id is drawn. The attempt
 * is then recorded with BuyPackageBefore, which launches the payment gateway on success. The
 * gateway outcome arrives in onActivityResult, and a successful transaction is reported with
 * BuyPackageAfter before the user returns to the main screen. Each step runs in its own callback,
 * so the steps pass data through instance fields. Each step depends on fields set by the step
 * before it.
 */
package com.share.symplifitrade.payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.share.symplifitrade.Adapters.CategoryAdapter;
import com.share.symplifitrade.Adapters.Category_item;
import com.share.symplifitrade.MainActivity;
import com.share.symplifitrade.R;
import com.share.symplifitrade.Symplify;
import com.share.symplifitrade.UserProfile;
import com.share.symplifitrade.Utils.AppUtils;
import com.test.pg.secure.pgsdkv4.PGConstants;
import com.test.pg.secure.pgsdkv4.PaymentGatewayPaymentInitializer;
import com.test.pg.secure.pgsdkv4.PaymentParams;

import es.dmoral.toasty.Toasty;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields carry state between callbacks. The click handler sets the package and request fields,
 * the pre-payment reply sets OrderNo and RefNo, and onActivityResult sets the gateway fields that
 * BuyPackageAfter sends.
 */
public class TranyPay extends Activity {

    // LogCat tag
    private static final String TAG = TranyPay.class.getSimpleName();

    private GridView mGridView;
    /**
     * The same list object is filled by parseResult and shown by mGridAdapter, so clicked
     * positions index it directly.
     */
    private ArrayList<Category_item> mGridData;
    private CategoryAdapter mGridAdapter;


    /**
     * Replaced on every displayLoader call, so each dismiss in a callback closes the most recently
     * shown dialog.
     */
    private ProgressDialog pDialog;
    Symplify session;
    String LID="";
    String Name="";
    String EmailID="";
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    String MobileNo="";
    String RTS="";
    String android_id="";
    String PackageId;
    String PackageName;
    String PackageAmount;
    /**
     * Pipe-joined copy of the payment parameters, sent to the server before payment.
     */
    String FullRequest;
    String OrderNo;
    String RefNo;
    String Amount;
    String cardmasked;
    String transaction_id;
    String payment_mode;
    String payment_channel;
    /**
     * The gateway's JSON reply, kept whole for BuyPackageAfter.
     */
    String FullResponse;
    String response_code;
    String response_message;

    ProgressBar pb;
    RequestQueue queue;
    RadioButton monthly,yearly,halfyearly,qraterly;
    /**
     * Six-digit order id shared by the click handler and BuyPackageBefore, so both PaymentParams
     * sets carry the same id.
     */
    int n;
    String plan="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain gridView and progressBar2, which are looked up below.
        setContentView(R.layout.popup);


        session = new Symplify(getApplicationContext());

        // HashMap.get gives null for a missing key, so any of these fields can become null.
        HashMap<String, String> user = session.getUserDetails();
        LID = user.get("LID");
        Name = user.get("Name");
        EmailID = user.get("EmailID");
        MobileNo = user.get("MobileNo");
        RTS = user.get("RTS");

        Log.e("Data",LID+"\n"+Name+"\n"+EmailID+"\n"+MobileNo+"\n"+RTS);


        mGridView = (GridView) findViewById(R.id.gridView);
        mGridData = new ArrayList<>();
        mGridAdapter = new CategoryAdapter(this, R.layout.list_item, mGridData);
        // The adapter is bound to the list that parseResult appends to, and it is refreshed
        // through setGridData once loading ends.
        mGridView.setAdapter(mGridAdapter);

        // Sent as the Device parameter in BuyPackageBefore.
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        pb=(ProgressBar)findViewById(R.id.progressBar2);
        // Hidden until a package is tapped.
        pb.setVisibility(View.GONE);

        Random rand = new Random();
        // nextInt(900000) gives 0 to 899999; adding 100000 gives 100000 to 999999, so the id
        // always has six digits, e.g. 42 becomes 100042.
        n = rand.nextInt(900000) + 100000;
        SampleAppConstants.PG_ORDER_ID = Integer.toString(n);

        // The loader shown here is dismissed in AsyncHttpTask.onPostExecute. Without a network no
        // task runs and the grid stays empty.
        if (isNetworkConnected()) {
            displayLoader();
            AsyncHttpTask asyncRequestObject = new AsyncHttpTask();
            asyncRequestObject.execute(Symplify.api+ "LoadPackage");
        } else {
            AppUtils.alertDialog(TranyPay.this, "No internet connection!");
        }



        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // matches("") is true only for an empty string, and that case sends the user to
                // the profile screen to enter an email first.
                if (EmailID.matches("")) {
                    Intent i = new Intent(TranyPay.this, UserProfile.class);
                    startActivity(i);
                } else {
                    // A non-empty address must match emailPattern as a whole, or an alert is shown
                    // and nothing is bought.
                    if (EmailID.matches(emailPattern) || EmailID.length() <= 0) {

                        PackageId = mGridData.get(position).getPackageId();
                        PackageName = mGridData.get(position).getPackageName();
                        // position indexes mGridData, the adapter's list, so the values read
                        // belong to the tapped item.
                        PackageAmount = mGridData.get(position).getPackageAmount();
                        // Each purchase attempt takes a new order id
                        n = new Random().nextInt(900000) + 100000;
                        // Kept in step with n for each new attempt.
                        SampleAppConstants.PG_ORDER_ID = Integer.toString(n);

                        Log.e("PackageId",PackageId);
                        Log.e("PackageName",PackageName);
                        Log.e("PackageAmount",PackageAmount);



                        pb.setVisibility(View.VISIBLE);

                        //web payment
                        final PaymentParams paymentParams = new PaymentParams();
                        paymentParams.setAPiKey("YOUR_PG_API_KEY");
                        paymentParams.setAmount(PackageAmount);
                        paymentParams.setEmail(EmailID);
                        paymentParams.setName(Name);
                        paymentParams.setPhone(MobileNo);
                        paymentParams.setOrderId(Integer.toString(n));
                        paymentParams.setCurrency("INR");
                        paymentParams.setDescription("LIVE");
                        paymentParams.setCity("abc");
                        paymentParams.setState("abc");
                        paymentParams.setAddressLine1("abc");
                        paymentParams.setAddressLine2("abc");
                        paymentParams.setZipCode("123456");
                        paymentParams.setCountry("IND");
                        paymentParams.setReturnUrl("https://www.google.com/");
                        paymentParams.setMode("LIVE");

                        // udf1 and udf2 carry the package id and name with the payment.
                        paymentParams.setUdf1(PackageId);
                        paymentParams.setUdf2(PackageName);
                        paymentParams.setUdf3("udf3");
                        paymentParams.setUdf4("udf4");
                        paymentParams.setUdf5("udf5");

                        // Keys and values alternate, separated by pipes, in the order of the
                        // setters above, e.g. "apikey|K|amount|499|email|...".
                        FullRequest = "apikey" + "|" + paymentParams.getAPiKey() + "|" +
                                "amount" + "|" + paymentParams.getAmount() + "|" +
                                "email" + "|" + paymentParams.getEmail() + "|" +
                                "name" + "|" + paymentParams.getName() + "|" +
                                "phone" + "|" + paymentParams.getPhone() + "|" +
                                "order_id" + "|" + paymentParams.getOrderId() + "|" +
                                "currency" + "|" + paymentParams.getCurrency() + "|" +
                                "description" + "|" + paymentParams.getDescription() + "|" +
                                "city" + "|" + paymentParams.getCity() + "|" +
                                "state" + "|" + paymentParams.getState() + "|" +
                                "address_line_1" + "|" + paymentParams.getAddressLine1() + "|" +
                                "address_line_2" + "|" + paymentParams.getAddressLine2() + "|" +
                                "zip_code" + "|" + paymentParams.getZipCode() + "|" +
                                "country" + "|" + paymentParams.getCountry() + "|" +
                                "return_url" + "|" + paymentParams.getReturnURL() + "|" +
                                "mode" + "|" + paymentParams.getMode() + "|" +
                                "udf1" + "|" + paymentParams.getUDF1() + "|" +
                                "udf2" + "|" + paymentParams.getUDF2() + "|" +
                                "udf3" + "|" + paymentParams.getUDF3() + "|" +
                                "udf4" + "|" + paymentParams.getUDF4() + "|" +
                                "udf5" + "|" + paymentParams.getUDF5();

                        Log.e("asd",FullRequest);


                        if (isNetworkConnected()) {
                            // This loader is dismissed in either Volley callback of
                            // BuyPackageBefore.
                            displayLoader();
                            BuyPackageBefore();

                        } else {
                            AppUtils.alertDialog(TranyPay.this, "No internet connection!");
                        }


                    } else {
                        AppUtils.alertDialog(TranyPay.this, "Invalid Email Address.");
                    }
                }

            }
        });


    }

    /**
     * Method which displays the loader/processing dialog
     */
    private void displayLoader() {
        // Not cancelable, so the user cannot close it while a request is still running.
        pDialog = new ProgressDialog(TranyPay.this);
        pDialog.setMessage("Processing...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Method which helps in determining the status of internet connectivity.
     * @return true if there is an active network
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network exists; it does not test whether the server can be
        // reached.
        return (cm.getActiveNetworkInfo() != null);
    }



    @Override
    public void onStop() {
        super.onStop();
        // Hides the purchase progress bar once the screen is no longer visible, so it is not left
        // showing on return.
        pb.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results tagged with the payment SDK's request code are handled.
        if (requestCode == PGConstants.REQUEST_CODE) {

            if (resultCode == RESULT_OK) {

                try {
                    String paymentResponse = data.getStringExtra(PGConstants.PAYMENT_RESPONSE);
                    System.out.println("paymentResponse: " + paymentResponse);
                    // Compares against the literal text "null"; a gateway error here sends the
                    // user back to the main screen.
                    if (paymentResponse.equals("null")) {
                        System.out.println("Transaction Error!");
                        Toasty.warning(TranyPay.this, "Transaction Error!",  Toast.LENGTH_SHORT, true).show();

                        Intent i = new Intent(TranyPay.this, MainActivity.class);
                        startActivity(i);
                    } else {
                        JSONObject jObject = new JSONObject(paymentResponse);
                        Log.e("response", jObject.toString());
                        // String.matches tests the whole string as a regex, so the message must be
                        // exactly "Transaction successful". Any other message is shown in an
                        // alert.
                        if (jObject.getString("response_message").matches("Transaction successful")) {
                            FullResponse= jObject.toString();
                            response_code= jObject.getString("response_code");
                            response_message= jObject.getString("response_message");
                            payment_channel= jObject.getString("payment_channel");
                            payment_mode= jObject.getString("payment_mode");
                            transaction_id= jObject.getString("transaction_id");
                            Amount= jObject.getString("amount");
                            // BuyPackageAfter reads all of these, so they must be set before it is
                            // called.
                            cardmasked= jObject.getString("cardmasked");

                            if (isNetworkConnected()) {
                                displayLoader();
                                BuyPackageAfter();
                            } else {
                                AppUtils.alertDialog(TranyPay.this, "No internet connection!");
                            }
                        } else {
                            AppUtils.alertDialog(TranyPay.this, jObject.getString("response_message"));
                        }
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only printed; the screen stays and the user sees no
                    // message.
                    e.printStackTrace();
                }
            }

            // A cancel returns to the main screen; other result codes do nothing.
            if (resultCode == RESULT_CANCELED) {
                Intent i = new Intent(TranyPay.this, MainActivity.class);
                startActivity(i);
            }
        }
    }



    /**
     * Records the purchase attempt with the server before payment, sending LID, the encoded
     * FullRequest and the device id. When Status is "True" it stores OrderNo and RefNo and
     * launches the gateway; otherwise it shows the server's Message. It must run after the click
     * handler has set FullRequest, PackageId, PackageAmount and n.
     */
    private void BuyPackageBefore()
    {

        String BuyPackage = Symplify.api + "BuyPackageBefore?" +
                "LID=" + LID +
                "&Request=" + Uri.encode(FullRequest) +
                "&Device=" + android_id;
        // FullRequest is already encoded; this covers spaces in LID and android_id, which are
        // appended raw.
        BuyPackage = BuyPackage.replace(" ", "%20");

        StringRequest req = new StringRequest(Request.Method.GET, BuyPackage,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        // Dismissed first, so the loader closes whatever the reply contains.
                        pDialog.dismiss();
                        try {
                            JSONObject json_Object = new JSONObject(response);
                            String Status = json_Object.getString("Status");
                            Log.e("Beforepayment",Status);
                            if (Status.matches("True")) {

                                // Only the first Data element is read; an empty array throws
                                // JSONException, and then no payment starts.
                                JSONObject js_data = json_Object.getJSONArray("Data").getJSONObject(0);

                                OrderNo= js_data.getString("OrderNo");
                                RefNo= js_data.getString("RefNo");

                                Log.e("refno",RefNo);


                                // Must match the set built in the click handler, because
                                // FullRequest describes that set.
                                PaymentParams paymentParams = new PaymentParams();
                                paymentParams.setAPiKey("YOUR_PG_API_KEY");
                                paymentParams.setAmount(PackageAmount);
                                paymentParams.setEmail(EmailID);
                                paymentParams.setName(Name);
                                paymentParams.setPhone(MobileNo);
                                paymentParams.setOrderId(Integer.toString(n));
                                paymentParams.setCurrency("INR");
                                paymentParams.setDescription("LIVE");
                                paymentParams.setCity("abc");
                                paymentParams.setState("abc");
                                paymentParams.setAddressLine1("abc");
                                paymentParams.setAddressLine2("abc");
                                paymentParams.setZipCode("123456");
                                paymentParams.setCountry("IND");
                                paymentParams.setReturnUrl("https://www.google.com/");
                                paymentParams.setMode("LIVE");

                                paymentParams.setUdf1(PackageId);
                                paymentParams.setUdf2(PackageName);
                                paymentParams.setUdf3("udf3");
                                paymentParams.setUdf4("udf4");
                                paymentParams.setUdf5("udf5");

                                PaymentGatewayPaymentInitializer paymentGatewayPaymentInitializer = new PaymentGatewayPaymentInitializer(
                                        paymentParams, TranyPay.this);

                                // onActivityResult picks up results tagged with
                                // PGConstants.REQUEST_CODE.
                                paymentGatewayPaymentInitializer.initiatePaymentProcess();


                            } else {
                                String Message = json_Object.getString("Message");
                                AppUtils.alertDialog(TranyPay.this,Message);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Network errors only close the loader; no alert is shown.
                pDialog.dismiss();
            }
        });


        // add it to the screen's RequestQueue
        if (queue == null) queue = Volley.newRequestQueue(TranyPay.this);
        // Volley sends the request off the main thread and calls the listeners back on the main
        // thread.
        queue.add(req);
    }

    /**
     * Reports a paid transaction to the server, using RefNo from BuyPackageBefore and the gateway
     * fields from onActivityResult. Amount is sent as the tapped package's PackageAmount, not the
     * gateway's amount field. PackageId and PackageAmount are appended without encoding.
     */
    private void BuyPackageAfter()
    {

        String url = Symplify.api + "BuyPackageAfterNew?" +
                "LID=" + LID +
                "&PackageId=" + PackageId +
                "&RefNo=" + Uri.encode(RefNo) +
                "&FullResponse=" + Uri.encode(FullResponse) +
                "&Amount=" + PackageAmount +
                "&response_code=" + Uri.encode(response_code) +
                "&response_message=" + Uri.encode(response_message) +
                "&payment_channel=" + Uri.encode(payment_channel) +
                "&payment_mode=" + Uri.encode(payment_mode) +
                "&cardmasked=" + Uri.encode(cardmasked) +
                "&transaction_id=" + Uri.encode(transaction_id);

        // Covers spaces in the raw LID, PackageId and amount values.
        url = url.replace(" ", "%20");

        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        pDialog.dismiss();
                        try {
                            JSONObject json_Object = new JSONObject(response);
                            String Status = json_Object.getString("Status");
                            Log.e("Beforepayment",Status);
                            // Message is read before the status check, so a reply without it
                            // throws in both outcomes.
                            String Message = json_Object.getString("Message");
                            if (Status.matches("True")) {

                                // On success the user sees the server message and is taken to the
                                // main screen.
                                Toasty.success(TranyPay.this, Message, Toast.LENGTH_SHORT, true).show();

                                Intent i = new Intent(TranyPay.this, MainActivity.class);
                                startActivity(i);


                            } else {
                                AppUtils.alertDialog(TranyPay.this, Message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // As above, a failed request only closes the loader.
                pDialog.dismiss();
            }
        });


        // add it to the screen's RequestQueue
        if (queue == null) queue = Volley.newRequestQueue(TranyPay.this);
        queue.add(req);
    }

    /**
     * Parsing
     * @param response value
     */
    private void parseResult(String response) {
        try {

            JSONObject reader = new JSONObject(response);
            String Status = reader.getString("Status");


            if (Status.matches("True"))
            {
                JSONArray array = reader.getJSONArray("Data");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject post = array.getJSONObject(i);
                    // These locals shadow the fields of the same names, so the selected-package
                    // fields stay unchanged.
                    String PackageName = post.getString("PackageName");
                    String PackageAmount = post.getString("PackageAmount");
                    String PackageId = post.getString("PackageId");

                    Category_item item = new Category_item();
                    item.setPackageName(PackageName);
                    item.setPackageAmount(PackageAmount);
                    item.setPackageId(PackageId);

                    mGridData.add(item);
                }
            }
            else
            {
                AppUtils.alertDialog(TranyPay.this,"Coudn't connect the server");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the package list with a blocking GET off the main thread, parses it into mGridData,
     * then refreshes the grid on the main thread. The result is 1 for HTTP 200 and 0 for any other
     * status or an exception.
     */
    public  class AsyncHttpTask extends AsyncTask<String, Void, Integer> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            int result = 0;
            try {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(params[0]);
                HttpResponse httpResponse = client.execute(get);
                // Result 1 depends only on the HTTP status, so it stays 1 even when parseResult
                // saw a Status other than "True".
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String response = streamToString(httpResponse.getEntity().getContent());
                    parseResult(response);
                    result = 1; // Successful
                } else {
                    result = 0; //"Failed
                }

            } catch (Exception e) {
                // Any exception leaves result at 0, which leads to the "Data not found" alert.
                Log.d(TAG, e.getLocalizedMessage());
            }
            return result;
        }

        /**
         * readLine drops line breaks, so the lines are joined with no separator; JSON still parses
         * because its newlines are only whitespace.
         */
        String streamToString(InputStream stream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            String result = "";
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    result += line;
                }
            } finally {
                // Close stream, on a read error too
                if (null != stream) {
                    stream.close();
                }
            }

            return result;



        }


        @Override
        protected void onPostExecute(Integer result) {

            // Closes the loader opened in onCreate.
            pDialog.dismiss();
            if(result==1)
            {
                // Hands the filled list to the adapter on the main thread so the grid redraws.
                mGridAdapter.setGridData(mGridData);
            }
            else{
                AppUtils.alertDialog(TranyPay.this, "Data not found");
            }
        }
    }

}
