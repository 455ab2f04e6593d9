// Stand-in for com.google.android.gms.ads.identifier.AdvertisingIdClient (Google Play services
// ads identifier). Only the members the plugin calls.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AdvertisingIdClient {

    private static final String PREFERENCES_NAME = "com.google.android.gms.ads.identifier";
    private static final String KEY_ID = "advertising_id";

    /**
     * Synchronous, like the real call. The id is a random UUID made on first use and kept in the
     * app's SharedPreferences, so the app always gets the same one.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        // No main-thread check; the real call throws IllegalStateException there.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).commit();
        }
        return new Info(id);
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
