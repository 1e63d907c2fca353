/*
 * Coordinates the SDK's lifecycle through a lazily created singleton. doInit checks its input,
 * stores the app id and key in a new AppInfo, and sends an init request; the wrapped callback on
 * that request is what sets isInit and loads the saved accounts. doLogin passes a private login
 * callback to UserHelp, and on success that callback records the user id, sets up Google billing
 * once, may show a floating user-center ball, and then notifies the caller's callback. Payment and
 * role data are accepted only while isInit and isLogin are both true. Each Facebook share or
 * invite call creates a fresh CallbackManager that onActivityResult later feeds, and release tears
 * down billing and the login state.
 */
package com.quicksdk.help;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quicksdk.R;
import com.quicksdk.api.Requests;
import com.quicksdk.bean.AppConfig;
import com.quicksdk.bean.AppInfo;
import com.quicksdk.bean.GooglePayParams;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.bean.ThirdAccount;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.constants.QuickEnum;
import com.quicksdk.utils.DeviceUtil;
import com.quicksdk.utils.HttpUtil;
import com.quicksdk.utils.LogUtil;
import com.quicksdk.utils.StringUtil;
import com.quicksdk.widget.UserCenterBall;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SdkHelp {

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile SdkHelp instance = null;

    /**
     * Set to true only in the success path of the server init callback; release leaves it
     * unchanged.
     */
    private boolean isInit;

    /**
     * Set by the first successful login and cleared by release. It gates onPayment and
     * onSetExtData and decides whether billing is set up again on the next login.
     */
    private boolean isLogin;

    /**
     * Created on login only when isAssativeOpen is true, given resume and pause events, and
     * destroyed in release.
     */
    private UserCenterBall sdkBall;

    /**
     * The context given to doInit, cast to Activity. Billing setup, the user-center ball and the
     * server requests all run against it.
     */
    public Activity appContext;

    private AppInfo info;

    private String userId;

    GameRequestDialog gameRequestDialog;

    ShareDialog shareDialog;

    /**
     * Replaced on every share or invite call, so onActivityResult only delivers results to the
     * dialog opened most recently.
     */
    private CallbackManager fbCallbackManager;

    private Map<String, Object> conversionData;

    private Map<String, String> thirdchannels;

    /**
     * Bound to the main looper at construction, so runOnMainThread reaches the UI thread no matter
     * which thread calls it.
     */
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * The caller's callback, stored by doLogin and forwarded by mLoginCallback; a second doLogin
     * replaces it.
     */
    private QuickCallback.LoginCallBack loginCallBack = null;

    private SdkHelp() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both passed the outer check from each creating an instance.
     */
    public static SdkHelp getInstance() {
        if (null == instance) {
            synchronized (SdkHelp.class) {
                if (null == instance) {
                    instance = new SdkHelp();
                }
            }
        }
        return instance;
    }

    /**
     * Posts the runnable to the main queue, so it runs later and not inline, even when the caller
     * is already on the main thread.
     */
    public void runOnMainThread(Runnable runnable) {
        if (mainThreadHandler != null) {
            mainThreadHandler.post(runnable);
        } else if (appContext != null) {
            appContext.runOnUiThread(runnable);
        }
    }

    public AppInfo getInfo() {
        return info;
    }

    public Map<String, Object> getConversionData() {
        return conversionData;
    }

    public void setConversionData(Map<String, Object> conversionData) {
        this.conversionData = conversionData;
    }

    /**
     * The checks run in this order: an earlier successful init answers initOk("") at once; no
     * network fails only when a callback was given; and a null context, or an appId and appKey
     * that are both empty, fails.
     */
    public void doInit(final Context context, String appId, String appKey, final QuickCallback.InitCallback initCallback) {
        LogUtil.logInfo("execute sdk init");
        if (isInit) {
            if (initCallback != null)
                initCallback.initOk("");
            return;
        }
        // Whether there is a network
        if (!DeviceUtil.isNetworkAvailable(context) && initCallback != null) {
            initCallback.initFail("network error!");
            return;
        }
        // Only both values being empty fails, so for example appId "abc" with an empty appKey
        // passes.
        if (context == null || (StringUtil.isEmpty(appId) && StringUtil.isEmpty(appKey))) {
            if (initCallback != null) {
                initCallback.initFail("context is null or appid / appkey is empty");
            }
            return;
        }
        // The cast throws ClassCastException when the context is not an Activity.
        this.appContext = (Activity) context;
        // Init User-Agent
        HttpUtil.setUserAgent(DeviceUtil.getUserAgent(context));
        // config
        info = new AppInfo();
        info.setAppId(appId);
        info.setAppKey(appKey);
        // info is rebuilt on every call that gets past the checks, so a retry after initFail
        // discards any role data stored earlier.
        info.setConfig(new AppConfig());

        // This wrapper runs once the server request reports back. initThirdPartyAccountChannel
        // reads info's init params, which this method does not set, initData loads the saved
        // accounts for later login, and the daily local notifications are scheduled.
        QuickCallback.InitCallback mInitCallback = new QuickCallback.InitCallback() {
            @Override
            public void initOk(String s) {
                //sdk server callback
                initThirdPartyAccountChannel();
                UserDataHelp.getInstance().initData(appContext);
                new Requests.GetLocalNotificationByTypeRequest(appContext).execute(String.valueOf(NotificationHelp.PF_PUSH_LOCAL_TYPE_ID));
                // isInit is set before the caller's initOk runs, because UserHelp.initialization
                // refuses to log in until it is true; a login started from inside initOk therefore
                // works.
                isInit = true;
                if (initCallback != null) {
                    initCallback.initOk("");
                }
            }

            @Override
            public void initFail(String s) {
                if (initCallback != null) {
                    initCallback.initFail(s);
                }
            }
        };

        // use http request sdk server
        Requests.UserInitRequest userInitRequest = new Requests.UserInitRequest(appContext, mInitCallback);
        // The wrapper passed here is the only place where isInit becomes true.
        userInitRequest.execute();
    }


    /**
     * Every result goes to the Facebook manager first, then to billing. Only the billing helper's
     * answer is returned, including for results that Facebook handled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle Result Fb
        if (fbCallbackManager != null) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return GoogleIabHelp.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onCreate() {
    }

    public void onResume() {
        // The ball is touched only after init has completed and the ball exists; onPause uses the
        // same guard.
        if (isInit && appContext != null) {
            if (sdkBall != null) {
                sdkBall.onResume();
            }
        }
    }

    public void onPause() {
        if (isInit && appContext != null) {
            if (sdkBall != null) {
                sdkBall.onPause();
            }
        }
    }

    /**
     * Billing teardown and the image-cache clear run even if init never completed. isInit keeps
     * its value, so a later doInit reports initOk straight away; isLogin is cleared, so the next
     * login sets billing up again.
     */
    public void release() {
        if (isInit) {
            UserHelp.getInstance().release();
            if (sdkBall != null) {
                sdkBall.onDestroy();
                sdkBall = null;
            }
            fbCallbackManager = null;
            shareDialog = null;
        }
        GoogleIabHelp.getInstance().destroy();
        isLogin = false;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * The private mLoginCallback is passed on instead of the caller's callback, so SdkHelp updates
     * its login state before the caller hears of the result.
     */
    public void doLogin(Context context, final QuickCallback.LoginCallBack callback) {
        loginCallBack = callback;
        UserHelp.getInstance().initialization(context, mLoginCallback);
    }

    /**
     * Returns without calling callback when not initialized or not logged in.
     */
    public void onPayment(final Context context, GooglePayParams params, final QuickCallback.PayCallBack callback) {
        if (!isInit || !isLogin) {
            return;
        }
        GoogleIabHelp.getInstance().startBuy(context, params, callback);
    }

    /**
     * Does nothing, without reporting it, before init and login. Otherwise it copies the role
     * fields into info and sends the same values to the server in the same order.
     */
    public void onSetExtData(final Context context, String roleId, String roleName, String zoneId,
                             String zoneName, String roleLevel, String roleVipLevel) {
        if (!isInit || !isLogin || info == null) {
            return;
        }
        info.setRoleId(roleId);
        info.setRoleName(roleName);
        info.setZoneId(zoneId);
        info.setZoneName(zoneName);
        info.setRoleLevel(roleLevel);
        info.setRoleVipLevel(roleVipLevel);
        new Requests.UserExtDataRequest(context).execute(roleId, roleName, zoneId, zoneName, roleLevel, roleVipLevel);
    }

    /**
     * Only loginOk changes state; the other three methods forward unchanged. A loginOk with a null
     * user is dropped and the caller is never notified.
     */
    private final QuickCallback.LoginCallBack mLoginCallback = new QuickCallback.LoginCallBack() {
        @Override
        public void loginOk(QuickUser quickUser) {
            if (quickUser != null) {
                userId = quickUser.getUserId();
                // Billing is set up on the first successful login, and again after release. Later
                // logins, such as an account switch, reuse it.
                if (!isLogin) {
                    GoogleIabHelp.getInstance().init(appContext);
                }
                isLogin = true;
                // The ball is created once and reused by later logins. onResume is called right
                // away so the new ball starts in the resumed state.
                if (isAssativeOpen()) {
                    if (sdkBall == null) {
                        sdkBall = new UserCenterBall(appContext);
                        sdkBall.onResume();
                    }
                }
                //AppsFlyer SetCustomerUserId
                AppsFlyerLib.getInstance().setCustomerUserId(userId);

                if (loginCallBack != null) {
                    loginCallBack.loginOk(quickUser);
                }
            }
        }

        @Override
        public void loginFail(QuickUser quickUser) {
            if (loginCallBack != null) {
                loginCallBack.loginFail(quickUser);
            }
        }

        @Override
        public void loginCancel() {
            if (loginCallBack != null) {
                loginCallBack.loginCancel();
            }
        }

        @Override
        public void loginUnKnowException() {
            if (loginCallBack != null) {
                loginCallBack.loginUnKnowException();
            }
        }
    };

    /**
     * Returns shareFail if Facebook is not initialized or link content can't be shown. On success
     * it reports the post id; cancel and Facebook errors map to shareCancel and shareFail.
     */
    public void doShareLinkContent(final Activity context, String shareLinkUrl, final QuickCallback.ShareCallback callback) {
        if (!FacebookSdk.isInitialized()) {
            callback.shareFail("The SDK has not been initialized");
            return;
        }
        if (!shareDialog.canShow(ShareLinkContent.class)) {
            callback.shareFail(context.getString(R.string.txt_share_link_not_support_tip));
            return;
        }
        // The manager must exist before registerCallback and show, because onActivityResult
        // forwards the dialog's result through this field.
        fbCallbackManager = CallbackManager.Factory.create();
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareLinkUrl))
                .build();
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.shareOk(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.shareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.shareFail(error.getLocalizedMessage());
            }
        });
        shareDialog.show(linkContent);
    }

    /**
     * Works like the link share, but each bitmap becomes one SharePhoto, in the order of the list.
     */
    public void doSharePhotoContent(final Activity context, List<Bitmap> bitmaps, final QuickCallback.ShareCallback callback) {
        if (!FacebookSdk.isInitialized()) {
            callback.shareFail("The SDK has not been initialized");
            return;
        }
        if (!shareDialog.canShow(SharePhotoContent.class)) {
            callback.shareFail(context.getString(R.string.txt_share_photo_not_support_tip));
            return;
        }
        fbCallbackManager = CallbackManager.Factory.create();

        List<SharePhoto> photos = new ArrayList<>();
        for (Bitmap bm : bitmaps) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bm)
                    .build();
            photos.add(photo);
        }
        SharePhotoContent photoContent = new SharePhotoContent.Builder()
                .addPhotos(photos)
                .build();
        shareDialog = new ShareDialog(context);
        shareDialog.registerCallback(fbCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.shareOk(result.getPostId());
            }

            @Override
            public void onCancel() {
                callback.shareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.shareFail(error.getLocalizedMessage());
            }
        });
        shareDialog.show(photoContent);
    }

    /**
     * Unlike the share methods, this one checks only that Facebook is initialized. On success it
     * reports the request id and the list of recipients.
     */
    public void doInviteContent(final Activity context, String message, final QuickCallback.InviteCallback callback) {
        if (!FacebookSdk.isInitialized()) {
            callback.inviteFail("The SDK has not been initialized");
            return;
        }
        fbCallbackManager = CallbackManager.Factory.create();
        gameRequestDialog = new GameRequestDialog(context);
        gameRequestDialog.registerCallback(fbCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                callback.inviteOk(result.getRequestId(), result.getRequestRecipients());
            }

            @Override
            public void onCancel() {
                callback.inviteCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.inviteFail(error.getLocalizedMessage());
            }
        });

        GameRequestContent requestContent = new GameRequestContent.Builder()
                .setMessage(message)
                .build();

        gameRequestDialog.show(requestContent);
    }

    public void setThirdchannels(Map<String, String> thirdchannels) {
        this.thirdchannels = thirdchannels;
    }

    public boolean isInit() {
        return isInit;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Reads the init params supplied with the server response. It sets the Facebook application id
     * from them only when Facebook has none yet, so an id that is already configured is kept.
     */
    private void initThirdPartyAccountChannel() {
        if (getInfo() != null && getInfo().getInitParams() != null) {
            String facebookAppId = info.getInitParams().getFacebookAppId();
            if (appContext != null && !StringUtil.isEmpty(facebookAppId)
                    && TextUtils.isEmpty(FacebookSdk.getApplicationId())) {
                FacebookSdk.setApplicationId(facebookAppId);
            }
            if (getInfo().getInitParams().getThird() != null &&
                    getInfo().getInitParams().getThird().length != 0) {
                ThirdAccount[] third = getInfo().getInitParams().getThird();
                for (ThirdAccount thirdAccount : third) {
                    switch (QuickEnum.getChannelEnum(thirdAccount.getChannel())) {
                        case FACEBOOK:
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * True only when init params exist and the flag equals 1; any other value, or no params yet,
     * gives false.
     */
    public boolean isAssativeOpen() {
        if (getInfo() != null && getInfo().getInitParams() != null) {
            if (getInfo().getInitParams().getAssativeOpen() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ignored until init has completed.
     */
    public void sendLocalNotification(String id) {
        if (isInit) {
            Requests.GetLocalNotificationByIdRequest request = new Requests.GetLocalNotificationByIdRequest(appContext);
            request.execute(id);
        }
    }

    /**
     * Loads the class of the package's launcher activity by name and returns null if that class
     * can't be found. appContext must already be set by doInit.
     */
    public Class<?> getLaunchIntentClass() {
        String packageName = appContext.getPackageName();
        Intent launchIntent = appContext.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            return Class.forName(launchIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Finds the process named after the package and compares its importance with
     * IMPORTANCE_BACKGROUND. Any other importance, or no matching process, gives false.
     */
    public boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * True as soon as any running process has the package name as its process name.
     */
    public boolean isRunning(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
