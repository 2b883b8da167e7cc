/*
 * Fills a ViewPager with one slide per entry of AppController.imageSlider, where each entry is a
 * map read for its "Images" and "WebsiteName" keys. A slide's bitmap comes from the shared LRU
 * cache when present; otherwise it is loaded through AppUtils.loadSlidingImage. Tapping a slide
 * that has a website opens that site in a browser. It then posts device, SIM and app details, with
 * the remark "Client Advertisement Clicked", to the app-use-history web service on a background
 * thread. A reply whose Status isn't "True" shows its Message through
 * AppUtils.alertDialogWithFinish.
 */
package com.share.symplifitrade.Adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.share.symplifitrade.AppController;
import com.share.symplifitrade.R;
import com.share.symplifitrade.Utils.AppUtils;
import com.share.symplifitrade.Utils.Cache;
import com.share.symplifitrade.Utils.QueryUtils;
import com.share.symplifitrade.Utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ImageSliderViewPagerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    public ImageSliderViewPagerAdapter(Context context) {
        this.context = context;
    }

    /*** tablet or mobile */
    private static boolean isTablet(Context context) {
        // Masks out the screen-size bits and counts large and extra-large layouts as tablets, so a
        // normal or small phone screen gives false.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public int getCount() {
        // The count reads the shared static list on every call, so after that list changes,
        // notifyDataSetChanged must be called before the pager lays out again.
        return AppController.imageSlider.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so a page matches
        // only its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.home_swipeimage_layout, container, false);

        ImageView imageView = (ImageView) viewLayout.findViewById(R.id.swipeImageView);
        try {
            // The cache key is built from the position; for example, position 2 gives "Home Images
            // 2". A hit reuses that bitmap and skips the load.
            String cacheName = "Home Images " + position;
            if (Cache.getInstance().getLru().get(cacheName) != null) {
                imageView.setImageBitmap((Bitmap) Cache.getInstance().getLru().get(cacheName));
            } else {
                try {
                    // On a cache miss, the entry's "Images" value goes to loadSlidingImage. A
                    // failure there is only logged, and the page is still added without an image.
                    AppUtils.loadSlidingImage(context, AppController.imageSlider.get(position).get("Images"), imageView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        String websiteName = AppController.imageSlider.get(position).get("WebsiteName");
                        if (!TextUtils.isEmpty(websiteName)) {
                            if (!websiteName.startsWith("http://") && !websiteName.startsWith("https://"))
                                websiteName = "http://" + websiteName;
                            if (!TextUtils.isEmpty(websiteName) || !websiteName.equalsIgnoreCase("")) {
                                Intent zoom = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteName));
                                // The click is logged only after startActivity returns. If no app
                                // handles the intent, the thrown exception skips the log.
                                context.startActivity(zoom);
                                executeToSendApprunCount("Client Advertisement Clicked");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The page joins the container only if nothing before this line threw. On failure the
            // exception dialog shows and the view is returned unattached.
            container.addView(viewLayout);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showExceptionDialog(context);
        }
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of home_swipeimage_layout to be a LinearLayout.
        LinearLayout viewLayout = (LinearLayout) object;
        container.removeView(viewLayout);
    }


    /**
     * Starts one background request that records an event named by Remarks. Nothing waits for it,
     * and its reply is handled later in onPostExecute on the main thread.
     */
    private void executeToSendApprunCount(final String Remarks) {

        AsyncTask<Void, Void, String> mRegisterTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                try {
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                    TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Each value is prefixed with "", so a null from TelephonyManager becomes the
                    // text "null" instead of throwing.
                    String IMEINo = "" + mTelephonyManager.getDeviceId();
                    String MobileNo1 = "" + mTelephonyManager.getLine1Number();
                    String operatorName = "" + mTelephonyManager.getSimOperatorName();
                    String operatorCountry = "" + mTelephonyManager.getSimCountryIso();
                    String simSerial = "" + mTelephonyManager.getSimSerialNumber();
                    String subscriberId = "" + mTelephonyManager.getSubscriberId();
                    String connectThru = "" + AppUtils.isNetworkWifiMobileData(context);
                    // A missing line number, read as "null" or as empty, is sent as "0", which
                    // matches the default used for MobileNo2 from the install preferences.
                    if (MobileNo1.equalsIgnoreCase("null") || MobileNo1.equalsIgnoreCase(""))
                        MobileNo1 = "0";
                    nameValuePairs.add(new BasicNameValuePair("MobileNo1", "" + MobileNo1));
                    nameValuePairs.add(new BasicNameValuePair("MobileNo2", "" + AppController.getSpIsInstall().getString(SPUtils.IS_INSTALL_MobileNo, "0")));
                    nameValuePairs.add(new BasicNameValuePair("IMEINo", "" + IMEINo));
                    nameValuePairs.add(new BasicNameValuePair("ConnectThru", "" + connectThru));
                    nameValuePairs.add(new BasicNameValuePair("OperatorName", "" + operatorName));
                    nameValuePairs.add(new BasicNameValuePair("OperatorCountry", "" + operatorCountry));
                    nameValuePairs.add(new BasicNameValuePair("SIMSerialNo", "" + simSerial));
                    nameValuePairs.add(new BasicNameValuePair("SIMSubscriberId", "" + subscriberId));
                    nameValuePairs.add(new BasicNameValuePair("SIMIMEINo", ""));
                    // HType is "Tablet" or "Smartphone" according to the screen-size check in
                    // isTablet.
                    if (isTablet(context)) {
                        nameValuePairs.add(new BasicNameValuePair("HType", "Tablet"));
                    } else {
                        nameValuePairs.add(new BasicNameValuePair("HType", "Smartphone"));
                    }
                    nameValuePairs.add(new BasicNameValuePair("vrsion", "" + AppUtils.getAppVersionName(context)));
                    nameValuePairs.add(new BasicNameValuePair("DeviceModel", "" + Build.MANUFACTURER));
                    nameValuePairs.add(new BasicNameValuePair("DeviceName", "" + Build.MODEL));
                    nameValuePairs.add(new BasicNameValuePair("Remarks", "" + Remarks));
                    // If any step above throws, result keeps its initial value and that value is
                    // what reaches onPostExecute.
                    result = AppUtils.callWebServiceWithMultiParam(context, nameValuePairs, QueryUtils.methodToSendAppUseHistory, "Splash");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String results) {
                System.gc();
                Runtime.getRuntime().gc();
                try {
                    // A reply whose Status is anything other than "True" (in any case) shows the
                    // server's Message. A reply that isn't JSON or lacks these keys falls into the
                    // catch and shows the exception dialog.
                    JSONObject object = new JSONObject(results);
                    if (!object.getString("Status").equalsIgnoreCase("True")) {
                        AppUtils.alertDialogWithFinish(context, object.getString("Message"));
                    }
                } catch (Exception e) {
                    AppUtils.showExceptionDialog(context);
                    e.printStackTrace();
                }
            }
        };
        // Runs on the shared thread pool, so several quick clicks post in parallel instead of
        // queuing on the serial executor.
        mRegisterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
