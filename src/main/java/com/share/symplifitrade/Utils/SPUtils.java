/*
 * SharedPreferences key names shared across the app. Changing a value stops previously saved
 * entries from being found under the new key.
 */
package com.share.symplifitrade.Utils;

public class SPUtils
{
    private static SPUtils instance = new SPUtils();
    public static String IS_INSTALL             = "sp_isInstall";
    public static String IS_INSTALL_MobileNo    = "sp_isInstall_MobileNo";
    public static String USER_INFO              = "sp_userinfo";
    public static String notification_count     = "notification_count";
    public static String USER_NEWS_FLAG         = "newsflag";
    public static String USER_EXPIRE_STS        = "expirests";

}
