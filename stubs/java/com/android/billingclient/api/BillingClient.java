/*
 * Stand-in for the Play Billing Library's BillingClient (com.android.billingclient:billing, not
 * served by any registry). There is no store here: the client connects at once, owns nothing, and
 * every purchase flow ends unpaid (BILLING_UNAVAILABLE). Only a test's own call to
 * setNextPurchase(Purchase) lets the next flow for that SKU end with that purchase, which the
 * client then owns until it is consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static final List<Purchase> owned = new ArrayList<>();
    private static Purchase nextPurchase;

    /** Test hook: the next purchase flow for this purchase's SKU ends with it. */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /** Test hook: forget owned purchases and a pending setNextPurchase. */
    public static synchronized void reset() {
        owned.clear();
        nextPurchase = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public void endConnection() {
        ready = false;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return BillingResponse.SERVICE_UNAVAILABLE;
        Purchase purchase;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getSku().equals(params.getSku())) return BillingResponse.ITEM_ALREADY_OWNED;
            }
            purchase = nextPurchase != null && nextPurchase.getSku().equals(params.getSku()) ? nextPurchase : null;
            if (purchase != null) {
                nextPurchase = null;
                owned.add(purchase);
            }
        }
        if (purchase == null) {
            listener.onPurchasesUpdated(BillingResponse.BILLING_UNAVAILABLE, null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(BillingResponse.OK, purchases);
        }
        return BillingResponse.OK;
    }

    public PurchasesResult queryPurchases(String skuType) {
        if (!ready) return new PurchasesResult(BillingResponse.SERVICE_UNAVAILABLE, null);
        synchronized (BillingClient.class) {
            return new PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(purchaseToken)) {
                    owned.remove(p);
                    code = BillingResponse.OK;
                    break;
                }
            }
        }
        consumeListener.onConsumeResponse(code, purchaseToken);
    }
}
