/*
 * Pairs a receipt JSON string with a list of Transaction entries and serializes both together with
 * Gson.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

public class IncompletePurchases implements Serializable {

    /**
     * Kept as a string, so toJsonString emits it as an escaped JSON string value rather than as a
     * nested object.
     */
    private String receiptJsonString;
    private List<Transaction> incompletePurchaseInfoList;

    public IncompletePurchases(String receiptJsonString, List<Transaction> incompletePurchaseInfoList) {
        this.receiptJsonString = receiptJsonString;
        this.incompletePurchaseInfoList = incompletePurchaseInfoList;
    }

    public String getReceiptJsonString() {
        return receiptJsonString;
    }

    public List<Transaction> getIncompletePurchaseInfoList() {
        return incompletePurchaseInfoList;
    }

    public String toJsonString(){
        Gson gson = new Gson();
        return gson.toJson(IncompletePurchases.this);
    }
}
