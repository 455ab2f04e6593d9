package com.obtarel.lcx.android.nativeplugin.google.model;

/**
 * The Firebase settings decoded from BuildConfig.NOTIFICATION_CONFIG, filled by Gson. The field
 * names are the JSON keys.
 */
public class NotificationConfig {

    /**
     * Both stay null when their key is missing from the JSON. Nothing here checks them.
     */
    private String applicationId;
    private String apiKey;

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }
}
