/*
 * Gives the host app one singleton entry point to the SDK. Most calls are forwarded with unchanged
 * arguments to the SdkHelp singleton, which holds the SDK's working state, and the activity
 * lifecycle methods are forwarded the same way. The track* methods instead build a parameter map
 * and send an AppsFlyer in-app event directly. Share and invite support is reported from
 * FacebookSdk initialization. This class keeps no state except its own instance.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.quicksdk.bean.GooglePayParams;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.help.SdkHelp;
import com.quicksdk.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * QuickSdk:
 * main entry class of the sdk
 */
public class QuickSdk {

    /**
     * sdk version code
     */
    public static final String BUILD = "1.20.7";

    /**
     * Volatile lets other threads see a fully built instance once double-checked locking in
     * getInstance has published it.
     */
    private static volatile QuickSdk instance;

    /**
     * The private constructor leaves getInstance as the only way to get an instance.
     */
    private QuickSdk() {

    }


    //get instance
    public static QuickSdk getInstance() {
        // The first check skips the lock once the instance exists. The second check, made under
        // the lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (QuickSdk.class) {
                if (instance == null) {
                    instance = new QuickSdk();
                }
            }
        }
        return instance;
    }


    /**
     * Enable or disable debug logging.
     *
     * @param value Set to true to enable debug logging.
     */
    public void enableDebugLogging(boolean value) {
        LogUtil.setLogEnable(value);
    }


    /**
     * SDK initialization, the result is delivered to the callback
     *
     * @param context Current application context
     * @param appId   Application Id
     * @param appKey  QuickSDK Application key
     */
    public void init(
            Context context,
            String appId,
            String appKey,
            QuickCallback.InitCallback initCallback) {
        SdkHelp.getInstance().doInit(context, appId, appKey, initCallback);
    }

    /**
     * sdk Login method
     *
     * @param context       current application context
     * @param loginCallback login callback method
     */

    public void login(Context context, QuickCallback.LoginCallBack loginCallback) {
        SdkHelp.getInstance().doLogin(context, loginCallback);
    }

    /**
     * apps flyer
     *
     * @return apps flyer conversion parameters
     */
    public Map<String, Object> getConversionData() {
        return SdkHelp.getInstance().getConversionData();
    }

    /**
     * Synchronized on the singleton, so concurrent pay calls enter onPayment one at a time; this
     * covers only the call itself, not later callback delivery.
     */
    public synchronized void pay(Context context, GooglePayParams googlePayParams, QuickCallback.PayCallBack payCallBack) {
        SdkHelp.getInstance().onPayment(context, googlePayParams, payCallBack);
    }

    public void reportData(
            Context context,
            String roleId,
            String roleName,
            String zoneId,
            String zoneName,
            String roleLevel) {
        // With no VIP level given, "0" is sent in its place.
        SdkHelp.getInstance().onSetExtData(context, roleId, roleName, zoneId, zoneName, roleLevel, "0");
    }

    public void reportData(
            Context context,
            String roleId,
            String roleName,
            String zoneId,
            String zoneName,
            String roleLevel,
            String roleVipLevel) {
        SdkHelp.getInstance().onSetExtData(context, roleId, roleName, zoneId, zoneName, roleLevel, roleVipLevel);
    }

    public void setConversionData(Map<String, Object> data) {
        // Stored through SdkHelp, the same object that getConversionData reads from.
        SdkHelp.getInstance().setConversionData(data);
    }

    public void shareLinkContent(Activity activity, String content, QuickCallback.ShareCallback callBack) {
        SdkHelp.getInstance().doShareLinkContent(activity, content, callBack);
    }

    public void sharePhotoContent(Activity activity, List<Bitmap> bitmapList, QuickCallback.ShareCallback callBack) {
        SdkHelp.getInstance().doSharePhotoContent(activity, bitmapList, callBack);
    }

    public void inviteContent(Activity activity, String content, QuickCallback.InviteCallback callBack) {
        SdkHelp.getInstance().doInviteContent(activity, content, callBack);
    }

    public boolean isSupportShareAndInvite() {
        // Share and invite calls depend on Facebook, so callers can check this before offering
        // them.
        return FacebookSdk.isInitialized();
    }

    public void sendLocalNotification(String timeString) {
        SdkHelp.getInstance().sendLocalNotification(timeString);
    }

    /**
     * login activity result method
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        data
     * @return return true or false
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns SdkHelp's answer unchanged, so the caller can tell whether the SDK consumed this
        // activity result.
        return SdkHelp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * lifecycle
     */
    public void onResume() {
        SdkHelp.getInstance().onResume();
    }

    public void onPause() {
        SdkHelp.getInstance().onPause();
    }

    public void onDestroy() {
        // The destroy callback is handled by releasing SdkHelp.
        SdkHelp.getInstance().release();
    }

    public void onCreate(){
        SdkHelp.getInstance().onCreate();
    }


    /**
     * logs: player levels
     */
    public void trackLevelupEvent(Context context, String level) {
        Map<String, Object> parameters = new HashMap<>();
        // The level string is sent under AppsFlyer's standard level parameter.
        parameters.put(AFInAppEventParameterName.LEVEL, level);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LEVEL_ACHIEVED, parameters);
    }

    /**
     * logs: player sign up
     */
    public void trackSignupEvent(Context context) {
        // The registration event is sent with no parameter map.
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, null);
    }

    public void trackLoginEvent(Context context, String level) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(AFInAppEventParameterName.LEVEL, level);
        // The login event also carries the player's level.
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, parameters);
    }

    /**
     * logs: player achievement
     */
    public void trackUnlockAchievement(Context context, String achievementId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(AFInAppEventParameterName.ACHIEVEMENT_ID, achievementId);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.ACHIEVEMENT_UNLOCKED, parameters);
    }

    /**
     * logs: player get through the new user guide.
     */

    public void trackGuideFinishEvent(Context context, String guideId) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put(AFInAppEventParameterName.TUTORIAL_ID, guideId);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.TUTORIAL_COMPLETION, parameters);
    }

    /**
     * logs: custom events.
     */
    public void trackCustomerEvent(Context context, String eventName, Map<String, Object> parameters) {
        // The event name and parameters are passed to AppsFlyer as given, with no checks.
        AppsFlyerLib.getInstance().trackEvent(context, eventName, parameters);
    }

    public void trackPurchaseEvent(Context context, String revenue, String currency, String productId) {
        Map<String, Object> parameters = new HashMap<>();
        // Revenue, currency and product id are sent as strings under AppsFlyer's standard purchase
        // keys.
        parameters.put(AFInAppEventParameterName.REVENUE, revenue);
        parameters.put(AFInAppEventParameterName.CURRENCY, currency);
        parameters.put(AFInAppEventParameterName.CONTENT_ID, productId);
        AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, parameters);
    }


    /**
     * @return sdk version code
     */
    public String getSdkVersion() {
        // Returns the BUILD constant.
        return BUILD;
    }


}
