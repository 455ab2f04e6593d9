package com.obtarel.lcx.android.nativeplugin.google.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A Google Play purchase as the game keeps it. purchase and getIncompletePurchases hand out a JSON
 * array of these, and finishPurchaseTransaction reads that array back with Gson.
 */
public class Receipt implements Serializable {

    /**
     * Gson uses these field names as keys. Renaming one breaks any receipt array the game already
     * holds and passes back to finishPurchaseTransaction.
     */
    private String purchaseToken;
    private String productId;
    private String orderId;
    /**
     * The billing library's Purchase.PurchaseState value.
     */
    private int purchaseState;

    public Receipt(String purchaseToken, String productId, String orderId, int purchaseState) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
        this.orderId = orderId;
        this.purchaseState = purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * A new Gson per call, with default settings: null fields are left out of the JSON.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
