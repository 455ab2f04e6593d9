// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID). Only the
// members the plugin calls; no Firebase server is contacted.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFERENCES_NAME = "com.google.firebase.iid";
    private static final String KEY_ID = "instance_id";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * The token is "&lt;instance id&gt;:&lt;SHA-1 hex of application id + ":" + instance id&gt;",
     * where the instance id is a random UUID made once and kept in the app's SharedPreferences.
     * Fails (with the IllegalStateException of {@link FirebaseApp#getInstance()}) when no
     * FirebaseApp was initialised.
     */
    public synchronized Task<InstanceIdResult> getInstanceId() {
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException e) {
            // Firebase's getInstance() already throws when there is no app; this stub returns a
            // failed task instead.
            return Tasks.forException(e);
        }
        SharedPreferences preferences = app.getApplicationContext()
                .getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_ID, id).commit();
        }
        String token = id + ":" + sha1Hex(app.getOptions().getApplicationId() + ":" + id);
        return Tasks.forResult(new InstanceIdResult(token));
    }

    private static String sha1Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
