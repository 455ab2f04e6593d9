package com.obtarel.lcx.android.nativeplugin.core.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * A user event from the game, read by Gson and cached until the game sends it. payload and
 * playerState are strings (the game passes nested JSON as a string).
 */
public class UserEvent implements Serializable {

    private String requestId;
    private String eventCategory;
    private String eventId;
    private String payload;
    private String playerState;

    public String getRequestId() {
        return requestId;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventId() {
        return eventId;
    }

    public String getPayload() {
        return payload;
    }

    public String getPlayerState() {
        return playerState;
    }

    /**
     * payload and playerState must arrive as JSON strings. A nested object in either makes Gson
     * throw JsonSyntaxException.
     */
    public static UserEvent fromJsonString(String jsonString) {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, UserEvent.class);
    }
}
