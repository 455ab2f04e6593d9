// Stand-in for the Google Play Billing Library's com.android.billingclient.api.BillingFlowParams
// (outside code, not available here).
package com.android.billingclient.api;

/**
 * The product a purchase flow started by BillingClient.launchBillingFlow sells.
 */
public final class BillingFlowParams {

    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public static final class Builder {

        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            // A missing SkuDetails stays null here; the library's build throws.
            return new BillingFlowParams(skuDetails);
        }
    }
}
