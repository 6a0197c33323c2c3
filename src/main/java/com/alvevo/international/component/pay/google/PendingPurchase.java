package com.alvevo.international.component.pay.google;

import com.android.billingclient.api.Purchase;

/**
 * A purchase made but not yet verified with the server; kept in PendingOrderStore.
 */
public class PendingPurchase extends GooglePurchase {

    public PendingPurchase(Purchase purchase, String orderId) {
        super(purchase, orderId);
    }
}
