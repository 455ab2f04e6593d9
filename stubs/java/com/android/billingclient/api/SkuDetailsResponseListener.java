// Stand-in for the Google Play Billing Library's com.android.billingclient.api.SkuDetailsResponseListener
// (outside code, not available here).
package com.android.billingclient.api;

import java.util.List;

/**
 * Receives the answer of BillingClient.querySkuDetailsAsync.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
