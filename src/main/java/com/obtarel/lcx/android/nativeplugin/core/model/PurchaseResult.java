/*
 * Holds one completed purchase's order id, receipt and purchase token, set once by the constructor
 * and only read afterwards. toJsonString turns it into JSON keyed by the field names.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A completed purchase. receipt is the string the game later hands to finishPurchaseTransaction.
 */
public class PurchaseResult implements Serializable {

    private String orderId;
    private String receipt;
    private String purchaseToken;

    public PurchaseResult(String orderId, String receipt, String purchaseToken) {
        this.orderId = orderId;
        this.receipt = receipt;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Builds a new Gson on each call. Null fields are left out of the output, as Gson does by
     * default.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
