/*
 * Starts a BillingClient connection as soon as build runs and routes its events. Setup results and
 * disconnects go to PurchaseListener. Purchase-flow results arrive through onPurchasesUpdated and
 * go to PurchaseCallback. Queries and consumption report to callbacks passed with each call.
 * launchPurchase and queryPurchases report failure when the client isn't ready, so they belong
 * after onConnected. Every purchase and query uses the in-app SKU type.
 */
package com.alvevo.international.component.pay.google;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResult;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Wraps the store's billing client for one activity: connects on build, buys a consumable SKU,
 * lists owned purchases and consumes them. Results go to the PurchaseCallback; connection changes
 * to the PurchaseListener.
 */
public class GoogleBilling implements PurchasesUpdatedListener {

    public interface PurchaseListener {
        void onConnected();

        void onConnectError(int code);

        void onDisconnected();
    }

    public interface PurchaseCallback {
        void onOwnedItemFound();

        void onPurchased(List<Purchase> purchases);

        void onPurchaseCanceled();

        void onPurchaseError(int responseCode);

        void onPurchaseFailed();
    }

    public interface BillingLogger {
        void log(String message);
    }

    /**
     * The methods have empty defaults, so subclasses override only the outcomes they need.
     */
    public static abstract class QueryCallback {
        public void onQueryResult(@Nullable List<Purchase> purchases) {
        }

        public void onQueryFailed() {
        }
    }

    public static class ConsumeCallback {
        public void onConsumeSuccess(String purchaseToken) {
        }

        public void onConsumeFailure(int responseCode) {
        }
    }

    /** True when the store's billing service accepts a connection. */
    public static boolean isGooglePlayAvailable(Activity activity) {
        // A one-element array lets the anonymous listener store the result. It starts as
        // SERVICE_UNAVAILABLE, so false is returned unless setup has stored OK before the check.
        final int[] code = {BillingClient.BillingResponse.SERVICE_UNAVAILABLE};
        // The purchase listener is empty because this client is used only to try the connection.
        BillingClient client = BillingClient.newBuilder(activity).setListener((responseCode, purchases) -> {
        }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                code[0] = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        client.endConnection();
        return code[0] == BillingClient.BillingResponse.OK;
    }

    private final Activity activity;
    private final boolean debug;
    private final PurchaseCallback purchaseCallback;
    private final PurchaseListener purchaseListener;
    private final BillingLogger logger;
    private final BillingClient client;

    private GoogleBilling(Builder builder) {
        activity = builder.activity;
        debug = builder.debug;
        purchaseCallback = builder.purchaseCallback;
        purchaseListener = builder.purchaseListener;
        logger = builder.logger;
        // This instance receives the purchase updates of every flow it launches.
        client = BillingClient.newBuilder(activity).setListener(this).build();
        // After a disconnect only the listener is told, because nothing here calls startConnection
        // again.
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                log("billing setup: " + responseCode);
                // The setup code is logged before this check, so it shows up in the log even when
                // no listener is set.
                if (purchaseListener == null) return;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    purchaseListener.onConnected();
                } else {
                    purchaseListener.onConnectError(responseCode);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                log("billing disconnected");
                if (purchaseListener != null) purchaseListener.onDisconnected();
            }
        });
    }

    private void log(String message) {
        // Needs both a logger and debug true, so a logger alone prints nothing.
        if (logger != null && debug) logger.log(message);
    }

    public void launchPurchase(String sku) {
        // A client that isn't ready covers both a pending and a failed setup. Either way the
        // caller gets onPurchaseFailed with no code.
        if (!client.isReady()) {
            log("purchase " + sku + ": not connected");
            if (purchaseCallback != null) purchaseCallback.onPurchaseFailed();
            return;
        }
        // The returned code only says whether the flow could start; the purchase result itself
        // arrives later through onPurchasesUpdated.
        int code = client.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                .setSku(sku).setType(BillingClient.SkuType.INAPP).build());
        log("purchase " + sku + ": " + code);
        // An owned item can be reported here when the flow refuses to start, and also later from
        // onPurchasesUpdated.
        if (code == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
            if (purchaseCallback != null) purchaseCallback.onOwnedItemFound();
        } else if (code != BillingClient.BillingResponse.OK) {
            if (purchaseCallback != null) purchaseCallback.onPurchaseError(code);
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        log("purchases updated: " + responseCode);
        if (purchaseCallback == null) return;
        // Any code other than OK, USER_CANCELED or ITEM_ALREADY_OWNED goes to onPurchaseError with
        // the raw code.
        switch (responseCode) {
            case BillingClient.BillingResponse.OK:
                purchaseCallback.onPurchased(purchases);
                break;
            case BillingClient.BillingResponse.USER_CANCELED:
                purchaseCallback.onPurchaseCanceled();
                break;
            case BillingClient.BillingResponse.ITEM_ALREADY_OWNED:
                purchaseCallback.onOwnedItemFound();
                break;
            default:
                purchaseCallback.onPurchaseError(responseCode);
                break;
        }
    }

    public void queryPurchases(QueryCallback callback) {
        // The query returns synchronously. A client that isn't ready is handled like a failed
        // query.
        PurchasesResult result = client.isReady() ? client.queryPurchases(BillingClient.SkuType.INAPP) : null;
        if (result != null && result.getResponseCode() == BillingClient.BillingResponse.OK) {
            callback.onQueryResult(result.getPurchasesList());
        } else {
            callback.onQueryFailed();
        }
    }

    public void consumePurchase(String purchaseToken, ConsumeCallback callback) {
        // The result arrives asynchronously, and callback is invoked without a null check, so it
        // must be non-null.
        client.consumeAsync(purchaseToken, (responseCode, token) -> {
            log("consume: " + responseCode);
            if (responseCode == BillingClient.BillingResponse.OK) {
                callback.onConsumeSuccess(token);
            } else {
                callback.onConsumeFailure(responseCode);
            }
        });
    }

    /**
     * Only the activity is required. A callback, listener or logger left unset stays null, and its
     * events are dropped.
     */
    public static class Builder {
        private final Activity activity;
        private boolean debug;
        private PurchaseCallback purchaseCallback;
        private PurchaseListener purchaseListener;
        private BillingLogger logger;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setPurchaseCallback(PurchaseCallback purchaseCallback) {
            this.purchaseCallback = purchaseCallback;
            return this;
        }

        public Builder setPurchaseListener(PurchaseListener purchaseListener) {
            this.purchaseListener = purchaseListener;
            return this;
        }

        public Builder setLogger(BillingLogger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * Each build creates its own client and starts a new connection.
         */
        public GoogleBilling build() {
            return new GoogleBilling(this);
        }
    }
}
