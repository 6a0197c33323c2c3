/*
 * Stand-in for the Play Billing Library's Purchase.PurchasesResult (not served by any registry):
 * the answer of BillingClient.queryPurchases.
 */
package com.android.billingclient.api;

import java.util.List;

public class PurchasesResult {
    private final int responseCode;
    private final List<Purchase> purchases;

    public PurchasesResult(int responseCode, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<Purchase> getPurchasesList() {
        return purchases;
    }
}
