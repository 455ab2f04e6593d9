// Stand-in for the Google Play Billing Library's com.android.billingclient.api.ConsumeResponseListener
// (outside code, not available here).
package com.android.billingclient.api;

/**
 * Receives the answer of BillingClient.consumeAsync with the token that was consumed.
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
