/*
 * Carries one purchase's identifiers, its state and its own error fields, set once by the
 * constructor and only read through getters. It has no serializer of its own, so it reaches JSON
 * through the Gson call of the object holding it, such as PurchaseFinishResult.toJsonString.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import com.obtarel.lcx.android.nativeplugin.core.utility.LCXPurchaseState;

import java.io.Serializable;

/**
 * One purchase inside an IncompletePurchases or PurchaseFinishResult. The error fields are null
 * unless handling this purchase failed; purchaseState is written by Gson as the enum's name.
 */
public class Transaction implements Serializable {

    private String productId;
    private String orderId;
    private String purchaseToken;
    private LCXPurchaseState purchaseState;
    private String errorMessage;
    private String errorType;
    private String errorCode;

    /**
     * Takes the arguments in field order. Six of them are Strings side by side, so the compiler
     * cannot catch two swapped values at a call site.
     */
    public Transaction(String productId, String orderId, String purchaseToken,
                       LCXPurchaseState purchaseState, String errorMessage, String errorType,
                       String errorCode) {
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public LCXPurchaseState getPurchaseState() {
        return purchaseState;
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
