package com.android.billingclient.api;

/** Stand-in for Play Billing's ConsumeResponseListener (see BillingClient). */
public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
