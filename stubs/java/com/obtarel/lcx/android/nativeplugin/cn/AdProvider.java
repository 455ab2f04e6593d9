// Stand-in for the CN store plugin's AdProvider (a separate plugin, not part of this repository).
// core.AdProvider calls these methods by reflection; they answer on the main thread without any
// ad service.
package com.obtarel.lcx.android.nativeplugin.cn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.UUID;

public class AdProvider {

    private static final String PREFERENCES_NAME = "com.obtarel.lcx.android.nativeplugin.cn.AdProvider";
    private static final String KEY_ADVERTISING_ID = "advertising_id";

    /**
     * Answers a random UUID made on first use and kept in the app's SharedPreferences.
     */
    public static void getAdvertisingId(Activity activity,
                                        final com.obtarel.lcx.android.nativeplugin.core.AdProvider.AdProviderCallback callback) {
        final String advertisingId;
        synchronized (AdProvider.class) {
            SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
            String id = preferences.getString(KEY_ADVERTISING_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_ADVERTISING_ID, id).commit();
            }
            advertisingId = id;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onGetAdvertisingId(advertisingId);
            }
        });
    }

    /**
     * Answers the JSON object {"eventId": eventId, "payload": payload}.
     */
    public static void reportEvent(Activity activity, String eventId, String payload,
                                   final com.obtarel.lcx.android.nativeplugin.core.AdProvider.AdProviderCallback callback) {
        JsonObject value = new JsonObject();
        value.addProperty("eventId", eventId);
        value.addProperty("payload", payload);
        final String result = value.toString();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinishedReportEvent(result, null, null, null);
            }
        });
    }
}
