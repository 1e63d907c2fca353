/*
 * Connects the game to QuickSdk for init, login, role reporting, event tracking and payment, and
 * lets a subclass pass the results on to the game. callSdkInit must come first: its init callback
 * registers the login callback, and each successful login is stored in curAccount. That account
 * reaches the game through callGameCommand only after gameLoaded is true. Before that, the game
 * pulls it itself through callSdkLogin(String). The other call* methods take JSON strings from the
 * game, parse them with org.json and forward the fields to QuickSdk.
 */
package com.peltenor.team7;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quicksdk.QuickSdk;
import com.quicksdk.bean.GooglePayParams;
import com.quicksdk.bean.QuickUser;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.utils.DeviceUtil;
import com.quicksdk.utils.JsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base activity that wires the QuickSdk lifecycle, login, reporting and
 * payment to the game. Subclasses forward the results to the game runtime.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Tag used by every log call in this class, including logDebug and logError.
     */
    private final String TAG = "Team7";
    protected ImageView launchScreenImageView = null;
    protected TextView loadingTxt;
    /**
     * Set to true only in initOk.
     */
    protected boolean isInit = false;
    /**
     * Set by the subclass once the game has asked to log in; loginOk forwards an account to the
     * game only when this is true.
     */
    protected boolean gameLoaded = false;
    /**
     * Time in milliseconds of the last back press that showed the toast. It starts at zero, so the
     * first press always shows the toast.
     */
    private long preBackPressedTime;
    /**
     * Latest user from loginOk; null until the first successful login. callSdkLogin(String) and
     * loginSuccessHandler read it.
     */
    protected QuickUser curAccount = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature before any content view is set; subclasses set
        // their content later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        QuickSdk.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        QuickSdk.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t=0 shows the toast; a press at t=800 ms is within 1000 ms and
        // exits; a press at t=1500 ms shows the toast again and resets the time.
        if (System.currentTimeMillis() - preBackPressedTime > 1000) {
            Toast.makeText(this, R.string.click_back_again, Toast.LENGTH_SHORT).show();
            preBackPressedTime = System.currentTimeMillis();
        } else {
            doExit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QuickSdk returns true when it consumed the result; only otherwise does the default
        // Activity handling run.
        if (QuickSdk.getInstance().onActivityResult(requestCode, resultCode, data)) {
            // 成功处理了
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Starts a fresh instance of the same concrete class, then kills this process, so the SDK and
     * the game start again from scratch.
     */
    protected void restartApp() {
        Intent intent = new Intent(this, this.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Releases the SDK first, then finishes the activity, and System.exit ends the whole process.
     */
    protected void doExit() {
        Log.d(TAG, "doExit: ");
        QuickSdk.getInstance().onDestroy();
        finish();
        System.exit(0);
    }

    protected void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    protected void logError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Called at the start of callSdkInit to show a loading state.
     */
    protected abstract void showStartGame();

    protected abstract void hideStartGame();

    /**
     * Sends an action code from GameEnum, with a string payload, to the game runtime.
     */
    protected abstract void callGameCommand(int action, String data);

    /**
     * Map variant used by loginSuccessHandler; the subclass decides how the map is encoded.
     */
    protected abstract void callGameCommand(int action, HashMap resMap);

    /**
     * Starts the SDK. Login is requested only from initOk, so it never begins before init
     * succeeds.
     */
    protected void callSdkInit() {
        showStartGame();
        // 初始化回调
        QuickCallback.InitCallback ic = new QuickCallback.InitCallback() {
            @Override
            public void initOk(String msg) {
                logDebug("初始化成功");
                isInit = true;

                callSdkLogin();
            }

            @Override
            public void initFail(String msg) {
                // On init failure a modal dialog offers restart or exit; touching outside cannot
                // close it, so the user must pick one.
                AlertDialog mAlertDialog = new AlertDialog.Builder(BaseActivity.this)
                        .setTitle(R.string.error_tip)
                        .setMessage(R.string.init_error)
                        .setPositiveButton(R.string.btn_restart, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                restartApp();
                            }
                        })
                        .setNegativeButton(R.string.btn_exit, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                doExit();
                            }
                        })
                        .create();
                mAlertDialog.setCanceledOnTouchOutside(false);
                mAlertDialog.show();
            }
        };

        QuickSdk.getInstance().enableDebugLogging(false);
        // Game id and key come from MyApplication and must be set before this call. getApplication
        // must return a MyApplication, or the cast fails.
        QuickSdk.getInstance().init(this, ((MyApplication) getApplication()).getGameId(), ((MyApplication) getApplication()).getGameKey(), ic);
    }

    /**
     * 设置登录回调并登录
     */
    private void callSdkLogin() {
        logDebug("doSdkLogin");
        // Only loginOk acts; cancel, failure and unknown errors are ignored.
        QuickCallback.LoginCallBack lc = new QuickCallback.LoginCallBack() {
            @Override
            public void loginOk(QuickUser quickUser) {
                logDebug("loginSuccess");
                String oldUserId = null;
                if (curAccount != null) {
                    oldUserId = curAccount.getUserId();
                }
                curAccount = quickUser;
                // Example: old id "a", new id "a" sends nothing. Old "a", new "b" is a switch. No
                // earlier account or an empty id counts as a first login.
                if (!TextUtils.isEmpty(oldUserId) && oldUserId.equals(curAccount.getUserId())) {
                    // 相同账号
                } else {
                    // If the game has not loaded yet, nothing is sent now; callSdkLogin(String)
                    // delivers curAccount once the game asks.
                    if (gameLoaded) {
                        loginSuccessHandler(!TextUtils.isEmpty(oldUserId));
                    }
                }
            }

            @Override
            public void loginCancel() {
            }

            @Override
            public void loginFail(QuickUser quickUser) {
            }

            @Override
            public void loginUnKnowException() {
            }
        };
        QuickSdk.getInstance().login(this, lc);
    }

    /**
     * Builds the login payload from curAccount and the install attribution data. Attribution
     * values are the string "None" when they are absent.
     */
    private void loginSuccessHandler(boolean isSwitch) {
        HashMap resMap = new HashMap();
        resMap.put("userid", curAccount.getUserId());
        resMap.put("username", curAccount.getLoginName());
        resMap.put("token", curAccount.getToken());
        resMap.put("tokenExpire", curAccount.getTokenExpire());
        resMap.put("afStatus", ((MyApplication) getApplication()).getInstallData("af_status"));
        resMap.put("mediaSource", ((MyApplication) getApplication()).getInstallData("media_source"));
        resMap.put("campaignId", ((MyApplication) getApplication()).getInstallData("campaign_id"));
        // The game gets "1" or "0" as a string; jumpsupport is always "1".
        resMap.put("supportShare", QuickSdk.getInstance().isSupportShareAndInvite() ? "1" : "0");
        resMap.put("jumpsupport", "1");
        if (isSwitch) {
            callGameCommand(GameEnum.ACTION_ACCOUNT_SWITCH, resMap);
        } else {
            callGameCommand(GameEnum.ACTION_LOGIN_SUCCESS, resMap);
        }
    }

    /**
     * Call login
     * @param data login parameter
     */
    protected void callSdkLogin(String data) {
        // The data is only logged. With no account yet nothing is sent here, and loginOk sends it
        // later because gameLoaded is then true.
        logDebug("callSdkLogin:" + data);
        if (curAccount != null) {
            loginSuccessHandler(false);
        }
    }

    /**
     * Call report
     * @param data report parameter
     */
    protected void callSdkReport(String data) {
        logDebug("callSdkReport:" + data);
        JSONObject jsonObject = JsonUtil.fromJson(data);
        // optString returns "" for a missing key, so absent role fields are reported as empty
        // strings; roleVipLv defaults to "0".
        String roleId = jsonObject.optString("roleId");
        String roleName = jsonObject.optString("roleName");
        String zoneId = jsonObject.optString("zoneId");
        String zoneName = jsonObject.optString("zoneName");
        String roleLv = jsonObject.optString("roleLv");
        String roleVipLv = jsonObject.optString("roleVipLv", "0");
        // Role data is reported on every call, before any tracking event.
        QuickSdk.getInstance().reportData(this, roleId, roleName, zoneId, zoneName, roleLv, roleVipLv);
        try {
            // org.json get throws when "type" is absent, so that case ends in the catch and is
            // only logged. A non-numeric type gives optInt 0, which matches no branch.
            int type = jsonObject.get("type") != null ? jsonObject.optInt("type") : 0;
            // Type 1 tracks signup, 2 tracks login and 3 tracks level-up; both of the last two
            // pass roleLv.
            if (type == 1) {
                QuickSdk.getInstance().trackSignupEvent(this);
                logDebug("Track Signup");
            } else if (type == 2) {
                QuickSdk.getInstance().trackLoginEvent(this, roleLv);
                logDebug("Track Login");
            } else if (type == 3) {
                QuickSdk.getInstance().trackLevelupEvent(this, roleLv);
                logDebug("Track Level up");
            }
        } catch (Exception e) {
            logError(e.getMessage());
        }
    }

    /**
     * Pay success callback
     * @param data callback parameter
     */
    protected void callSdkPaySuccess(String data) {
        logDebug("callSdkPaySuccess:" + data);
        JSONObject jsonObject = JsonUtil.fromJson(data);
        String goodsId = jsonObject.optString("goodsId");
        String currency = jsonObject.optString("currency");
        String amount = jsonObject.optString("amount");
        // All three values pass as strings, with "" for any missing key.
        QuickSdk.getInstance().trackPurchaseEvent(this, amount, currency, goodsId);
    }

    /**
     * Track event
     * @param data event parameter
     */
    protected void callSdkEvents(String data) {
        logDebug("callSdkTrack:" + data);
        JSONObject jsonObject = JsonUtil.fromJson(data);
        String eventName = jsonObject.optString("eventName");
        String eventValue = jsonObject.optString("eventValue");
        HashMap<String, Object> map;
        // An empty or missing eventValue gives an empty map. Otherwise eventValue must itself hold
        // a JSON object string, which is parsed into the map.
        if (TextUtils.isEmpty(eventValue)) {
            map = new HashMap<String, Object>();
        } else {
            map = JsonUtil.fromJson(eventValue, HashMap.class);
        }
        QuickSdk.getInstance().trackCustomerEvent(this, eventName, map);
    }

    /**
     * Pay
     * @param data pay parameter
     */
    public void callSdkPay(String data) {
        logDebug("callSdkPay:" + data);
        JSONObject json = JsonUtil.fromJson(data);
        String roleId = json.optString("roleId");
        String zoneId = json.optString("zoneId");
        String orderId = json.optString("orderId");
        String goodsId = json.optString("goodsId");
        String extra = json.optString("extParams");
        // Stays 0 when "amount" is absent. optDouble gives NaN for a non-numeric value, and the
        // cast keeps it NaN.
        float amount = 0;
        if (json.has("amount")) {
            amount = (float) json.optDouble("amount");
        }
        // "USD" is used only when the key is absent; a present but empty currency stays "".
        String currency = json.has("currency") ? json.optString("currency") : "USD";
        // Store product id is the package name plus the last "_" part of the goods id
        String[] strings = goodsId.split("_");
        // Example: goodsId "gem_pack_100" splits into three parts, and "100" becomes
        // "<package>.100". A goodsId with no "_" is used whole.
        String productId = strings[strings.length-1];
        productId = DeviceUtil.getPackageName(this) + "." + productId;
        GooglePayParams payParams = new GooglePayParams(roleId, zoneId, orderId, goodsId, productId, amount, extra, currency);
        callSdkPay(payParams);
    }

    /**
     * Call sdk toast
     * @param data toast parameter
     */
    public void callSdkToast(String data) {
        // Empty or null text shows nothing.
        if (!TextUtils.isEmpty(data)) {
            Toast.makeText(BaseActivity.this, data, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Call sdk alert
     * @param data alert parameter
     */
    public void callSdkAlert(String data) {
        if (!TextUtils.isEmpty(data)) {
            // The "content" field is shown as a long toast, not as a dialog; a missing field shows
            // an empty toast.
            JSONObject json = JsonUtil.fromJson(data);
            if (json != null) {
                String message = json.optString("content");
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Pay
     * @param payParams pay parameter
     */
    private void callSdkPay(GooglePayParams payParams) {
        // Success sends ACTION_PAY_SUCCESS with the SDK message. Failure, network error and
        // unknown errors send ACTION_PAY_FAIL, with "" for unknown errors. Cancel, close and
        // in-progress are ignored.
        QuickCallback.PayCallBack pc = new QuickCallback.PayCallBack() {
            @Override
            public void payOk(String msg) {
                callGameCommand(GameEnum.ACTION_PAY_SUCCESS, msg);
            }

            @Override
            public void payCancel(String msg) {
            }

            @Override
            public void payFail(String msg) {
                callGameCommand(GameEnum.ACTION_PAY_FAIL, msg);
            }

            @Override
            public void unKnownException() {
                callGameCommand(GameEnum.ACTION_PAY_FAIL, "");
            }

            @Override
            public void payClose(String msg) {
            }

            @Override
            public void paying(String msg) {
            }

            @Override
            public void payNetWorkError(String msg) {
                callGameCommand(GameEnum.ACTION_PAY_FAIL, msg);
            }
        };
        QuickSdk.getInstance().pay(this, payParams, pc);
    }

    /**
     * Jump to url
     * @param url string which is the target url
     */
    protected void jumpto(String url) {
        // An empty URL is ignored; otherwise the system picks an app to view it.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    }
}
