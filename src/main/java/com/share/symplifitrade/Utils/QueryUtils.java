/*
 * Server method names kept as shared string constants, so request URLs are built from one place.
 * The fields are public and not final, so any code can reassign them, and each value is the exact
 * text appended to a request.
 */
package com.share.symplifitrade.Utils;

public class QueryUtils
{

    public static String methodToCheckRegisterUser            = "CheckRegisterUser";
    public static String methodToGetVersion                   = "CheckVersionInfo";
    public static String methodToGetTips                      = "LoadTips";
    public static String methodToGetNews                      = "LoadNews";
    public static String methodToLoadWebviewURL               = "Get_LinkforMCX";
    public static String methodToSendAppUseHistory            = "AppUseHistory";
    public static String methodtoSendRegistrationOTP          = "SendRegistrationOTP";
    public static String methodtoUserReg                      = "NewRegister";
    public static String methodToSendGoogleOTPWithemailandCheckpoint  = "SendGoogleOTPWithemailandCheckpoint";
    public static String methodLoadAdvertisement               = "LoadAdvertisement";

}
