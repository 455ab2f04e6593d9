package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.utility.PushProviderType;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Bridges the core plugin to the push provider's plugin, found by reflection. FCM is served by the
 * Google plugin's "PushProvider". When the plugin can't be reached the callback is answered here,
 * so a caller waiting on it is always released.
 */
public class PushProvider {

    private static final String CLASS_NAME_PUSH_PROVIDER = ".PushProvider";

    /**
     * @param pushProviderType {@link PushProviderType#name()}; any other name is answered with
     *                         CORE_STORE_PLUGIN_ERROR
     */
    public static void getNotificationDeviceToken(Activity activity, String pushProviderType, PushProviderCallback callback) {
        if (!PushProviderType.FCM.name().equals(pushProviderType)) {
            callback.onGetNotificationDeviceToken(null,
                    Result.getErrorMessage("push provider type is undefined: " + pushProviderType, Util.getMethodName()),
                    ErrorType.SYSTEM_ERROR.name(),
                    ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
            return;
        }
        try {
            Class<?> clazz = Class.forName(StoreType.GOOGLE.getPackageName() + CLASS_NAME_PUSH_PROVIDER);
            // The Google plugin takes the callback alone.
            Method method = clazz.getMethod("getNotificationDeviceToken", PushProviderCallback.class);
            method.invoke(null, callback);
        } catch (Exception e) {
            String message = (e instanceof InvocationTargetException && e.getCause() != null)
                    ? e.getCause().toString() : e.toString();
            callback.onGetNotificationDeviceToken(null,
                    Result.getErrorMessage(message, Util.getMethodName()),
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
