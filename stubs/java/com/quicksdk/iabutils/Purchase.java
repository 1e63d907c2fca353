// Stand-in for the Play billing service's helper classes: billing is not rebuilt here, this is a plain
// stand-in written from its callers (GoogleIabHelp, Requests).
package com.quicksdk.iabutils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its purchase data JSON (productId, developerPayload,
 * purchaseToken) and the signature of that JSON.
 */
public class Purchase {

    final String mItemType;
    final String mOriginalJson;
    final String mSku;
    final String mDeveloperPayload;
    final String mToken;
    final String mSignature;

    /**
     * productId and purchaseToken are required (JSONException without them); developerPayload may
     * be absent.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.getString("purchaseToken");
        mSignature = signature;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
