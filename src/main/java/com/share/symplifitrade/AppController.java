/*
 * Opens the app's SharedPreferences files once at process start and hands them out through static
 * getters, so activities can read and write install, notification-count, news and expiry flags
 * without a Context of their own. It also holds three static lists of string maps that any screen
 * can fill and read for news, tips and slider images. onCreate must have run before a getter
 * returns anything but null.
 */
package com.share.symplifitrade;

import android.app.Application;
import android.content.SharedPreferences;

import com.share.symplifitrade.Utils.SPUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppController extends Application {

    private static SharedPreferences sp_isInstall;
    private static SharedPreferences sp_notification_count;
    private static SharedPreferences sp_news_flag;
    private static SharedPreferences sp_expire_sts;


    /**
     * This is to declare the ArrayList for News
     */
    public static ArrayList<HashMap<String, String>> NewsList = new ArrayList<>();

    /**
     * This is to declare the ArrayList for Tips
     */
    public static ArrayList<HashMap<String, String>> AllTips = new ArrayList<>();

    /**
     * This is to declare the ArrayList for Image Slider
     */
    public static ArrayList<HashMap<String, String>> imageSlider = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A failure here is only logged, so the app still starts, but any field not yet
            // assigned when it failed stays null and its getter returns null.
            initSharedPreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is to initialize sharedPreferences value in all activity
     */
    private void initSharedPreferences() {
        try {
            sp_isInstall = getApplicationContext().getSharedPreferences(SPUtils.IS_INSTALL, MODE_PRIVATE);
            sp_notification_count = getApplicationContext().getSharedPreferences(SPUtils.notification_count, MODE_PRIVATE);
            sp_news_flag = getApplicationContext().getSharedPreferences(SPUtils.USER_NEWS_FLAG, MODE_PRIVATE);
            sp_expire_sts = getApplicationContext().getSharedPreferences(SPUtils.USER_EXPIRE_STS, MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * synchronized only serializes reads of the field; every caller gets the same
     * SharedPreferences reference that onCreate stored.
     */
    public static synchronized SharedPreferences getSpIsInstall() {
        return sp_isInstall;
    }

    public static synchronized SharedPreferences getNotification_count() {
        return sp_notification_count;
    }

    public static synchronized SharedPreferences getSp_news_flag() {
        return sp_news_flag;
    }

    public static synchronized SharedPreferences getSp_expire_sts() {
        return sp_expire_sts;
    }


}
