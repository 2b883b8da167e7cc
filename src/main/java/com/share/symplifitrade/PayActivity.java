/*
 * Lets the signed-in user pick a subscription package from a grid, pay for it through the pgsdkv4
 * payment SDK, and record the payment with the backend. onCreate reads the user from the Symplify
 * session, draws a random order id and starts AsyncHttpTask, whose parseResult fills mGridData
 * before onPostExecute refreshes the adapter. A grid tap checks the email, builds FullRequest and
 * calls BuyPackageBefore, whose reply supplies RefNo and then opens the SDK payment screen. The
 * SDK result reaches onActivityResult, which stores the response fields and calls BuyPackageAfter.
 * Each network step calls displayLoader first because every callback dismisses the shared pDialog.
 */
package com.share.symplifitrade;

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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.share.symplifitrade.Adapters.CategoryAdapter;
import com.share.symplifitrade.Adapters.Category_item;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.payment.SampleAppConstants;
import com.share.symplifitrade.payment.TranyPay;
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

public class PayActivity extends Activity {

    /**
     * Holds TranyPay's simple class name rather than this class's, and serves as the log tag in
     * doInBackground.
     */
    private final static String TAG = TranyPay.class.getSimpleName();
    RadioButton monthly, qraterly, halfyearly, yearly;
    Symplify session;
    String android_id, LID, EmailID, MobileNo, Name, RTS, amount, PackageAmount, OrderNo, RefNo, plan,
            PackageId, PackageName, response_messages, response_code, response_message, payment_channel, payment_mode,
            transaction_id, cardmasked, Amount,FullResponse,FullRequest,
            emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";

    /**
     * Replaced by every displayLoader call and dismissed in the task and Volley callbacks, so it
     * must be created before any of those callbacks run.
     */
    private ProgressDialog pDialog;
    RelativeLayout popup_rel;
    ProgressBar pb;
    /**
     * Fixed for the life of this activity instance, so FullRequest and the SDK parameters carry
     * the same order id.
     */
    int orderId;

