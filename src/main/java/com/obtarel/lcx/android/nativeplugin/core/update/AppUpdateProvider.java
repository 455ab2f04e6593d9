package com.obtarel.lcx.android.nativeplugin.core.update;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.AppUpdate;
import com.google.gson.Gson;

/**
 * Entry point of the app-update check. Keeps the updater of the latest check so configuration
 * changes reach its dialog.
 */
public class AppUpdateProvider {
    /**
     * Written on the game's thread by checkUpdate and read on the UI thread by onConfigurationChanged.
     */
    private volatile LCXUpdater lcxUpdater;

    /**
     * Created once at class load, so getInstance needs no locking.
     */
    private static AppUpdateProvider appUpdateProvider = new AppUpdateProvider();
    private AppUpdateProvider() {}

    public static AppUpdateProvider getInstance() {
        return appUpdateProvider;
    }

    public interface AppUpdateProviderCallback {
        /**
         * @param errorTypeName {@link ErrorType#name()}
         * @param errorCodeName {@link ErrorCode#name()}
         */
        void onCheckAppUpdate(String result, String errorMessage, String errorTypeName, String errorCodeName);
    }

    /**
     * Called from the game's thread. Empty or null JSON reports CORE_LOAD_JSON_ERROR through the
     * callback right away and shows nothing. Otherwise the JSON is read as {@link AppUpdate} (malformed
     * JSON makes Gson throw to the caller) and the update dialog is shown; {@link LCXUpdater} moves to
     * the UI thread itself.
     */
    public void checkUpdate(final Activity activity, final String appUpdateJson, final AppUpdateProviderCallback callback) {
        if (TextUtils.isEmpty(appUpdateJson)) {
            // This callback runs at once on the caller's thread, not on the UI thread.
            callback.onCheckAppUpdate(null, "appUpdateJsonString is null", ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_LOAD_JSON_ERROR.name());
            return;
        }
        // A body of the JSON literal null passes the empty check, and Gson then returns a null
        // AppUpdate.
        AppUpdate appUpdate = new Gson().fromJson(appUpdateJson, AppUpdate.class);
        LCXUpdater updater = new LCXUpdater(activity, appUpdate);
        // Stored before the dialog is shown, so a configuration change while it is open reaches
        // this updater. Any earlier updater is no longer reached.
        lcxUpdater = updater;
        updater.showAppUpdateDialog(callback);
    }

    /**
     * Forwards to the updater of the latest check, if there is one.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        // Read once into a local, so a concurrent checkUpdate can't swap it between the null check
        // and the call.
        LCXUpdater updater = lcxUpdater;
        if (updater != null) {
            updater.onConfigurationChanged(newConfig);
        }
    }
}
