package com.obtarel.lcx.android.nativeplugin.core.utility;

import android.util.Log;

import com.obtarel.lcx.android.nativeplugin.core.LCXSDK;
import com.obtarel.lcx.android.nativeplugin.core.model.Capabilities;

/**
 * android.util.Log filtered by the LogLevel of lcx.json. The level is an android.util.Log
 * priority (e.g. {@link Log#WARN}); messages of a lower priority are dropped. Before the
 * capabilities are loaded, or with a level of 0, everything is logged.
 */
public class LCXLog {

    private LCXLog() {
    }

    public static void d(String tag, String message) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, message);
        }
    }

    private static boolean isLoggable(int priority) {
        Capabilities capabilities = LCXSDK.getCapabilities();
        // Until the capabilities are loaded nothing is filtered, so logs from early init still
        // appear.
        if (capabilities == null) {
            return true;
        }
        // For example, level 5 (WARN) drops d (3) and keeps w (5) and e (6).
        return priority >= capabilities.getLogLevel();
    }
}
