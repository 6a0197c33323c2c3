/*
 * Stand-in for the Play Billing Library's ConsumeResponseListener (not served by any registry).
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(int responseCode, String purchaseToken);
}
