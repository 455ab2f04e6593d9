// Stand-in for the Google Play Billing Library's com.android.billingclient.api.BillingClientStateListener
// (outside code, not available here).
package com.android.billingclient.api;

/**
 * Told when BillingClient.startConnection finishes or the connection is lost.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * Never called in this stub, unlike the library.
     */
    void onBillingServiceDisconnected();
}
