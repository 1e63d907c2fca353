// Stand-in for the Play billing service's helper classes: billing is not rebuilt here, this is a plain
// stand-in written from its callers (GoogleIabHelp).
package com.quicksdk.iabutils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's purchases-updated broadcast to its listener. GoogleIabHelp registers it for
 * {@link #ACTION}.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    /** The action the store broadcasts when the owned purchases change. */
    public static final String ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.receivedBroadcast();
    }
}
