// Stand-in for com.google.firebase.FirebaseApp (Firebase Android SDK, firebase-common). Only the
// members the plugin and the other Firebase stand-ins call.
package com.google.firebase;

import android.content.Context;

/**
 * The default Firebase app of this process, kept by {@link #initializeApp}.
 */
public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    /**
     * Makes and keeps the default app. A later call replaces it (each test under Robolectric
     * creates the application, and so calls this, again in the same process).
     */
    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Firebase throws when a default app already exists; this stub replaces it.
        defaultApp = new FirebaseApp(context.getApplicationContext(), options);
        return defaultApp;
    }

    /**
     * @throws IllegalStateException when no app was initialised
     */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /**
     * Forgets this app, so {@link #getInstance()} fails until the next {@link #initializeApp}.
     */
    public void delete() {
        synchronized (FirebaseApp.class) {
            if (defaultApp == this) {
                defaultApp = null;
            }
        }
    }
}
