// Stand-in for the Google Play Billing Library's com.android.billingclient.api.BillingResult
// (outside code, not available here).
package com.android.billingclient.api;

/**
 * The outcome of a billing call: a BillingClient.BillingResponseCode and a debug message.
 */
public final class BillingResult {

    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
