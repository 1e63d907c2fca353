/*
 * Wraps the Google Play in-app billing helper in one shared instance and routes payments either to
 * Google Play or to third-party channels taken from the init configuration. init must run first:
 * it stores the host Activity and starts asynchronous billing setup. Once setup succeeds, it
 * registers a purchases-updated receiver and queries owned items. startBuy or onSelected pick a
 * channel and send a server order request, while buyPurchase launches the Google purchase flow,
 * whose result comes back through onActivityResult. Owned or newly bought purchases that carry a
 * developer payload are confirmed with the server, using the pay callback and parameters stored by
 * the latest startBuy or buyPurchase.
 */
package com.quicksdk.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.quicksdk.R;
import com.quicksdk.activity.ChongZhiActivity;
import com.quicksdk.api.Requests;
import com.quicksdk.bean.GooglePayParams;
import com.quicksdk.bean.InitInfo;
import com.quicksdk.callback.QuickCallback;
import com.quicksdk.constants.QuickEnum;
import com.quicksdk.iabutils.IabBroadcastReceiver;
import com.quicksdk.iabutils.IabHelper;
import com.quicksdk.iabutils.IabResult;
import com.quicksdk.iabutils.Inventory;
import com.quicksdk.iabutils.Purchase;
import com.quicksdk.utils.DialogUtils;
import com.quicksdk.utils.LogUtil;
import com.quicksdk.utils.StringUtil;

/**
 * Acts as the receiver's listener, so a purchases-updated broadcast triggers a fresh inventory
 * query.
 */
public class GoogleIabHelp implements IabBroadcastReceiver.IabBroadcastListener {

    private static volatile GoogleIabHelp instance = null;
    private IabHelper iabHelper;
    private Activity activity;
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Set true only after billing setup succeeds; destroy reads it to decide whether the helper
     * must be disposed.
     */
    public boolean iapSetupFinish;
    private QuickCallback.PayCallBack payCallBack;
    /**
     * Parameters of the latest startBuy or buyPurchase call, read later by startChongzhi and
     * doChongzhi.
     */
    private GooglePayParams payArgs;
    /**
     * Request code handed to the purchase flow; the same code comes back with the result forwarded
     * to onActivityResult.
     */
    private static final int PURCHASE_REQUEST_CODE = 602;

    /**
     * The volatile field plus the second null check inside the lock make concurrent first calls
     * create exactly one instance.
     */
    public static GoogleIabHelp getInstance() {
        if (instance == null) {
            synchronized (GoogleIabHelp.class) {
                if (instance == null) {
                    instance = new GoogleIabHelp();
                }
            }
        }
        return instance;
    }

    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        LogUtil.logDebug("receivedBroadcast: ");

        if (iabHelper != null) {
            try {
                // A query already running throws IabAsyncInProgressException, and this refresh is
                // then only logged and skipped.
                iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                LogUtil.logError("receivedBroadcast: iabHelper.queryInventoryAsync: "
                        + e.getLocalizedMessage());
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.logDebug("onQueryInventoryFinished: " + result.isSuccess());

            // destroy nulls iabHelper, so a result arriving after teardown stops here.
            if (iabHelper == null) {
                LogUtil.logWarn("onQueryInventoryFinished: iabHelper is null");
                return;
            }

            if (result.isFailure()) {
                LogUtil.logError("onQueryInventoryFinished: fail" + result);
                return;
            }

            // Confirm each owned purchase with the server
            for (Purchase purchase : inventory.getAllPurchase("inapp")) {
                LogUtil.logDebug("onQueryInventoryFinished: " + purchase.getSku() + ","
                        + purchase.getDeveloperPayload());
                // confirmOrderToServer ignores purchases without a developer payload.
                confirmOrderToServer(purchase);
            }
        }
    };

    public void init(Context context) {
        LogUtil.logDebug("GoogleIabHelp.init: ");
        // The cast throws ClassCastException unless an Activity is passed. The stored Activity is
        // later used for toasts, the purchase flow, server requests and unregistering, so init
        // must come before the other calls.
        activity = (Activity) context;

        iabHelper = new IabHelper(context, "");

        // enable debug logging (for a production application, you would set this to false).
        iabHelper.enableDebugLogging(LogUtil.isLogEnable());

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                LogUtil.logDebug("onIabSetupFinished: " + result.isSuccess());

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    LogUtil.logError("onIabSetupFinished: " + result);
                    return;
                }

