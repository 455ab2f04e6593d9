// Stand-in for the Google Play Billing Library's com.android.billingclient.api.PurchasesUpdatedListener
// (outside code, not available here).
package com.android.billingclient.api;

import java.util.List;

/**
 * Given to BillingClient.Builder.setListener; receives the outcome of every purchase flow.
 * purchases is null when the flow did not end in a purchase.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
