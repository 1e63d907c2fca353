// Stand-in for the Play billing service's helper classes: billing is not rebuilt here, this is a plain
// stand-in written from its callers (GoogleIabHelp). It never reports a purchase of its own accord:
// only a store result handed to handleActivityResult says paid.
package com.quicksdk.iabutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Billing helper. Setup always succeeds and every call reports on the calling thread. The owned
 * purchases live in this instance (sku → Purchase).
 *
 * launchPurchaseFlow starts the store's purchase screen ({@link #ACTION_PURCHASE} with
 * {@link #EXTRA_ITEM_ID}, {@link #EXTRA_ITEM_TYPE} and {@link #EXTRA_DEVELOPER_PAYLOAD}) for result.
 * The store answers with RESULT_OK and the extras {@link #RESPONSE_INAPP_PURCHASE_DATA} (JSON with
 * productId, developerPayload, purchaseToken) and {@link #RESPONSE_INAPP_SIGNATURE}; only such a
 * result for the sku and payload launched makes the purchase owned.
 */
public class IabHelper {

    /** The response of a success; any other is a failure, told apart by its message. */
    public static final int OK = 0;
    public static final int FAILED = 1;

    public static final String ITEM_TYPE_INAPP = "inapp";

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_ITEM_ID = "ITEM_ID";
    public static final String EXTRA_ITEM_TYPE = "ITEM_TYPE";
    public static final String EXTRA_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /** Thrown by a call made while a purchase flow still awaits the store's result. */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    private boolean mDebugLog = false;
    private final Map<String, Purchase> mOwned = new LinkedHashMap<>();

    // The purchase flow awaiting its result (listener null when none).
    private OnIabPurchaseFinishedListener mPurchaseListener;
    private int mRequestCode;
    private String mPurchasingSku;
    private String mPurchasingPayload;

    /** The key would verify the store's signatures; the stand-in verifies none. */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        logDebug("Setup successful.");
        listener.onIabSetupFinished(new IabResult(OK, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotInProgress("queryInventory");
        Inventory inv = new Inventory(new ArrayList<>(mOwned.values()));
        listener.onQueryInventoryFinished(new IabResult(OK, "Inventory refresh successful."), inv);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNotInProgress("launchPurchaseFlow");
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.putExtra(EXTRA_ITEM_ID, sku);
        intent.putExtra(EXTRA_ITEM_TYPE, ITEM_TYPE_INAPP);
        intent.putExtra(EXTRA_DEVELOPER_PAYLOAD, extraData);
        try {
            act.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            listener.onIabPurchaseFinished(new IabResult(FAILED, "Failed to send intent."), null);
            return;
        }
        mPurchaseListener = listener;
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPurchasingPayload = extraData;
    }

    /**
     * Returns false when no purchase flow awaits a result for requestCode; otherwise ends that flow,
     * reports to its listener and returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;

        if (resultCode == Activity.RESULT_CANCELED) {
            report(listener, FAILED, "User canceled.");
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            report(listener, FAILED, "Unknown purchase response.");
            return true;
        }
        String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(signature)) {
            report(listener, FAILED, "IAB returned null purchaseData or dataSignature");
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            report(listener, FAILED, "Failed to parse purchase data.");
            return true;
        }
        if (!purchase.getSku().equals(mPurchasingSku)
                || !TextUtils.equals(purchase.getDeveloperPayload(), mPurchasingPayload)) {
            report(listener, FAILED, "Purchase does not match the launched sku and payload.");
            return true;
        }
        mOwned.put(purchase.getSku(), purchase);
        logDebug("Purchase successful: " + purchase.getSku());
        listener.onIabPurchaseFinished(new IabResult(OK, "Success"), purchase);
        return true;
    }

    /** Ends the ownership of the purchase; fails when this helper does not hold it as owned. */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkNotInProgress("consume");
        Purchase owned = mOwned.get(purchase.getSku());
        if (owned == null || !owned.mToken.equals(purchase.mToken)) {
            listener.onConsumeFinished(purchase, new IabResult(FAILED,
                    "Error consuming sku " + purchase.getSku() + ": item not owned"));
            return;
        }
        mOwned.remove(purchase.getSku());
        logDebug("Successfully consumed sku: " + purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(OK,
                "Successful consume of sku " + purchase.getSku()));
    }

    /**
     * There is no service connection to release. A purchase flow still awaiting its result is
     * handled when the result comes back.
     */
    public void disposeWhenFinished() {
        logDebug("Disposing.");
    }

    private void checkNotInProgress(String operation) throws IabAsyncInProgressException {
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (launchPurchaseFlow) is in progress.");
        }
    }

    private void report(OnIabPurchaseFinishedListener listener, int response, String message) {
        logDebug("Purchase failed: " + message);
        listener.onIabPurchaseFinished(new IabResult(response, message), null);
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d("IabHelper", msg);
        }
    }
}
