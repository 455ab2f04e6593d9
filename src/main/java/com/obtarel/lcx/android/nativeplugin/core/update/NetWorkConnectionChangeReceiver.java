package com.obtarel.lcx.android.nativeplugin.core.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives {@link ConnectivityManager#CONNECTIVITY_ACTION} while {@link DownloadService} runs and
 * tells the listener set by {@link LCXUpdater} the type of the connected network.
 */
public class NetWorkConnectionChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile because it is set and read on different threads without a lock.
     */
    private static volatile OnGetNetworkState onGetNetworkState;

    public interface OnGetNetworkState {
        /**
         * @param state the active network's ConnectivityManager type
         *              ({@link ConnectivityManager#TYPE_MOBILE} 0, {@link ConnectivityManager#TYPE_WIFI} 1, ...),
         *              or -1 when no network is connected
         */
        void onGetState(int state);
    }

    /**
     * Replaces the listener; null removes it.
     */
    public static void setOnGetNetworkState(OnGetNetworkState listener) {
        onGetNetworkState = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is still connecting counts as none (-1).
        int state = (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? activeNetworkInfo.getType() : -1;

        // Read once, so a concurrent setOnGetNetworkState(null) cannot clear it between the check
        // and the call.
        OnGetNetworkState listener = onGetNetworkState;
        if (listener != null) {
            listener.onGetState(state);
        }
    }
}
