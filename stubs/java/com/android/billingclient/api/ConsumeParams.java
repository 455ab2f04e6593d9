// Stand-in for the Google Play Billing Library's com.android.billingclient.api.ConsumeParams
// (outside code, not available here).
package com.android.billingclient.api;

/**
 * Names the purchase to consume by its purchase token.
 */
public final class ConsumeParams {

    private final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class Builder {

        private String purchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // A missing token stays null here; the library's build throws.
            return new ConsumeParams(purchaseToken);
        }
    }
}
