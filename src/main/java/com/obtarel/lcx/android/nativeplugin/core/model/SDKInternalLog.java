package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * An SDK internal log from the game, read by Gson and cached until the game sends it.
 */
public class SDKInternalLog implements Serializable {

    private String requestId;
    private String category;
    private String payload;

    public String getRequestId() {
        return requestId;
    }

    public String getCategory() {
        return category;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Null or empty input makes Gson return null rather than throw. Keys missing from the JSON
     * leave their fields null.
     */
    public static SDKInternalLog fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, SDKInternalLog.class);
    }
}
