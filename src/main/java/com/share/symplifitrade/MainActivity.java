/*
 * Runs the signed-in home screen, built from several parts. A view flipper holds four tabs: a tips
 * list, a tab that also loads a rewarded video ad, a contact tab and a web page. The screen also
 * has an advertisement image slider and a grid of packages to buy. Account state is read from the
 * Symplify session and refreshed by DaysCheck at start and every five minutes; that check switches
 * the demo or premium header and the blinking payment banner. A purchase runs from a grid tap
 * through BuyPackageBefore, the payment gateway, onActivityResult and BuyPackageAfter, all sharing
 * the Package*, RefNo and response fields and the one randomOrderId drawn in onCreate. Tab
 * changes, searches and launches each send a usage row to the server.
 */
package com.share.symplifitrade;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.share.symplifitrade.Adapters.CategoryAdapter;
import com.share.symplifitrade.Adapters.Category_item;
import com.share.symplifitrade.Adapters.ImageSliderViewPagerAdapter;
import com.share.symplifitrade.Adapters.TipsList_Adapter;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.Cache;
import com.share.symplifitrade.Utils.CirclePageIndicator;
import com.share.symplifitrade.Utils.QueryUtils;
import com.share.symplifitrade.Utils.SPUtils;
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
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own rewarded video listener. Only onRewardedVideoAdLoaded acts, showing the
 * ad as soon as loading finishes; the other callbacks are left empty.
 */