    private GridView mGridView;
    /**
     * The same list object is handed to the adapter, and parseResult appends to it directly.
     */
    private ArrayList<Category_item> mGridData;
    private CategoryAdapter mGridAdapter;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup);
        session = new Symplify(getApplicationContext());

        // get user data from session
        HashMap<String, String> user = session.getUserDetails();

        // The click handler calls matches on EmailID, so the session must supply a non-null value
        // for that key.
        LID = user.get("LID");

        Name = user.get("Name");

        EmailID = user.get("EmailID");

        MobileNo = user.get("MobileNo");

        RTS = user.get("RTS");

        Log.e("Data", LID+"\n"+Name+"\n"+EmailID+"\n"+MobileNo+"\n"+RTS);
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridData = new ArrayList<>();
        mGridAdapter = new CategoryAdapter(PayActivity.this, R.layout.list_item, mGridData);
        mGridView.setAdapter(mGridAdapter);

        // The device id is later sent as the Device parameter of BuyPackageBefore.
        android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        pb = (ProgressBar) findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);

        Random r = new Random();
        // nextInt(900000) yields 0 to 899999, and adding 100000 always gives a six-digit id: 0
        // becomes 100000 and 899999 becomes 999999.
        int id = r.nextInt(900000) + 100000;

        orderId = id;

        // Also published as a string in the static SampleAppConstants.PG_ORDER_ID field.
        SampleAppConstants.PG_ORDER_ID = Integer.toString(id);

        popup_rel = (RelativeLayout) findViewById(R.id.popup_rel);
        popup_rel.setBackgroundResource(R.drawable.popup_pay);

        // The loader is shown before the task starts because the task's callbacks dismiss pDialog.
        if (isNetworkConnected()) {
            displayLoader();
            new AsyncHttpTask().execute(Symplify.api + "LoadPackage");
        } else {
            AppUtils.alertDialog(PayActivity.this, "No internet connection!");
        }


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // matches("") is true only for an empty string, so a user with no email is sent to
                // UserProfile and no payment starts.
                if(EmailID.matches("")){
                    Intent myIntent = new Intent(PayActivity.this, UserProfile.class);
                    startActivity(myIntent);
                }else if(!EmailID.matches(emailPattern) && EmailID.length() > 0){
                    AppUtils.alertDialog(PayActivity.this, "Invalid Email Address.");
                }else {
                    // position indexes mGridData, the same list the adapter displays, so it picks
                    // the tapped package.
                    PackageId = mGridData.get(position).getPackageId();
                    PackageName = mGridData.get(position).getPackageName();
                    PackageAmount = mGridData.get(position).getPackageAmount();
                    Log.e("PackageId", PackageId);
                    Log.e("PackageName", PackageName);
                    Log.e("PackageAmount", PackageAmount);

                    // The spinner stays visible until onStop hides it, which happens when the SDK
                    // screen or another activity covers this one.
                    pb.setVisibility(View.VISIBLE);


                    // These parameters only feed FullRequest. BuyPackageBefore builds an identical
                    // set for the actual SDK call.
                    PaymentParams pgPaymentParams = new PaymentParams();
                    pgPaymentParams.setAPiKey("YOUR_PG_API_KEY");
                    pgPaymentParams.setAmount(PackageAmount);
                    pgPaymentParams.setEmail(EmailID);
                    pgPaymentParams.setName(Name);
                    pgPaymentParams.setPhone(MobileNo);
                    pgPaymentParams.setOrderId(Integer.toString(orderId));
                    pgPaymentParams.setCurrency("INR");
                    pgPaymentParams.setDescription("LIVE");
                    pgPaymentParams.setCity("abc");
                    pgPaymentParams.setState("abc");
                    pgPaymentParams.setAddressLine1("abc");
                    pgPaymentParams.setAddressLine2("abc");
                    pgPaymentParams.setZipCode("123456");
                    pgPaymentParams.setCountry("IND");
                    pgPaymentParams.setReturnUrl("https://www.google.com/");
                    pgPaymentParams.setMode("LIVE");
                    pgPaymentParams.setUdf1(PackageId);
                    pgPaymentParams.setUdf2(PackageName);
                    pgPaymentParams.setUdf3("udf3");
                    pgPaymentParams.setUdf4("udf4");
                    pgPaymentParams.setUdf5("udf5");



                    // Alternates keys and values joined by pipes, for example
                    // "apikey|K|amount|499|email|...". BuyPackageBefore URL-encodes it into the
                    // Request query parameter.
                    FullRequest = "apikey|"+pgPaymentParams.getAPiKey()+"|amount|"+pgPaymentParams.getAmount()+"|email|"+pgPaymentParams.getEmail()+"|name|"+pgPaymentParams.getName()+
                            "|phone|"+pgPaymentParams.getPhone()+"|order_id|"+pgPaymentParams.getOrderId()+"|currency|"+pgPaymentParams.getCurrency()+
                            "|description|"+pgPaymentParams.getDescription()+"|city|"+pgPaymentParams.getCity()+"|state|"+pgPaymentParams.getState()+"|address_line_1|"+
                            pgPaymentParams.getAddressLine1()+"|address_line_2|"+pgPaymentParams.getAddressLine2()+"|zip_code|"+pgPaymentParams.getZipCode()+
                            "|country|"+pgPaymentParams.getCountry()+"|return_url|"+pgPaymentParams.getReturnURL()+"|mode|"+pgPaymentParams.getMode()+"|udf1|"+
                            pgPaymentParams.getUDF1()+"|udf2|"+pgPaymentParams.getUDF2()+"|udf3|"+pgPaymentParams.getUDF3()+"|udf4|"+pgPaymentParams.getUDF4()+
                            "|udf5|"+pgPaymentParams.getUDF5();

                    Log.e("asd",FullRequest);


                    if (isNetworkConnected()) {
                        displayLoader();
                        BuyPackageBefore();
                    } else {
                        AppUtils.alertDialog(PayActivity.this, "No internet connection!");
                    }

                }


            }
        });
    }

    /**
     * Each call creates a new non-cancelable dialog, so the back key cannot dismiss it while a
     * request runs.
     */
    private void displayLoader() {
        pDialog = new ProgressDialog(PayActivity.this);
        pDialog.setMessage("Processing...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    /**
     * Checking device has Internet connection or not
     */
    private boolean isNetworkConnected() {
        // Any non-null active network counts as connected. Whether the server is reachable is not
        // checked.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void onStop() {
        super.onStop();
        pb.setVisibility(View.GONE);

    }

    /**
     * Performs a GET on params[0] and returns 1 when the status is 200 and the body was read. Any
     * other status or any exception returns 0.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            // Dismisses the loader shown just before execute, so the package fetch runs without a
            // dialog on screen.
            pDialog.dismiss();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            Integer result;

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(params[0]);
                HttpResponse httpResponse = httpClient.execute(httpGet);

                // Only status 200 is treated as success. The body of any other status is never
                // read.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    //success
                    String response = streamToString(httpResponse.getEntity().getContent());
                    // parseResult runs on the background thread and catches its own JSON errors,
                    // so a 200 reply with a malformed body still yields 1 and an empty grid.
                    parseResult(response);
                    result = 1;
                } else {
                    //failed
                    result = 0;
                }
            } catch (Exception e) {
                Log.d(TAG, e.getLocalizedMessage());
                result = 0;
            }

            return result;
        }

        /**
         * Lines are joined with no separator, so "a\nb" becomes "ab". This does not affect JSON
         * parsing.
         */
        String streamToString(InputStream stream) throws IOException {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));

            String line;
            String result = "";

            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }

            // Close stream
            if (null != stream) {
                stream.close();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            pDialog.dismiss();


            if (result == 1) {
                // The adapter receives the list that parseResult has just filled.
                mGridAdapter.setGridData(mGridData);




            } else {
                AppUtils.alertDialog(PayActivity.this, "Data not found");

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results from the payment SDK are handled here.
        if (requestCode == PGConstants.REQUEST_CODE) {

            String paymentResponse;

            if (resultCode == RESULT_OK) {
                try {
                    //This string is received on completion of the transaction.
                    paymentResponse = data.getStringExtra(PGConstants.PAYMENT_RESPONSE);
                    System.out.println("paymentResponse: "+paymentResponse);
                    // The SDK's error case arrives as the literal text "null". The user is then
                    // sent back to MainActivity.
                    if (paymentResponse.equals("null")) {
                        System.out.println("Transaction Error!");
                        Toasty.warning(PayActivity.this, "Transaction Error!", Toast.LENGTH_SHORT, true).show();
                        Intent intent = new Intent(PayActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        final JSONObject obj = new JSONObject(paymentResponse);
                        Log.e("response", obj.toString());
                        response_messages = obj.getString("response_message");
                        // The pattern contains no regex metacharacters, so this is an exact match.
                        // Any other message is shown as an alert and BuyPackageAfter is skipped.
                        if (response_messages.matches("Transaction successful")){
                            // getString throws JSONException for any missing key. The catch below
                            // then only prints it, so BuyPackageAfter never runs.
                            FullResponse = obj.toString();
                            response_code = obj.getString("response_code");
                            response_message = obj.getString("response_message");
                            payment_channel = obj.getString("payment_channel");
                            payment_mode = obj.getString("payment_mode");
                            transaction_id = obj.getString("transaction_id");
                            Amount = obj.getString("amount");
                            cardmasked = obj.getString("cardmasked");
                            if (isNetworkConnected()) {
                                displayLoader();
                                BuyPackageAfter();
                            } else {
                                AppUtils.alertDialog(PayActivity.this, "No internet connection!");
                            }
                        }else {
                            AppUtils.alertDialog(PayActivity.this, response_messages);
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();

                }

            }
            // A cancelled payment returns to MainActivity. Other result codes besides OK leave the
            // user on this screen.
            if (resultCode == RESULT_CANCELED) {

                Intent intent = new Intent(PayActivity.this, MainActivity.class);
                startActivity(intent);
            }
        }
    }
    private void BuyPackageBefore() {
        // Only FullRequest is URL-encoded, so spaces in LID or the device id are replaced with %20
        // on the next line.
        String url = Symplify.api + "BuyPackageBefore?LID=" + LID + "&Request=" + Uri.encode(FullRequest) + "&Device="+android_id;
        url = url.replace(" ", "%20");
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String Status = jObj.getString("Status");
                    Log.e("Beforepayment", Status);
                    // Status must be exactly "True". Anything else shows the server's Message.
                    if (Status.matches("True")) {
                        JSONArray jArr = jObj.getJSONArray("Data");

                        // Only the first Data entry is read. Its RefNo is later sent back by
                        // BuyPackageAfter.
                        JSONObject obj = jArr.getJSONObject(0);

                        OrderNo = obj.getString("OrderNo");
                        RefNo = obj.getString("RefNo");
                        Log.e("refno",RefNo);

                        // Rebuilt with the same values as in the click handler, so the SDK charges
                        // exactly what FullRequest described.
                        PaymentParams pgPaymentParams = new PaymentParams();
                        pgPaymentParams.setAPiKey("YOUR_PG_API_KEY");
                        pgPaymentParams.setAmount(PackageAmount);
                        pgPaymentParams.setEmail(EmailID);
                        pgPaymentParams.setName(Name);
                        pgPaymentParams.setPhone(MobileNo);
                        pgPaymentParams.setOrderId(Integer.toString(orderId));
                        pgPaymentParams.setCurrency("INR");
                        pgPaymentParams.setDescription("LIVE");
                        pgPaymentParams.setCity("abc");
                        pgPaymentParams.setState("abc");
                        pgPaymentParams.setAddressLine1("abc");
                        pgPaymentParams.setAddressLine2("abc");
                        pgPaymentParams.setZipCode("123456");
                        pgPaymentParams.setCountry("IND");
                        pgPaymentParams.setReturnUrl("https://www.google.com/");
                        pgPaymentParams.setMode("LIVE");
                        pgPaymentParams.setUdf1(PackageId);
                        pgPaymentParams.setUdf2(PackageName);
                        pgPaymentParams.setUdf3("udf3");
                        pgPaymentParams.setUdf4("udf4");
                        pgPaymentParams.setUdf5("udf5");

                        /**
                         * Instantiate the client class "PaymentGatewayPaymentInitializer"
                         * first parameter is object containing all request parameters
                         * second parameter is context of the caller activity
                         */
                        PaymentGatewayPaymentInitializer pgPaymentInitilaizer = new PaymentGatewayPaymentInitializer(
                                pgPaymentParams, PayActivity.this);
                        //call the method to initiate process
                        pgPaymentInitilaizer.initiatePaymentProcess();



                    } else {
                        // A non-True status shows the server message, and the payment screen is
                        // never opened.
                        String Message = jObj.getString("Message");
                        AppUtils.alertDialog(PayActivity.this, Message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Network or HTTP errors only close the loader, with no message to the user.
                pDialog.dismiss();

            }
        });

        Volley.newRequestQueue(this).add(strReq);
    }

    private void BuyPackageAfter() {
        // Amount is the PackageAmount shown in the grid, not the amount field from the gateway
        // response. PackageId and LID go unencoded, so the next line turns spaces into %20.
        String url = Symplify.api + "BuyPackageAfterNew?LID=" + LID + "&PackageId=" + PackageId + "&RefNo=" + Uri.encode(RefNo) +
                "&FullResponse=" + Uri.encode(FullResponse) + "&Amount=" + PackageAmount + "&response_code=" + Uri.encode(response_code) +
                "&response_message=" + Uri.encode(response_message) + "&payment_channel=" + Uri.encode(payment_channel) + "&payment_mode=" + Uri.encode(payment_mode) +
                "&cardmasked=" + Uri.encode(cardmasked) + "&transaction_id=" + Uri.encode(transaction_id);
        url = url.replace(" ", "%20");
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.GET,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    String Status = jObj.getString("Status");
                    Log.e("Beforepayment", Status);
                    // Message is read before the status check, so a reply without Message throws
                    // and skips navigation even when Status is "True".
                    String Message = jObj.getString("Message");
                    if (Status.matches("True")) {

                        // Success shows the server message and opens MainActivity.
                        Toasty.success(PayActivity.this, Message, Toast.LENGTH_SHORT, true).show();
                        Intent intent = new Intent(PayActivity.this, MainActivity.class);
                        startActivity(intent);

                    } else {
                        AppUtils.alertDialog(PayActivity.this, Message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.dismiss();

            }
        });

        Volley.newRequestQueue(this).add(strReq);
    }

    /**
     * Expects {"Status":"True","Data":[{"PackageName":..,"PackageAmount":..,"PackageId":..}]} and
     * appends one Category_item per Data entry to mGridData.
     */
    private void parseResult(String result) {
        try {

            JSONObject response = new JSONObject(result);

            String Status = response.getString("Status");

            if (Status.matches("True")) {

                JSONArray packages = response.getJSONArray("Data");

                for (int i = 0; i < packages.length(); i++) {

                    JSONObject childResponse = packages.getJSONObject(i);


                    // These locals shadow the fields of the same names, so the selected-package
                    // fields stay untouched.
                    String PackageName = childResponse.getString("PackageName");
                    String PackageAmount = childResponse.getString("PackageAmount");
                    String PackageId = childResponse.getString("PackageId");


                    Category_item item = new Category_item();


                    item.setPackageName(PackageName);
                    item.setPackageAmount(PackageAmount);
                    item.setPackageId(PackageId);

                    mGridData.add(item);
                }

            } else {
                // Reaching this branch throws no exception, so doInBackground still returns 1 and
                // onPostExecute refreshes an empty grid.
                AppUtils.alertDialog(PayActivity.this, "Coudn't connect the server");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
