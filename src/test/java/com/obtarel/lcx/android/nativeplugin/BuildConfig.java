package com.obtarel.lcx.android.nativeplugin;

/**
 * The game's own build constants under its package name, as its build makes them: CustomApplication
 * reads these before the Unity player's.
 */
public final class BuildConfig {

    /** Base64 of {"applicationId":"1:111111111111:android:1111111111111111","apiKey":"game-api-key"}. */
    public static final String NOTIFICATION_CONFIG =
            "eyJhcHBsaWNhdGlvbklkIjoiMToxMTExMTExMTExMTE6YW5kcm9pZDoxMTExMTExMTExMTExMTExIiwiYXBpS2V5IjoiZ2FtZS1hcGkta2V5In0=";
}
