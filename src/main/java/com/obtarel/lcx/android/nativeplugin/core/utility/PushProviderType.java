package com.obtarel.lcx.android.nativeplugin.core.utility;

/**
 * Push services, passed around as name() strings. FCM is served by the Google plugin.
 */
public enum PushProviderType {
    /**
     * Passed around by name(), so renaming this constant changes the string every holder compares
     * against.
     */
    FCM
}
