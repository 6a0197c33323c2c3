/*
 * Stand-in for the Play Billing Library's PurchasesUpdatedListener (not served by any registry).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
