/*
 * Wraps each account call as an HTTP POST of the given form parameters to a path under the SDK
 * base URL, passing the HttpCallback straight through to HttpUtil.post. Every method differs only
 * in its relative path. BASE_PATH is read once, when the class is first initialised, from the
 * SdkHelp configuration. SdkHelp's info and config must therefore be loaded before any of these
 * methods is first called, and a later change to the SDK URL is not seen here. The class is
 * package-private, so only code in com.quicksdk.api can use it.
 */
package com.quicksdk.api;

import com.quicksdk.callback.QuickCallback;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.utils.HttpUtil;

import java.util.HashMap;

class AccountRequests {
    /**
     * Evaluated in the static initialiser, so a failure in the SdkHelp lookup at that point stops
     * the class from loading.
     */
    private static final String BASE_PATH = SdkHelp.getInstance().getInfo().getConfig().getSdkURL();

    /**
     * Plain concatenation: each path starts with "/", so a base of "X" gives "X/user/init". A base
     * that ends in "/" would produce a double slash.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_PATH + relativeUrl;
    }

    public static void userInit(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/init"), postParam, callback);
    }

    public static void userQuickRegister(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/quickreg"), postParam, callback);
    }

    public static void userRegister(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/reg"), postParam, callback);
    }

    public static void userLogin(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/login"), postParam, callback);
    }

    public static void userQuickLogin(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/quicklogin"), postParam, callback);
    }

    public static void userBind(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/bind"), postParam, callback);
    }

    public static void userExtData(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/extdata"), postParam, callback);
    }

    public static void userModifyPassword(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/mofpwd"), postParam, callback);
    }

    public static void userSendCode(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/sendcode"), postParam, callback);
    }

    public static void userResetPassword(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/resetpwd"), postParam, callback);
    }

    public static void userConfirmCode(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/confirmcode"), postParam, callback);
    }

    public static void userRegDeviceToken(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/devicetokenreg"), postParam, callback);
    }

    /**
     * Despite the "get" prefix, this and getLocalNotificationById send a POST like the other
     * calls, and the reply arrives only through the callback.
     */
    public static void getLocalNotificationByType(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/localnotificationbytype"), postParam, callback);
    }

    public static void getLocalNotificationById(HashMap<String, String> postParam, QuickCallback.HttpCallback callback) {
        HttpUtil.post(getAbsoluteUrl("/user/localnotificationbyid"), postParam, callback);
    }

}
