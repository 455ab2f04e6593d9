package com.obtarel.lcx.android.nativeplugin.core;

import android.app.Activity;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.Result;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;
import com.obtarel.lcx.android.nativeplugin.core.utility.StoreType;
import com.obtarel.lcx.android.nativeplugin.core.utility.Util;

import java.lang.reflect.Method;

/**
 * Bridges the core plugin to a store plugin's "<store package>.AdProvider", found by reflection.
 * The plugin's methods are static and answer through the callback. When the plugin can't be
 * reached the callback is answered here, so a caller waiting on it is always released.
 */
public class AdProvider {

    private static final String TAG = "AdProvider";
    /**
     * Appended to the store's package name to form the plugin's class name.
     */
    private static final String CLASS_NAME_AD_PROVIDER = ".AdProvider";

    /**
     * Asks the store plugin for the advertising id. If the plugin or its method is missing, or it
     * throws, the callback gets a null id.
     */
    public static void getAdvertisingId(Activity activity, StoreType storeType, AdProviderCallback callback) {
        try {
            // Throws ClassNotFoundException when this store's plugin isn't in the build; the catch
            // turns that into a null id.
            Class<?> clazz = Class.forName(storeType.getPackageName() + CLASS_NAME_AD_PROVIDER);
            Method method = clazz.getMethod("getAdvertisingId", Activity.class, AdProviderCallback.class);
            // The receiver is null because the plugin's method is static. The plugin answers
            // through callback, so nothing is returned here.
            method.invoke(null, activity, callback);
        } catch (Exception e) {
            LCXLog.w(TAG, "getAdvertisingId: " + e);
            callback.onGetAdvertisingId(null);
        }
    }

    /**
     * Reports an ad event through the CN plugin. A failure to reach the plugin is answered with
     * SYSTEM_ERROR and CORE_STORE_PLUGIN_ERROR.
     */
    public static void reportEvent(Activity activity, String eventId, String payload, AdProviderCallback callback) {
        try {
            // Ad events always go to the CN plugin, whichever store the game uses.
            Class<?> clazz = Class.forName(StoreType.CN.getPackageName() + CLASS_NAME_AD_PROVIDER);
            Method method = clazz.getMethod("reportEvent", Activity.class, String.class, String.class, AdProviderCallback.class);
            method.invoke(null, activity, eventId, payload, callback);
        } catch (Exception e) {
            // An exception thrown inside the plugin arrives wrapped in InvocationTargetException,
            // whose own message is usually null.
            callback.onFinishedReportEvent(null,
                    Result.getErrorMessage(e, Util.getMethodName()),
                    ErrorType.SYSTEM_ERROR.name(),
                    ErrorCode.CORE_STORE_PLUGIN_ERROR.name());
        }
    }

    /**
     * Implemented by the core and handed to the plugin, which calls it on the main thread.
     */
    public interface AdProviderCallback {

        /**
         * @param errorType {@link ErrorType#name()}
         * @param errorCode an ErrorCode name of the core or of the plugin
         */
        void onFinishedReportEvent(String result, String errorMessage, String errorType, String errorCode);

        /**
         * @param advertisingId the id, or null when it could not be read
         */
        void onGetAdvertisingId(String advertisingId);
    }
}
