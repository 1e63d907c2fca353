// Stand-in for the Play billing service's helper classes: billing is not rebuilt here, this is a plain
// stand-in written from its callers (GoogleIabHelp).
package com.quicksdk.iabutils;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases owned when queryInventoryAsync ran (a copy: later consumes do not change it).
 */
public class Inventory {

    private final List<Purchase> mPurchases = new ArrayList<>();

    Inventory(List<Purchase> purchases) {
        mPurchases.addAll(purchases);
    }

    /** The owned purchases of the given item type ("inapp"). */
    public List<Purchase> getAllPurchase(String itemType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase p : mPurchases) {
            if (p.mItemType.equals(itemType)) {
                result.add(p);
            }
        }
        return result;
    }
}
