/*
 * Entry point that creates a Notification instance only to fetch its device token.
 */
package com.obtarel.lcx.android.nativeplugin.google;

public class PushProvider {
    public static void getNotificationDeviceToken(final com.obtarel.lcx.android.nativeplugin.core.PushProvider.PushProviderCallback callback) {
        new Notification().getDeviceToken(callback);
    }
}
