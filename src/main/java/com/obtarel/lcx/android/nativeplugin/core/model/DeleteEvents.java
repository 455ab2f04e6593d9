/*
 * Wraps a list of request IDs that is read from JSON with Gson.
 */
package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DeleteEvents implements Serializable {

    /**
     * When reading, either "requestIds" or "list" is accepted as the key; when writing, Gson uses
     * "requestIds".
     */
    @SerializedName(value = "requestIds", alternate = {"list"})
    private List<String> requestIds;

    DeleteEvents(List<String> requestIds) {
        this.requestIds = requestIds;
    }

    public List<String> getRequestIds() {
        return requestIds;
    }

    /**
     * A parse error from Gson propagates to the caller, and a null string gives null.
     */
    public static DeleteEvents fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, DeleteEvents.class);
    }
}
