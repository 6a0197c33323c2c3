package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Play Billing 1.x's BillingClient (not served by any registry). The store is not
 * rebuilt: it connects, but it answers unpaid. A billing flow ends with BILLING_UNAVAILABLE and no
 * purchase is owned, unless a test's own call to addPurchase has put one in the store. Callbacks
 * arrive on the main thread, as with the library.
 */
public class BillingClient {

    /** Response codes, as in billing 1.x. */
    public interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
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
        String SUBS = "subs";
    }

    /** Purchases a test paid for that no billing flow has handed out yet. */
    private static final List<Purchase> PENDING = new ArrayList<>();
    /** Purchases handed out and not consumed. */
    private static final List<Purchase> OWNED = new ArrayList<>();

    /**
     * Test hook (stand-in only): the next billing flow for this purchase's SKU goes through and
     * hands it to the listener; it is then owned until consumed.
     */
    public static synchronized void addPurchase(Purchase purchase) {
        PENDING.add(purchase);
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(BillingResponse.OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        synchronized (BillingClient.class) {
            if (find(OWNED, params.getSku()) != null) {
                return BillingResponse.ITEM_ALREADY_OWNED;
            }
            Purchase paid = find(PENDING, params.getSku());
            if (paid == null) {
                return BillingResponse.BILLING_UNAVAILABLE;
            }
            PENDING.remove(paid);
            OWNED.add(paid);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(paid);
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK, purchases));
            return BillingResponse.OK;
        }
    }

    public PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new PurchasesResult(BillingResponse.OK, new ArrayList<>(OWNED));
        }
    }

    public void consumeAsync(String purchaseToken, ConsumeResponseListener consumeListener) {
        int code = BillingResponse.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Iterator<Purchase> it = OWNED.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(purchaseToken)) {
                    it.remove();
                    code = BillingResponse.OK;
                    break;
                }
            }
        }
        final int responseCode = code;
        handler.post(() -> consumeListener.onConsumeResponse(responseCode, purchaseToken));
    }

    private static Purchase find(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
