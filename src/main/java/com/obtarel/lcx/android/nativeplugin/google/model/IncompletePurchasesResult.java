package com.obtarel.lcx.android.nativeplugin.google.model;

import com.obtarel.lcx.android.nativeplugin.core.model.IncompletePurchases;

/**
 * What BillingManager.getIncompletePurchases found. A non-null errorMessage marks a failure; on
 * success incompletePurchases is null when there is nothing left to finish.
 */
public class IncompletePurchasesResult {

    private IncompletePurchases incompletePurchases;
    private String errorMessage;
    private String errorType;
    private String errorCode;

    /**
     * Nothing is checked here. Callers choose which of the four are null, following the rule in
     * the class comment.
     */
    public IncompletePurchasesResult(IncompletePurchases incompletePurchases, String errorMessage,
                                     String errorType, String errorCode) {
        this.incompletePurchases = incompletePurchases;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public IncompletePurchases getIncompletePurchases() {
        return incompletePurchases;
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