public class MainActivity extends AppCompatActivity
        implements RewardedVideoAdListener {

    /**
     * Used as the caller tag for callWebServiceWithMultiParam and as the log tag when the package
     * download fails.
     */
    private final String TAG = MainActivity.class.getSimpleName();
    private TextView txt_latest;
    private TextView txt_contact;
    private TextView txt_donate;
    private TextView txt_level;
    private View view_latest;
    private View view_contact;
    private View view_level;
    private View view_donate;
    private ViewFlipper viewFlipper;
    private EditText et_search;
    private ImageView imageView2;
    private RecyclerView recyclerView;
    private GridView mGridView;
    ProgressBar pb;
    private ArrayList<Category_item> mGridData;
    private CategoryAdapter mGridAdapter;
    WebView webview_donote;
    private JSONArray result;
    private AdView mAdView;
    private AdRequest adRequest;
    /**
     * Index of the next slider page the timer moves to. It wraps to 0 once it reaches the size of
     * AppController.imageSlider, and onPageScrolled overwrites it when the user swipes.
     */
    private int currentPage = 0;
    private ViewPager image_viewPager;
    /**
     * Created by setImageSlider and cancelled in onDestroy, so the slider stops posting page
     * changes once the screen is torn down.
     */
    private Timer timer;
    private CirclePageIndicator imagePageIndicator;
    /**
     * Holds the loader from the latest displayLoader call. Each call replaces it, and the network
     * callbacks dismiss whichever dialog it holds when they run.
     */
    private ProgressDialog pDialog;

    /**
     * Starts at 1 and becomes 2 after showInterstitial runs. onCreate reads it before wiring the
     * first tab's click listener.
     */
    private int adState = 1;
    String LID, Name, MobileNo, EmailID, RTS, ReferCode,android_id,RemainingDays,AccountExpiryDate,MemberType;
    private InterstitialAd mInterstitialAd;
    /**
     * Logo path of the first advertisement row, which is drawn in imageView2 rather than in the
     * slider.
     */
    private String imagePATH = "";
    private String chart_url = "";
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private RewardedVideoAd rewardedVideoAd;
    String[] PermissionGroup = {"android.permission.READ_PHONE_STATE","android.permission-group.PHONE","android.permission.GET_TASKS"};
    String URL_MCX = "";
    int timetoshowad = 20000;
    String str_expire_sts = "F";
    String androidDeviceId;
    TextView usertype,rem_days;
    ArrayList<String> students1 = new ArrayList<String>();
    String ProductURL = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");
        // The rewarded ad instance is created and bound to this listener before any tab click can
        // reach loadRewardedVideoAd.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedVideoAd.setRewardedVideoAdListener(this);
        // Registered in onResume for the registration and push broadcasts; they need nothing more here
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Keeps the soft keyboard hidden when the screen opens, even though the layout contains
        // the et_search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        usertype = (TextView)findViewById(R.id.usertype);
        rem_days = (TextView)findViewById(R.id.rem_days);

        rl_main_header_payment = (RelativeLayout) findViewById(R.id.rl_main_header_payment);
        rl_main_header = (RelativeLayout) findViewById(R.id.rl_main_header);
        // Draws the header from the cached session so it shows before the server answers;
        // DaysCheck later overwrites these fields with fresh values.
        try {
            session = new Symplify(getApplicationContext());
            HashMap<String, String> user = session.getUserDetails();

            LID = user.get("LID");
            Name = user.get("Name");
            MobileNo = user.get("MobileNo");
            EmailID = user.get("EmailID");
            RTS = user.get("RTS");
            ReferCode = user.get("ReferCode");

            androidDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
            RemainingDays = user.get("RemainingDays");
            AccountExpiryDate = user.get("AccountExpiryDate");
            MemberType = user.get("MemberType");


            // matches is a whole-string regex test, so only a MemberType of exactly G counts as a
            // demo account and anything else shows Premium. A null MemberType throws here; the
            // catch below swallows it and the first DaysCheck is skipped.
            if(MemberType.matches("G")){
                usertype.setText("Demo User");
                rl_main_header.setBackgroundColor(Color.RED);
                usertype.setTextColor(Color.WHITE);
                Log.e("homeflag1",AppController.getSp_news_flag().getString(SPUtils.USER_NEWS_FLAG,""));
                Log.e("homeflag2",AppController.getSp_expire_sts().getString(SPUtils.USER_EXPIRE_STS,""));
                // The after-login popup opens only when the news flag is still 0 and the stored
                // expiry status is T. The expiry status comes from an earlier DaysCheck, because
                // the check started below answers asynchronously. showDialog sets the news flag to
                // 1, so the popup appears once until something resets that flag.
                if(AppController.getSp_news_flag().getString(SPUtils.USER_NEWS_FLAG,"").equalsIgnoreCase("0")){
                    if(AppController.getSp_expire_sts().getString(SPUtils.USER_EXPIRE_STS,"").equalsIgnoreCase("T")){
                        showDialog();
                    }

                }
            }else{
                usertype.setText("Premium User");
                rl_main_header.setBackgroundColor(Color.GREEN);
                usertype.setTextColor(Color.WHITE);

            }
            rem_days.setText("RemainingDays :"+RemainingDays);
            rem_days.setTextColor(Color.WHITE);
            // DaysCheck returns at once; its Volley answer redraws the labels, banner and session
            // later on the main thread.
            DaysCheck();
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            // Re-check the account status every five minutes
            final Handler handler = new Handler();
            Handler handlernew = new Handler();
            // The first recheck runs 300000 ms (five minutes) after start, and each run re-posts
            // itself on handler. Both Handlers are created on the main thread, so every recheck
            // runs on the UI thread. No code here removes the callback, so the loop keeps running
            // as long as the process lives.
            handlernew.postDelayed(new Runnable() {
                @Override
                public void run() {

                    DaysCheck();
                    handler.postDelayed(this, 300000);
                }
            }, 300000);
        }catch (Exception e){
            e.printStackTrace();
        }


        Log.e("androidDeviceId",androidDeviceId);

        try {
            getSupportActionBar().setTitle(" " + getResources().getString(R.string.app_name));
            getSupportActionBar().setSubtitle("");

            webview_donote = (WebView) findViewById(R.id.webview_donote);
            txt_latest = (TextView) findViewById(R.id.txt_latest);
            txt_contact = (TextView) findViewById(R.id.txt_contact);
            txt_level = (TextView) findViewById(R.id.txt_level);
            txt_donate = (TextView) findViewById(R.id.txt_donate);

            view_latest = findViewById(R.id.view_latest);
            view_contact = findViewById(R.id.view_contact);
            view_level = findViewById(R.id.view_level);
            view_donate = findViewById(R.id.view_donate);
            viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

            et_search = (EditText) findViewById(R.id.et_search);
            imageView2 = (ImageView) findViewById(R.id.imageView2);
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // The first adapter wraps AppController.AllTips itself. Searches later swap in an
            // adapter over a filtered copy and leave AllTips unchanged.
            TipsList_Adapter adapter = new TipsList_Adapter(MainActivity.this, AppController.AllTips);

            LinearLayoutManager layoutmanager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(layoutmanager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(adapter);
            // Starts the advertisement download. Its answer fills imageView2 and then builds the
            // slider.
            executeToGetImageSlider();
            MobileAds.initialize(MainActivity.this, getResources().getString(R.string.Fresh_App_Id));
            mAdView = (AdView) findViewById(R.id.adView);
            // This request object is also reused by showInterstitial for every interstitial. It
            // must be assigned before any tab click or share action can run.
            adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
            mAdView.loadAd(adRequest);

            if (adState == 1) {

                txt_latest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewFlipper.setDisplayedChild(0);
                        setSelectedTab();
                    }
                });
            }
            // The payment banner opens TranyPay. DaysCheck shows the banner only after the server
            // reports the account as expired.
            rl_main_header_payment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i=new Intent(MainActivity.this, TranyPay.class);
                    startActivity(i);
                }
            });

            txt_level.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The rewarded video starts loading before the tab switch. If it is not ready
                    // yet, it appears later from onRewardedVideoAdLoaded, on top of whatever
                    // screen is showing then.
                    loadRewardedVideoAd();
                    viewFlipper.setDisplayedChild(1);
                    setSelectedTab();
                }
            });

            txt_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewFlipper.setDisplayedChild(2);
                    setSelectedTab();
                }
            });
            txt_donate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewFlipper.setDisplayedChild(3);
                    setSelectedTab();
                }
            });

            // openSearch attaches the live filter to et_search. handleIntent then checks whether
            // this launch carried a search query, and otherwise logs the opening.
            openSearch();
            handleIntent(getIntent());
            // The web tab runs JavaScript and allows pinch zoom without on-screen buttons. It
            // keeps a 5 MB app cache in the app cache directory and fits wide pages to the screen
            // through the wide viewport and overview mode.
            webview_donote.getSettings().setJavaScriptEnabled(true);
            webview_donote.getSettings().setBuiltInZoomControls(true);
            webview_donote.getSettings().setDisplayZoomControls(false);
            webview_donote.getSettings().setSupportZoom(true);
            webview_donote.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
            webview_donote.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            webview_donote.getSettings().setAllowFileAccess(true);
            webview_donote.getSettings().setAppCacheEnabled(true);
            webview_donote.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webview_donote.getSettings().setLoadWithOverviewMode(true);
            webview_donote.getSettings().setUseWideViewPort(true);

            webview_donote.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // A progress dialog from AppUtils covers every page load, from its start until
                    // onPageFinished closes it.
                    AppUtils.showProgressDialog(MainActivity.this);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    AppUtils.dismissProgressDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true cancels every navigation inside the page, so tapped links
                    // never load and the web view keeps only the URL loaded below.
                    return true;
                }
            });

            webview_donote.loadUrl(getResources().getString(R.string.donote_url));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads the session again outside the try, so these five fields are set even when the
        // header code above failed on a null MemberType. The grid click and the payment calls
        // depend on them.
        session = new Symplify(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();

        LID = user.get("LID");
        Name = user.get("Name");
        EmailID = user.get("EmailID");
        MobileNo = user.get("MobileNo");
        RTS = user.get("RTS");

        Log.e("Data", LID + "\n" + Name + "\n" + EmailID + "\n" + MobileNo + "\n" + RTS);

            mGridView = (GridView) findViewById(R.id.gridView);
            mGridData = new ArrayList<>();
            // The adapter starts on an empty list; AsyncHttpTask fills mGridData and then hands it
            // over through setGridData.
            mGridAdapter = new CategoryAdapter(this, R.layout.list_item, mGridData);
            mGridView.setAdapter(mGridAdapter);
        // Sent as the Device parameter of BuyPackageBefore.
        android_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        pb = (ProgressBar) findViewById(R.id.progressBar2);
        pb.setVisibility(View.GONE);

        // nextInt(900000) gives 0 to 899999, and adding 100000 makes a six-digit order id from
        // 100000 to 999999; for example, 0 becomes 100000. It is drawn once per activity instance
        // and reused by FullRequest and the gateway params, so both carry the same id. A new
        // MainActivity, such as the one started after a payment, draws a new id.
        randomOrderId = new Random().nextInt((999999 - 100000) + 1) + 100000;
        SampleAppConstants.PG_ORDER_ID = Integer.toString(randomOrderId);

            popup_rel = (RelativeLayout) findViewById(R.id.popup_rel);
            popup_rel.setBackgroundResource(R.drawable.popup_pay);

        if (isNetworkConnected()) {
            // displayLoader must run before AsyncHttpTask starts, because its onPreExecute and
            // onPostExecute both dereference pDialog.
            displayLoader();
            // Start AsyncTask
            new AsyncHttpTask().execute(Symplify.api+"LoadPackage");
        } else {
            AppUtils.alertDialog(MainActivity.this, "No internet connection!");
        }

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (EmailID.matches("")) {
                    Intent intent = new Intent(MainActivity.this, UserProfile.class);
                    startActivity(intent);
                } else if (!EmailID.matches(emailPattern) && EmailID.length() > 0) {
                    AppUtils.alertDialog(MainActivity.this, "Invalid Email Address.");
                } else {
                    // The chosen package is copied into fields because BuyPackageBefore, the
                    // gateway and BuyPackageAfter all read it later, in separate callbacks.
                    PackageId = mGridData.get(position).getPackageId();
                    PackageName = mGridData.get(position).getPackageName();
                    PackageAmount = mGridData.get(position).getPackageAmount();

                    Log.e("PackageId", PackageId);
                    Log.e("PackageName", PackageName);
                    Log.e("PackageAmount", PackageAmount);

                    pb.setVisibility(View.VISIBLE);
                    // Payment parameters, serialised into FullRequest for the pre-payment call
                    PaymentParams pgPaymentParams = new PaymentParams();
                    pgPaymentParams.setAPiKey("YOUR_PG_API_KEY");
                    pgPaymentParams.setAmount(PackageAmount);
                    pgPaymentParams.setEmail(EmailID);
                    pgPaymentParams.setName(Name);
                    pgPaymentParams.setPhone(MobileNo);
                    pgPaymentParams.setOrderId(Integer.toString(randomOrderId));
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

                    // Flattens the params into alternating key|value text, for example
                    // apikey|K|amount|499|email|..., ending with udf5 and its value.
                    // BuyPackageBefore URL-encodes this string as its Request parameter.
                    FullRequest = "apikey|"+pgPaymentParams.getAPiKey()+"|amount|"+pgPaymentParams.getAmount()+"|email|"+ pgPaymentParams.getEmail()+"|name|"+pgPaymentParams.getName()+"|phone|"+pgPaymentParams.getPhone()+"|order_id|"+pgPaymentParams.getOrderId()+"|currency|"+pgPaymentParams.getCurrency()+"|description|"+pgPaymentParams.getDescription()+"|city|"+pgPaymentParams.getCity()+"|state|"+pgPaymentParams.getState()+"|address_line_1|"+pgPaymentParams.getAddressLine1()+"|address_line_2|"+pgPaymentParams.getAddressLine2()+"|zip_code|"+pgPaymentParams.getZipCode()+"|country|"+pgPaymentParams.getCountry()+"|return_url|"+pgPaymentParams.getReturnURL()+"|mode|"+pgPaymentParams.getMode()+"|udf1|"+pgPaymentParams.getUDF1()+"|udf2|"+pgPaymentParams.getUDF2()+"|udf3|"+pgPaymentParams.getUDF3()+"|udf4|"+pgPaymentParams.getUDF4()+"|udf5|"+pgPaymentParams.getUDF5();

                    if (isNetworkConnected()) {
                        displayLoader();
                        BuyPackageBefore();
                    } else {
                        AppUtils.alertDialog(MainActivity.this, "No internet connection!");
                    }
                }
            }
        });

    }

    /* Filters the tips by a search query, otherwise records the app opening */
    private void handleIntent(Intent intent) {
        String query;
        // Matching is a case-insensitive substring test on TipsText, so a query of Gold finds tips
        // containing gold or GOLD. The search is logged as a usage row before the list is
        // filtered.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            executeToSendApprunCount("Tip Searched");
            ArrayList<HashMap<String,String>> mArryTips=new ArrayList<HashMap<String,String>>();
            for(int i=0;i<AppController.AllTips.size();i++){
                if(AppController.AllTips.get(i).get("TipsText").toLowerCase().contains(query.toLowerCase())){
                    mArryTips.add(AppController.AllTips.get(i));
                }
            }
            // A new adapter over the filtered copy replaces the full list. An empty result gives
            // an empty list, and AllTips itself is never changed.
            TipsList_Adapter adapter = new TipsList_Adapter(MainActivity.this, mArryTips);
            recyclerView.setAdapter(adapter);
        }else{
            executeToSendApprunCount("App Opened");
        }
    }

    /**
     * Colours the four tab labels and underline views to match the child viewFlipper now displays:
     * that tab gets Tab_Active and the others Tab_UnActive. Callers must switch the child first,
     * because this method reads it. Each tab also sends its own Remarks value, and tabs 0 and 1
     * additionally start an interstitial.
     */
    private void setSelectedTab() {
        try {
            if (viewFlipper.getDisplayedChild() == 0) {
                txt_latest.setTextColor(getResources().getColor(R.color.Tab_Active));
                txt_level.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_contact.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_donate.setTextColor(getResources().getColor(R.color.Tab_UnActive));

                view_latest.setBackgroundColor(getResources().getColor(R.color.Tab_Active));
                view_level.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_contact.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_donate.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                executeToSendApprunCount("Tips");
                showInterstitial();
            } else if (viewFlipper.getDisplayedChild() == 1) {
                txt_latest.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_level.setTextColor(getResources().getColor(R.color.Tab_Active));
                txt_contact.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_donate.setTextColor(getResources().getColor(R.color.Tab_UnActive));

                view_latest.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_level.setBackgroundColor(getResources().getColor(R.color.Tab_Active));
                view_contact.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_donate.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                executeToSendApprunCount("NCDEX");
                showInterstitial();
            } else if (viewFlipper.getDisplayedChild() == 2) {
                txt_latest.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_level.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_contact.setTextColor(getResources().getColor(R.color.Tab_Active));
                txt_donate.setTextColor(getResources().getColor(R.color.Tab_UnActive));

                view_latest.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_level.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_contact.setBackgroundColor(getResources().getColor(R.color.Tab_Active));
                view_donate.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                executeToSendApprunCount("Contact");
            } else if (viewFlipper.getDisplayedChild() == 3) {
                txt_latest.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_level.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_contact.setTextColor(getResources().getColor(R.color.Tab_UnActive));
                txt_donate.setTextColor(getResources().getColor(R.color.Tab_Active));

                view_latest.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_level.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_contact.setBackgroundColor(getResources().getColor(R.color.Tab_UnActive));
                view_donate.setBackgroundColor(getResources().getColor(R.color.Tab_Active));
                executeToSendApprunCount("Donote");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one usage row tagged with the given Remarks text. The row carries phone, SIM,
     * connection and device details and is sent on a pool thread, so several rows can be in flight
     * at once instead of queuing behind each other.
     */
    private void executeToSendApprunCount(final String Activity) {
        new AsyncTask<Void, Void, String>() {

            // Sentinel returned when READ_PHONE_STATE is missing, so onPostExecute can return
            // before parsing anything.
            String NO_PERMISSION = "0";
            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    // The permission check comes before any TelephonyManager getter, because the
                    // device and SIM getters below require READ_PHONE_STATE.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return NO_PERMISSION;
                    }
                    // Prefixing with an empty string turns a null from a getter into the text
                    // null, so no value sent below is a null reference.
                    String IMEINo = "" + telephonyManager.getDeviceId();
                    String MobileNo1 = "" + telephonyManager.getLine1Number();
                    String OperatorName = "" + telephonyManager.getSimOperatorName();
                    String OperatorCountry = "" + telephonyManager.getSimCountryIso();
                    String Sim_SerialNo = "" + telephonyManager.getSimSerialNumber();
                    String Sim_SubscriberId = "" + telephonyManager.getSubscriberId();
                    String ConnectedThrough = "" + AppUtils.isNetworkWifiMobileData(MainActivity.this);
                    // A missing line number, whether the text null or blank, is sent as 0. A SIM
                    // with no stored number therefore gives MobileNo1=0.
                    if (MobileNo1.equalsIgnoreCase("null") || MobileNo1.equalsIgnoreCase("")) {
                        MobileNo1 = "0";
                    }
                    nameValuePairs.add(new BasicNameValuePair("MobileNo1", "" + MobileNo1));
                    // The second number comes from the install preferences and defaults to 0 when
                    // none was stored.
                    nameValuePairs.add(new BasicNameValuePair("MobileNo2", "" + AppController.getSpIsInstall().getString(SPUtils.IS_INSTALL_MobileNo, "0")));
                    nameValuePairs.add(new BasicNameValuePair("IMEINo", "" + IMEINo));
                    nameValuePairs.add(new BasicNameValuePair("ConnectThru", "" + ConnectedThrough));
                    nameValuePairs.add(new BasicNameValuePair("OperatorName", "" + OperatorName));
                    nameValuePairs.add(new BasicNameValuePair("OperatorCountry", "" + OperatorCountry));
                    nameValuePairs.add(new BasicNameValuePair("SIMSerialNo", "" + Sim_SerialNo));
                    nameValuePairs.add(new BasicNameValuePair("SIMSubscriberId", "" + Sim_SubscriberId));
                    nameValuePairs.add(new BasicNameValuePair("SIMIMEINo", ""));
                    if (isTablet(MainActivity.this)) {
                        nameValuePairs.add(new BasicNameValuePair("HType", "Tablet"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("HType", "Smartphone"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("vrsion", "" + AppUtils.getAppVersionName(MainActivity.this)));
                    nameValuePairs.add(new BasicNameValuePair("DeviceModel", "" + android.os.Build.MANUFACTURER));
                    nameValuePairs.add(new BasicNameValuePair("DeviceName", "" + android.os.Build.MODEL));

                    nameValuePairs.add(new BasicNameValuePair("Remarks", "" + Activity));
                    // If the call throws, response stays empty, and onPostExecute's JSON parse
                    // then fails into the exception dialog.
                    response = AppUtils.callWebServiceWithMultiParam(MainActivity.this, nameValuePairs, QueryUtils.methodToSendAppUseHistory, "Splash");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                // Without the phone-state permission no usage row was sent, so there is no answer to read
                if (NO_PERMISSION.equals(s)) return;
                System.gc();
                Runtime.getRuntime().gc();
                try {
                    // Only the sentinel skips parsing. An empty string fails to parse and shows
                    // showExceptionDialog. A Status other than True, compared ignoring case,
                    // passes the server Message to alertDialogWithFinish.
                    JSONObject mJsonObject = new JSONObject(s);
                    String StatusSendAppUseHistory = mJsonObject.getString("Status");
                    if (StatusSendAppUseHistory.equalsIgnoreCase("True")) {
                    } else {
                        AppUtils.alertDialogWithFinish(MainActivity.this, mJsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    AppUtils.showExceptionDialog(MainActivity.this);
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static boolean isTablet(Context context) {
        // Masks screenLayout down to its size class and counts LARGE or XLARGE as a tablet. A
        // NORMAL phone (2) stays below LARGE (3) and is sent as Smartphone, while an XLARGE screen
        // (4) is sent as Tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * Fetches the advertisement list with no parameters on a pool thread, showing the AppUtils
     * progress dialog until the answer arrives. Status True passes Data to getImageSliderResult,
     * and any other status shows a server-error alert. A parse failure is only printed, which
     * leaves the slider unbuilt.
     */
    private void executeToGetImageSlider() {
        new AsyncTask<Void, Void, String>() {
            @SuppressWarnings("deprecation")
            @Override
            protected void onPreExecute() {
                AppUtils.showProgressDialog(MainActivity.this);
            }

            @Override
            protected String doInBackground(Void... params) {
                String response = "";
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    response = AppUtils.callWebServiceWithMultiParam(MainActivity.this, nameValuePairs, QueryUtils.methodLoadAdvertisement, TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return response;
            }

            @Override
            protected void onPostExecute(String s) {
                try {
                    AppUtils.dismissProgressDialog();
                    JSONObject mJsonObject = new JSONObject(s);
                    String Status = mJsonObject.getString("Status");
                    if (Status.equalsIgnoreCase("True")) {
                        getImageSliderResult(mJsonObject.getJSONArray("Data"));
                    } else {
                        AppUtils.alertDialogWithFinish(MainActivity.this, "Sorry Seems to be an server error. Please try again!!!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Splits the advertisement rows. Row 0 is drawn once into imageView2, and every later row goes
     * into AppController.imageSlider, which the pager adapter reads. The list is cleared first, so
     * repeated calls do not stack duplicates. A row missing WebsiteName, LogoPath1 or Autoid
     * throws, aborting the remaining rows and setImageSlider.
     */
    private void getImageSliderResult(JSONArray mJsonArray) {
        try {
            AppController.imageSlider.clear();
            for (int i = 0; i < mJsonArray.length(); i++) {
                JSONObject json_data = mJsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();
                String Title = json_data.getString("WebsiteName");
                final String LogoPath = json_data.getString("LogoPath1");
                String Autoid = json_data.getString("Autoid");

                map.put("Images", LogoPath);
                map.put("Autoid", Autoid);
                map.put("WebsiteName", Title);
                if (i == 0) {
                    imagePATH = LogoPath;
                    AppUtils.loadSlidingImage(MainActivity.this, LogoPath, imageView2);
                    Log.e("ImagePath", "" + LogoPath);
                } else {
                    AppController.imageSlider.add(map);
                    // Images are pre-downloaded into the cache only on Lollipop and above. On
                    // older versions only the row is stored in imageSlider.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // finalA is the row's position within imageSlider, one less than its JSON
                        // index. JSON row 3 becomes slider item 2 and is cached under Home Images
                        // 2.
                        final int finalA = i - 1;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    Log.e("NavigateURLNavigateURL", LogoPath);
                                    URL imageURL = new URL(LogoPath);
                                    // Each download runs on its own thread. A LogoPath that does
                                    // not open an HTTPS connection fails this cast, and a decode
                                    // failure stores nothing useful; either way the error is only
                                    // printed and that image is not cached.
                                    HttpsURLConnection connection = (HttpsURLConnection) imageURL
                                            .openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();
                                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                                    input.close();
                                    connection.disconnect();
                                    Cache.getInstance().getLru().put("Home Images " + finalA, myBitmap);
                                } catch (Exception e) {

                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }
            // The slider is built right after the loop, while the image downloads may still be
            // running.
            setImageSlider();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches the pager adapter and indicator, then auto-advances the pages. A Timer thread fires
     * first after 500 ms and then every 2000 ms, posting Update to a main-thread Handler because
     * the pager may only be changed on the UI thread. With three slider images the pages go 0, 1,
     * 2; then currentPage reaches 3 and wraps to 0.
     */
    private void setImageSlider() {
        try {
            image_viewPager = (ViewPager) findViewById(R.id.pager_slider);
            imagePageIndicator = (CirclePageIndicator) findViewById(R.id.imagePageIndicator);
            ImageSliderViewPagerAdapter imgAdapter = new ImageSliderViewPagerAdapter(MainActivity.this);
            image_viewPager.setAdapter(imgAdapter);
            final float density = this.getResources().getDisplayMetrics().density;
            imagePageIndicator.setFillColor(getResources().getColor(R.color.colorPrimary));
            imagePageIndicator.setStrokeColor(getResources().getColor(R.color.colorAccent));
            imagePageIndicator.setStrokeWidth(1);
            // Converts a 6 dp radius to pixels; at density 2 the dots are 12 px.
            imagePageIndicator.setRadius(6 * density);
            imagePageIndicator.setViewPager(image_viewPager);
            final Handler handler = new Handler();
            final Runnable Update = new Runnable() {
                public void run() {

                    if (currentPage == AppController.imageSlider.size()) {
                        currentPage = 0;
                    }
                    image_viewPager.setCurrentItem(currentPage++, true);
                }
            };
            timer = new Timer(); // This will create a new Thread
            timer.schedule(new TimerTask() { // task to be scheduled
                @Override
                public void run() {
                    handler.post(Update);
                }
            }, 500, 2000);
            // onPageScrolled keeps currentPage in step with manual swipes, so the next tick
            // continues from the page the user left.
            image_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i2) {
                    currentPage = i;
                }

                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner ad and removes the receiver added in onResume, keeping the
        // registrations balanced across pause and resume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
        // The same receiver is registered under two filters. LocalBroadcastManager's
        // unregisterReceiver in onPause drops both registrations at once.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver, new IntentFilter("pushNotification"));
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    public void onDestroy() {
        // Destroys the banner and cancels the slider timer so no page change is posted after
        // teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();

    }

    /**
     * Builds a new interstitial on every call and shows it from onAdLoaded, as soon as loading
     * ends, on whatever screen is in front by then. It reuses the banner's adRequest, so it
     * depends on onCreate having set that field.
     */
    private void showInterstitial() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
        adState = 2;
        Log.e("interads", "Show");
    }

    private void openSearch() {

        // Filters on every keystroke, always from the full AllTips list rather than the previous
        // result, so deleting characters widens the list again. An empty field matches every tip,
        // since every string contains the empty string.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // When user changed the Text
                String filterdNames = cs.toString();
                filterdNames = filterdNames.toLowerCase();
                ArrayList<HashMap<String, String>> mArryTips = new ArrayList<HashMap<String, String>>();
                for (int i = 0; i < AppController.AllTips.size(); i++) {
                    if (AppController.AllTips.get(i).get("TipsText").toLowerCase().contains(filterdNames)) {
                        mArryTips.add(AppController.AllTips.get(i));
                    }
                }
                TipsList_Adapter adapter = new TipsList_Adapter(MainActivity.this, mArryTips);
                recyclerView.setAdapter(adapter);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Binds the toolbar SearchView to this activity's searchable configuration, so a submitted
        // query arrives as an ACTION_SEARCH intent, which is the action handleIntent filters on.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The profile is started with request code 0, which onActivityResult ignores because it
        // acts only on PGConstants.REQUEST_CODE. Every item still falls through to the super call.
        switch (item.getItemId()) {
            case R.id.user_profile:
                Intent intent = new Intent(this, UserProfile.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.logout:
                Logout();
                break;
            case R.id.menu_share:
                Share();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows an interstitial, then opens the system chooser with a text message. The message holds
     * the app name, a store link built from this package name and the user's ReferCode, which
     * appears as the text null if the session had none.
     */
    private void Share() {
        showInterstitial();
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String shareBody = getResources().getString(R.string.app_name) + "\n\nDon't Waste your Money for COMMODITY and EQUITY Calls.\n\nTo get Free Trading calls, Download this app:\nhttps://play.google.com/store/apps/details?id=" + getPackageName() + "\n Refer Code \n" + ReferCode;
        i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(i, "Share app using..."));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back key press is consumed here and routed to onBackPressed, so it never reaches the
        // default handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for confirmation in a non-cancelable AppUtils dialog. Yes dismisses it and moves to
     * CloseActivity; No only dismisses it.
     */
    public void showExitDialog() {
        try {
            final Dialog dialog = AppUtils.createDialog(MainActivity.this, false);
            dialog.setCancelable(false);
            ((TextView) dialog.findViewById(R.id.txt_DialogTitle)).setText(Html.fromHtml("Are you sure!!! Do you want to Exit?"));
            TextView txt_submit = (TextView) dialog.findViewById(R.id.txt_submit);
            txt_submit.setText("Yes");
            txt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent mainIntent = new Intent(MainActivity.this, CloseActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes this activity and the rest of its
                    // task before CloseActivity starts. The zero transition makes the switch
                    // instant.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    overridePendingTransition(0, 0);
                }
            });

            TextView txt_cancel = (TextView) dialog.findViewById(R.id.txt_cancel);
            txt_cancel.setText("No");
            txt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for this LID's account status and applies the answer on the main thread.
     * True refreshes the fields, labels and session and hides the payment banner. False1 logs the
     * user out. Any other status marks the account expired and starts the blinking banner. Network
     * errors are ignored, so the last known state stays on screen until the next five-minute
     * check.
     */
    private void DaysCheck () {

        String url = (Symplify.api + "DaysCheck?LID=" + LID);
        Log.e("URLd", url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.getString("Status");
                            Log.e("ckeck",Status);

                            // matches needs the whole Status to equal True, so true in lower case
                            // falls into the expired branch.
                            if (Status.matches("True")) {

                                // Writing F keeps the expired popup in onCreate from opening.
                                // Hiding the banner removes one shown by an earlier expired
                                // answer.
                                AppController.getSp_expire_sts().edit().putString(SPUtils.USER_EXPIRE_STS,"F").commit();
                                rl_main_header_payment.setVisibility(View.GONE);

                                JSONArray array = jsonObject.getJSONArray("Data");
                                // Only the first Data row is read. An empty array throws
                                // JSONException, which is caught below after the flag and banner
                                // have already changed, so the old field values stay.
                                JSONObject object = array.getJSONObject(0);
                                LID = object.getString("LID");
                                Name = object.getString("Name");
                                EmailID = object.getString("EmailID");
                                MobileNo = object.getString("MobileNo");
                                RTS = Symplify.getDateFromAPIDate(object.getString("RTS"));
                                ReferCode = object.getString("ReferCode");
                                RemainingDays = object.getString("RemainingDays");
                                AccountExpiryDate = Symplify.getDateFromAPIDate(object.getString("AccountExpiryDate"));
                                MemberType= object.getString("MemberType");
                                try{
                                    if(MemberType.matches("G")){
                                        usertype.setText("Demo User");
                                    }else{
                                        usertype.setText("Premium User");
                                    }
                                    rem_days.setText("RemainingDays :"+RemainingDays);


                                    session = new Symplify(getApplicationContext());
                                    Log.e("Data", LID + "\n" + Name + "\n" + EmailID + "\n" + MobileNo + "\n" + RTS);
                                    // Persisting the fresh values means the next onCreate draws
                                    // its header from them before its own check returns.
                                    session.createLoginSession(LID, Name, EmailID, MobileNo, RTS, ReferCode, RemainingDays,AccountExpiryDate,MemberType);

                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }else if(Status.matches("False1")){
                                // A False1 status ends the session through Logout, which itself
                                // waits for a server reply.
                                Logout();
                            } else {

                                // Any other status means expired. The flag becomes T, and the
                                // cached session is reloaded and saved again with RemainingDays
                                // replaced by Expired, so the next launch's header also reads
                                // Expired.
                                AppController.getSp_expire_sts().edit().putString(SPUtils.USER_EXPIRE_STS,"T").commit();
                                session = new Symplify(getApplicationContext());
                                HashMap<String, String> user = session.getUserDetails();

                                LID = user.get("LID");
                                Name = user.get("Name");
                                MobileNo = user.get("MobileNo");
                                EmailID = user.get("EmailID");
                                RTS = user.get("RTS");
                                ReferCode = user.get("ReferCode");

                                androidDeviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID);
                                RemainingDays = "Expired";
                                AccountExpiryDate = user.get("AccountExpiryDate");
                                MemberType = user.get("MemberType");


                                session = new Symplify(getApplicationContext());
                                Log.e("Data", LID + "\n" + Name + "\n" + EmailID + "\n" + MobileNo + "\n" + RTS);
                                session.createLoginSession(LID, Name, EmailID, MobileNo, RTS, ReferCode, RemainingDays,AccountExpiryDate,MemberType);
                                rl_main_header_payment.setVisibility(View.VISIBLE);

                                // Blink the payment banner
                                final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        rl_main_header_payment.setAlpha((Float) animation.getAnimatedValue());
                                    }
                                });
                                // Alpha runs from 0 to 1 in one second and then back, with no end,
                                // giving a two-second blink cycle that stays until the view is
                                // hidden.
                                animator.setDuration(1000);
                                animator.setRepeatMode(ValueAnimator.REVERSE);
                                animator.setRepeatCount(ValueAnimator.INFINITE);
                                animator.start();
                                rem_days.setText("Expired");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);

    }

    /**
     * Requests a rewarded video. If one is already loaded it shows at once; otherwise
     * onRewardedVideoAdLoaded shows it when loading completes.
     */
    private void loadRewardedVideoAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",adRequest);
        if (rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        }
    }
    @Override
    public void onBackPressed() {
        // System.exit ends the whole process, so back leaves the app entirely rather than only
        // finishing this screen.
        System.exit(0);
        super.onBackPressed();

    }

    /**
     * Calls ClearFirebaseByID for this LID. Only a True status calls session.logoutUser; any other
     * status shows the server Message and leaves the user signed in. It uses the session field,
     * which onCreate assigns before any menu or status answer can reach this method.
     */
    private void Logout() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Symplify.api + "ClearFirebaseByID?LID=" + LID,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.getString("Status");
                            String Message = jsonObject.getString("Message");
                            Log.e("Message", Message);
                            if (Status.matches("True")) {

                                session.logoutUser();
                            } else {
                                AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).create();
                                alertDialog.setMessage(Message);
                                alertDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showExceptionDialog(MainActivity.this);
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Sets the news flag to 1 before building the popup, so the onCreate condition cannot open it
     * again on later starts even if building fails. The first message line shows RemainingDays as
     * read from the session, and Skip only dismisses the dialog.
     */
    public void showDialog() {
        try {
            AppController.getSp_news_flag().edit().putString(SPUtils.USER_NEWS_FLAG, "1").commit();
            final Dialog dialog = new Dialog(MainActivity.this, R.style.ThemeDialogCustom);
            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popupafterlogin);
            TextView txt_message = (TextView) dialog.findViewById(R.id.txt_message);
            TextView txt_message2 = (TextView) dialog.findViewById(R.id.txt_message2);
            TextView txt_message3 = (TextView) dialog.findViewById(R.id.txt_message3);
            String strServices = "<b>" + getResources().getString(R.string.stylish_text1) + "</b>";
            txt_message.setText(getResources().getString(R.string.stylish_text)+" "+RemainingDays+" Days .");
            txt_message2.setText(Html.fromHtml(strServices));
            txt_message3.setText("Helpline : 00000-00000 .");
            TextView txt_skip = (TextView) dialog.findViewById(R.id.txt_skip);

            txt_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on AsyncHttpTask's background thread and appends one Category_item per Data row to
     * mGridData; the grid learns of them only through setGridData in onPostExecute. The list is
     * not cleared first, so a second run would append after the existing items. A missing key
     * stops parsing at that row.
     */
    private void parseResult(String result) {
        try {
            JSONObject response = new JSONObject(result);
            String Status = response.getString("Status");
            if (Status.matches("True")) {
                JSONArray posts = response.getJSONArray("Data");
                for (int i = 0; i < posts.length(); i++) {
                    JSONObject post = posts.getJSONObject(i);
                    String PackageName = post.getString("PackageName");
                    String PackageAmount = post.getString("PackageAmount");
                    String PackageId = post.getString("PackageId");

                    Category_item item = new Category_item();
                    item.setPackageName(PackageName);
                    item.setPackageAmount(PackageAmount);
                    item.setPackageId(PackageId);
                    mGridData.add(item);
                }

            } else {
                AppUtils.alertDialog(MainActivity.this, "Coudn't connect the server");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loads the package list. It makes a GET on the given URL, parses the body on the background
     * thread, then refreshes the grid on the UI thread. The result is 1 whenever the server
     * answered HTTP 200 and the body was read, whatever its JSON Status. Any other code, or an
     * exception, gives 0 and a Data not found alert.
     */
    public class AsyncHttpTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {

            // Closes the loader that onCreate opened with displayLoader just before execute;
            // pDialog must already exist here.
            pDialog.dismiss();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            Integer result = 0;
            HttpResponse httpResponse;


            try {

                // Create new HTTP Client
                HttpClient httpClient = new DefaultHttpClient();
                // Create Request to server and get response
                HttpGet httpGet = new HttpGet(params[0]);
                httpResponse = httpClient.execute(httpGet);
                // Check Status Code
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Only 200 counts as success. A 404 or 500 leaves result at 0 without reading the
                // body.
                if (statusCode == 200) {
                    // Receive Response
                    String response = streamToString(httpResponse.getEntity().getContent());


                    parseResult(response);
                    result = 1; // Successful
                } else {
                    result = 0; //"Failed to fetch data!";
                }
            } catch (Exception e) {
                Log.d(TAG, e.getLocalizedMessage());
            }
            return result;
        }

        // Convert InputStream to String
        String streamToString(InputStream stream) throws IOException {
            // Joins the lines without their line breaks, so a body of {"a": followed by 1} on the
            // next line becomes {"a":1}, which parses the same.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            String line;
            String result = "";
            while ((line = bufferedReader.readLine()) != null) {
                result += line;
            }
            // Close Stream
            if (null != stream) {
                stream.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {


            // The grid is updated here on the UI thread, after parseResult filled mGridData in the
            // background.
            pDialog.dismiss();
            if (result == 1) {
                mGridAdapter.setGridData(mGridData);
            } else {
                AppUtils.alertDialog(MainActivity.this, "Data not found");
            }
        }
    }

    private void displayLoader() {
        // Each call builds a new non-cancelable dialog and replaces pDialog. Callers that reach a
        // server must dismiss it in both the success and error paths, or it stays on screen.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Processing...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the rewarded video as soon as it loads, whichever screen is in front at that
        // moment.
        rewardedVideoAd.show();

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    private boolean isNetworkConnected() {
        // Returns true whenever any network is active, even one without working internet. No
        // active network, for example in airplane mode, returns false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }
    Symplify session;
    /**
     * Purchase state shared across the payment flow. The grid tap fills PackageId, PackageName and
     * PackageAmount, and FullRequest feeds BuyPackageBefore. OrderNo and RefNo come from the
     * BuyPackageBefore answer, and onActivityResult fills the gateway response fields that
     * BuyPackageAfter sends.
     */
    String PackageId, PackageName, PackageAmount,OrderNo,RefNo,response_messages,FullRequest,FullResponse,response_code,response_message,payment_channel,payment_mode,cardmasked,transaction_id,Amount,amount;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
    RelativeLayout popup_rel,rl_main_header_payment,rl_main_header;
    RadioButton monthly,halfyearly,yearly,qraterly;
    String plan;
    int randomOrderId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on the payment gateway's request code. An OK result is parsed, and a cancelled
        // one reopens MainActivity, which draws a new order id.
        if (requestCode == PGConstants.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String paymentResponse = data.getStringExtra(PGConstants.PAYMENT_RESPONSE);
                    System.out.println("paymentResponse: " + paymentResponse);
                    // A response of the text null counts as a transaction error. A warning is
                    // shown and a new MainActivity is started on top.
                    if(paymentResponse.equals("null")){
                        System.out.println("Transaction Error!");
                        Toasty.warning(MainActivity.this, "Transaction Error!", Toast.LENGTH_SHORT, true).show();
                        Intent i = new Intent(MainActivity.this, MainActivity.class);
                        startActivity(i);
                    }else {

                        JSONObject jObj = new JSONObject(paymentResponse);
                        Log.e("response", jObj.toString());
                        response_messages = jObj.getString("response_message");

                        // matches needs the whole message to equal Transaction successful exactly.
                        // Any other text is shown as an alert and nothing is sent to the server.
                        if (response_messages.matches("Transaction successful")) {

                            FullResponse = jObj.toString();
                            response_code = jObj.getString("response_code");
                            response_message = jObj.getString("response_message");
                            payment_channel = jObj.getString("payment_channel");
                            payment_mode = jObj.getString("payment_mode");
                            transaction_id = jObj.getString("transaction_id");
                            Amount = jObj.getString("amount");
                            cardmasked = jObj.getString("cardmasked");
                            if (isNetworkConnected()) {
                                // displayLoader opens the dialog that BuyPackageAfter's success
                                // and error callbacks both dismiss.
                                displayLoader();
                                BuyPackageAfter();
                            } else {
                                AppUtils.alertDialog(MainActivity.this, "No internet connection!");
                            }
                        } else {
                            AppUtils.alertDialog(MainActivity.this, response_messages);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Intent i = new Intent(MainActivity.this, MainActivity.class);
                startActivity(i);
            }
        }
    }


    /**
     * Registers the purchase with the server before payment, sending the LID, the encoded
     * FullRequest and the device id. On a True status it keeps OrderNo and RefNo from the first
     * Data row and starts the gateway. Otherwise it shows the server Message. Both callbacks
     * dismiss the loader shown by the grid click.
     */
    private void BuyPackageBefore() {
        // FullRequest is encoded, so its pipes and spaces arrive intact. The final replace only
        // turns spaces still left in the unencoded parts into %20.
        String url = (Symplify.api + "BuyPackageBefore?LID=" + LID + "&Request=" + Uri.encode(FullRequest) + "&Device=" + android_id).replace(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.getString("Status");
                            Log.e("Beforepayment",Status);
                            if (Status.matches("True")) {
                                JSONArray array = jsonObject.getJSONArray("Data");
                                JSONObject object = array.getJSONObject(0);
                                OrderNo = object.getString("OrderNo");
                                RefNo = object.getString("RefNo");
                                Log.e("refno",RefNo);

                                // The gateway gets the same values as FullRequest, including
                                // randomOrderId, so the request stored by the server matches the
                                // payment actually started.
                                PaymentParams pgPaymentParams = new PaymentParams();
                                pgPaymentParams.setAPiKey("YOUR_PG_API_KEY");
                                pgPaymentParams.setAmount(PackageAmount);
                                pgPaymentParams.setEmail(EmailID);
                                pgPaymentParams.setName(Name);
                                pgPaymentParams.setPhone(MobileNo);
                                pgPaymentParams.setOrderId(Integer.toString(randomOrderId));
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

                                // Hands the parameters to the gateway SDK; onActivityResult reads
                                // the outcome under PGConstants.REQUEST_CODE.
                                PaymentGatewayPaymentInitializer paymentInitializer = new PaymentGatewayPaymentInitializer(pgPaymentParams, MainActivity.this);
                                paymentInitializer.initiatePaymentProcess();
                            } else {
                                String Message = jsonObject.getString("Message");
                                AppUtils.alertDialog(MainActivity.this, Message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pDialog.dismiss();
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        requestQueue.add(stringRequest);
    }


    /**
     * Reports a successful payment to the server, together with RefNo from BuyPackageBefore and
     * the gateway's response fields. A True status shows the server Message as a success toast and
     * starts a new MainActivity, which reloads packages and re-runs DaysCheck. Any other status
     * shows the Message as an alert.
     */
    private void BuyPackageAfter() {
        // Amount is the package price chosen on the grid, not the amount field the gateway
        // returned. The free-text fields are encoded so that the characters & and = cannot split
        // the query.
        String url = (Symplify.api + "BuyPackageAfterNew?LID=" + LID + "&PackageId=" + PackageId + "&RefNo=" + Uri.encode(RefNo) + "&FullResponse=" + Uri.encode(FullResponse) + "&Amount=" + PackageAmount + "&response_code=" + Uri.encode(response_code) + "&response_message=" + Uri.encode(response_message) + "&payment_channel=" + Uri.encode(payment_channel) + "&payment_mode=" + Uri.encode(payment_mode) + "&cardmasked=" + Uri.encode(cardmasked)+"&transaction_id="+Uri.encode(transaction_id)).replace(" ", "%20");

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.dismiss();

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String Status = jsonObject.getString("Status");
                            Log.e("Beforepayment",Status);
                            String Message = jsonObject.getString("Message");
                            if (Status.matches("True")) {
                                Toasty.success(MainActivity.this, Message, Toast.LENGTH_SHORT, true).show();

                                Intent intent = new Intent(MainActivity.this,MainActivity.class);
                                startActivity(intent);

                            } else {
                                AppUtils.alertDialog(MainActivity.this, Message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        pDialog.dismiss();
                    }
                });
        RequestQueue requestQueue = Volley.newRequestQueue(MainActivity.this);
        requestQueue.add(stringRequest);
    }


}
