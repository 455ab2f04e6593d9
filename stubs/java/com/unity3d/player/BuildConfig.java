// Stand-in for the Unity player's generated com.unity3d.player.BuildConfig (outside code, made by
// the game's build): only the notification config the Google plugin's CustomApplication reads.
package com.unity3d.player;

/**
 * Build constants of the game.
 */
public final class BuildConfig {

    /**
     * Base64 of the Firebase settings as JSON, here with placeholder values:
     * {"applicationId":"1:000000000000:android:0000000000000000","apiKey":"stand-in-api-key"}
     */
    public static final String NOTIFICATION_CONFIG =
            "eyJhcHBsaWNhdGlvbklkIjoiMTowMDAwMDAwMDAwMDA6YW5kcm9pZDowMDAwMDAwMDAwMDAwMDAwIiwiYXBpS2V5Ijoic3RhbmQtaW4tYXBpLWtleSJ9";
}
