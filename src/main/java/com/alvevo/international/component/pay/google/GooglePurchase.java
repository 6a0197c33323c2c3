package com.alvevo.international.component.pay.google;

import com.android.billingclient.api.Purchase;

/**
 * A store purchase tied to the server order it pays.
 */
public class GooglePurchase {
    private final Purchase purchase;
    private final String orderId;

    public GooglePurchase(Purchase purchase, String orderId) {
        this.purchase = purchase;
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
