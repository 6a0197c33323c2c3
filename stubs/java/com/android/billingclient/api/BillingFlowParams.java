/*
 * Stand-in for the Play Billing Library's BillingFlowParams (not served by any registry): the SKU
 * and type of one purchase flow.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private String sku;
    private String type;

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String type) {
            params.type = type;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
