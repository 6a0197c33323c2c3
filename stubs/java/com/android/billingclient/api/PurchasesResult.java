package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchases query result (see BillingClient). */
public class PurchasesResult {

    private final int responseCode;
    private final List<Purchase> purchases;

    PurchasesResult(int responseCode, List<Purchase> purchases) {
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
