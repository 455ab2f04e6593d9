package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of finishing purchases: one Transaction per finished receipt, each carrying its own
 * error fields when that receipt failed.
 */
public class PurchaseFinishResult implements Serializable {

    /**
     * A null list is left out of the JSON entirely, while an empty list is written as [].
     */
    private List<Transaction> transactionList;

    public PurchaseFinishResult(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
