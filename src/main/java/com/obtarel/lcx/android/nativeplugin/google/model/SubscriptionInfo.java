package com.obtarel.lcx.android.nativeplugin.google.model;

import java.util.List;

/**
 * What BillingManager.getSubscriptionInfo found: the receipt JSON of every subscription purchase.
 * A non-null errorMessage marks a failure, and subscriptionInfo is then null.
 */
public class SubscriptionInfo {

    /**
     * Each entry is one subscription purchase's receipt JSON text. Null when errorMessage is set.
     */
    private List<String> subscriptionInfo;
    private String errorMessage;
    private String errorType;
    private String errorCode;

    public SubscriptionInfo(List<String> subscriptionInfo, String errorMessage, String errorType,
                            String errorCode) {
        this.subscriptionInfo = subscriptionInfo;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public List<String> getSubscriptionInfo() {
        return subscriptionInfo;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