                // destroy may have run while setup was in flight; in that case nothing is
                // registered or queried.
                if (iabHelper == null) {
                    LogUtil.logWarn("onIabSetupFinished: iabHelper is null");
                    return;
                }

                // Tells destroy that disposeWhenFinished is needed.
                iapSetupFinish = true;

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver must be registered after IabHelper is setup.
                broadcastReceiver = new IabBroadcastReceiver(instance);
                IntentFilter broadcastFilter = new IntentFilter(IabBroadcastReceiver.ACTION);
                // destroy later unregisters from activity, which is this same context cast, so
                // registering and unregistering use the same object.
                context.registerReceiver(broadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                try {
                    iabHelper.queryInventoryAsync(queryInventoryFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    LogUtil.logError("iabHelper.queryInventoryAsync: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * 销毁iabHelper
     */
    public void destroy() {
        LogUtil.logDebug("GoogleIabHelp.destroy: ");

        // Only unregisters when a successful setup registered a receiver.
        if (broadcastReceiver != null) {
            activity.unregisterReceiver(broadcastReceiver);
        }

        if (iabHelper != null) {
            // Disposal is requested only after a successful setup. Nulling iabHelper afterwards
            // makes every pending listener and later call return early.
            if (iapSetupFinish)
                iabHelper.disposeWhenFinished();
            iabHelper = null;
        }
    }

    /**
     * 支持多种充值渠道的选择
     *
     * @param payArgs
     * @param callBack
     */
    public void startBuy(Context context, GooglePayParams payArgs, QuickCallback.PayCallBack callBack) {
        LogUtil.logDebug("startBuy: " + payArgs.getGoogleGoodsId());
        // Stored so that a later onSelected call can start the order with them.
        this.payArgs = payArgs;
        payCallBack = callBack;
        InitInfo initParams = SdkHelp.getInstance().getInfo().getInitParams();
        int[] list = initParams.getFuQianList();//获取到充值渠道列表

        // A missing or empty channel list shows an error toast and starts no order; the toast uses
        // the Activity stored by init.
        if (list == null || list.length == 0) {
            DialogUtils.showToast(activity, context.getString(R.string.txt_chongzhi_error_tip));
            return;
        }

        /**
         * 1.有TP 选择TP 没有 选择google支付
         */
        if ((initParams.getTpOpen() == 1 || UserDataHelp.getInstance().getCurUser().getTpOpen() == 1) && list.length > 1) {
            // The chooser opens only when third-party payment is enabled globally or for the
            // current user and more than one channel exists.
            showChongzhi();
        } else {
            // Otherwise only the first channel is used; for example, list {5, 7} with both flags 0
            // goes straight to channel 5.
            int channel = list[0];
            // Google Play's channel id is kept as a string in the enum map and parsed here. A
            // match goes to server order registration, and any other id goes to a third-party
            // order.
            if (channel == Integer.parseInt(QuickEnum.platformChannel.get(QuickEnum.PlatformChannel.GOOLE_PLAY))) {
                startChongzhi();
            } else {
                doChongzhi(channel);
            }
        }
    }

    private void showChongzhi() {
        // Opens the channel chooser screen with a slide animation.
        Intent intent = new Intent(activity, ChongZhiActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.quick_anim_slide_from_left, R.anim.quick_anim_slide_to_right);
    }

    /**
     * Google Play Billing API 支付
     * 按照Google Play支付的流程执行
     */
    public void buyPurchase(GooglePayParams payArgs) {
        LogUtil.logDebug("buyPurchase: " + payArgs.getGoogleGoodsId() + "," + payArgs.getOrderId());

        // Overwrites the stored parameters so later steps see the order being bought.
        this.payArgs = payArgs;

        if (iabHelper == null) {
            LogUtil.logWarn("buyPurchase: iabHelper is null");
            return;
        }

        try {
            // The order id travels as the developer payload, which confirmOrderToServer later
            // requires to be non-empty before contacting the server.
            iabHelper.launchPurchaseFlow(activity,
                    payArgs.getGoogleGoodsId(),
                    PURCHASE_REQUEST_CODE, purchaseFinishedListener, payArgs.getOrderId());
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtil.logError("buyPurchase: " + e.getLocalizedMessage());
            onCallback(false, e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            LogUtil.logError("buyPurchase: " + e.getLocalizedMessage());
            onCallback(false, e.getLocalizedMessage());
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            if (iabHelper == null) {
                LogUtil.logWarn("onIabPurchaseFinished: iabHelper is null");
                return;
            }

            // A cancelled or failed purchase reaches the game as payFail with the billing message;
            // purchase is only read after this check.
            if (result.isFailure()) {
                LogUtil.logError("onIabPurchaseFinished: fail" + result);
                onCallback(false, result.getMessage());
                return;
            }

            LogUtil.logDebug("onIabPurchaseFinished: " + result.isSuccess() + ","
                    + purchase.getSku() + "," + purchase.getDeveloperPayload());

            // Success is not reported here; the server confirmation request receives the pay
            // callback instead.
            confirmOrderToServer(purchase);
        }
    };

    public void consumePurchase(Purchase purchase) {
        LogUtil.logDebug("consumePurchase: " + purchase.getSku() + "," + purchase.getDeveloperPayload());

        if (iabHelper == null) {
            LogUtil.logWarn("consumePurchase: iabHelper is null");
            return;
        }

        // 消耗型商品
        try {
            // Consumption runs asynchronously; a busy helper is only logged, so no failure reaches
            // the pay callback in that case.
            iabHelper.consumeAsync(purchase, consumeFinishedListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            LogUtil.logError("consumePurchase: " + e.getLocalizedMessage());
        }
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            LogUtil.logDebug("onConsumeFinished: " + result.isSuccess());

            if (iabHelper == null) {
                LogUtil.logWarn("onConsumeFinished: iabHelper is null");
                return;
            }

            // Only consumption failures are reported; success is logged and calls no callback.
            if (result.isFailure()) {
                LogUtil.logError("onConsumeFinished: fail" + result);
                onCallback(false, result.getMessage());
                return;
            }

            LogUtil.logDebug("onQueryInventoryFinished: " + purchase.getSku() + ","
                    + purchase.getDeveloperPayload());
        }

    };

    /**
     * 处理支付结果
     *
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebug("GoogleIabHelp.onActivityResult: " + requestCode + "," + resultCode + "," + data);

        // Returns false before init or after destroy. Otherwise the result tells whether IabHelper
        // handled this activity result.
        if (iabHelper == null) {
            LogUtil.logWarn("onActivityResult: iabHelper is null");
            return false;
        }

        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 确认订单状态
     */
    private void confirmOrderToServer(Purchase purchase) {
        LogUtil.logDebug("confirmOrderToServer: " + purchase.getSku() + "," + purchase.getDeveloperPayload());

        // Purchases with an empty developer payload carry no order id and are skipped without any
        // callback.
        if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
            // The request receives the stored pay callback, which is null when inventory is
            // checked before any startBuy.
            new Requests.ConfirmOrderRequest(activity, purchase, getCallback()).execute();
        }
    }

    /**
     * Same as returning payCallBack directly, null included.
     */
    public QuickCallback.PayCallBack getCallback() {
        if (payCallBack != null) {
            return payCallBack;
        }
        return null;
    }

    /**
     * Does nothing when no callback has been stored.
     */
    private void onCallback(boolean ok, String msg) {
        if (payCallBack != null) {
            if (ok) {
                payCallBack.payOk(msg);
            } else {
                payCallBack.payFail(msg);
            }
        }
    }

    /**
     * channel is a channel id. Google Play goes through server order registration; any other channel
     * goes through a third-party order.
     */
    public void onSelected(int channel) {
        if (channel == Integer.parseInt(QuickEnum.platformChannel.get(QuickEnum.PlatformChannel.GOOLE_PLAY))) {
            startChongzhi();
        } else {
            doChongzhi(channel);
        }
    }


    private void startChongzhi() {
        // Each check shows a toast instead of calling the pay callback: first missing parameters,
        // then an empty Google product id.
        if (payArgs == null) {
            DialogUtils.showToast(activity, activity.getString(R.string.txt_payment_params_error_tip));
            return;
        }

        if (StringUtil.isEmpty(payArgs.getGoogleGoodsId())) {
            DialogUtils.showToast(activity, activity.getString(R.string.txt_product_id_blank_tip));
            return;
        }

        // Registers the Google Play order on the server with the stored parameters and callback.
        new Requests.RegisterOrderRequest(activity, payArgs, payCallBack).execute();
    }

    /**
     * The channel id is passed to the third-party order request as a decimal string; for example,
     * 7 becomes "7".
     */
    private void doChongzhi(int payType) {
        //完成充值操作
        new Requests.RegisterTPOrderRequest(activity, payArgs, payCallBack).execute("" + payType);

    }


}
