package com.obtarel.lcx.android.nativeplugin.google.model;

import com.google.gson.Gson;

/**
 * The notification channel settings of android_notification_settings.json, filled by Gson. The
 * field names are the JSON keys.
 */
public class LCXNotificationChannel {

    private String channelName;
    /**
     * The channel importance (NotificationManager.IMPORTANCE_*); 0 when not set.
     */
    private int notificationLevel;

    public String getChannelName() {
        return channelName;
    }

    public int getNotificationLevel() {
        return notificationLevel;
    }

    /**
     * A null input (no settings file) yields an empty instance: no channel name and level 0.
     * Malformed JSON throws from Gson.
     */
    public static LCXNotificationChannel fromJsonString(String jsonString) {
        if (jsonString == null) {
            return new LCXNotificationChannel();
        }
        Gson gson = new Gson();
        // Keys missing from the JSON leave channelName null and notificationLevel 0. JSON text
        // that is just null yields null, not an empty instance.
        return gson.fromJson(jsonString, LCXNotificationChannel.class);
    }
}
