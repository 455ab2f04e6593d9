package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * An ad event from the game, read by Gson and forwarded to the ad provider.
 */
public class AdEvent implements Serializable {

    private String eventId;
    private String payload;

    public String getEventId() {
        return eventId;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * Null or empty input makes Gson return null rather than throw. Keys missing from the JSON
     * leave their fields null.
     */
    public static AdEvent fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, AdEvent.class);
    }
}
