/*
 * Stand-in for the Play Billing Library's BillingClientStateListener (not served by any registry).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
