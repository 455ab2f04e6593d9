// Stand-in for the Google Play Billing Library's com.android.billingclient.api.AcknowledgePurchaseResponseListener
// (outside code, not available here).
package com.android.billingclient.api;

/**
 * Receives the answer of BillingClient.acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
