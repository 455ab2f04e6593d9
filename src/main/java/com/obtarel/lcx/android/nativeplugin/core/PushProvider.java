package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.utility.PushProviderType;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;

import java.lang.reflect.Method;

/**
 * Bridges the core plugin to the push provider's plugin, found by reflection. FCM is served by the
 * Google plugin's "PushProvider". When the plugin can't be reached the callback is answered here,
 * so a caller waiting on it is always released.
 */
public class PushProvider {

    /**
     * Appended to the Google plugin's package name to form its class name.
     */
    private static final String CLASS_NAME_PUSH_PROVIDER = ".PushProvider";

    /**
     * @param pushProviderType {@link PushProviderType#name()}; FCM, the only type, is the Google plugin's
     */
    public static void getNotificationDeviceToken(Activity activity, String pushProviderType, PushProviderCallback callback) {
        try {
            // Only the Google plugin is looked up. A build without it goes to the catch and
            // answers with CORE_STORE_PLUGIN_ERROR.
            Class<?> clazz = Class.forName(StoreType.GOOGLE.getPackageName() + CLASS_NAME_PUSH_PROVIDER);
            // The Google plugin takes the callback alone.
            Method method = clazz.getMethod("getNotificationDeviceToken", PushProviderCallback.class);
            // The receiver is null because the method is static. The token arrives later through
            // callback, not as a return value.
            method.invoke(null, callback);
        } catch (Exception e) {
            // This failure answer runs on the calling thread, not the main thread the plugin
            // answers on.
            callback.onGetNotificationDeviceToken(null,
                    Result.getErrorMessage(e, Util.getMethodName()),
                    ErrorType.SYSTEM_ERROR.name(),
                    ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Implemented by the core and handed to the plugin, which calls it on the main thread.
     */
    public interface PushProviderCallback {

        /**
         * @param token the device token, or null on failure
         * @param errorType {@link ErrorType#name()}
         * @param errorCode an ErrorCode name of the core or of the plugin
         */
        void onGetNotificationDeviceToken(String token, String errorMessage, String errorType, String errorCode);
    }
}
