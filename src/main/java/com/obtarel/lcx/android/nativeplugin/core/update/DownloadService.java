package com.obtarel.lcx.android.nativeplugin.core.update;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;

/**
 * Runs the app-update download started by {@link LCXUpdater}. While the service runs it listens
 * for connectivity changes, so a download broken by a lost network is started again when a network
 * comes back; it stops itself once a download completes.
 */
public class DownloadService extends Service {
    private static final String TAG = DownloadService.class.getSimpleName();
    private static final String KEY_DOWNLOAD_URL = "KeyDownloadURL";
    private static final String KEY_DOWNLOAD_PATH = "KeyDownloadPATH";

    private NetWorkConnectionChangeReceiver netWorkConnectionChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        netWorkConnectionChangeReceiver = new NetWorkConnectionChangeReceiver();
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(netWorkConnectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Starts a {@link DownloaderThread} for the URL and path in the extras, unless one is already
     * downloading.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_NOT_STICKY the system never restarts the service with a null intent, so
        // intent is set here.
        String url = intent.getStringExtra(KEY_DOWNLOAD_URL);
        String path = intent.getStringExtra(KEY_DOWNLOAD_PATH);
        // isAlive is static, so a start request while any download runs is dropped, even one for
        // another URL.
        if (DownloaderThread.isAlive) {
            LCXLog.d(TAG, "a download is running, ignored: " + url);
        } else {
            LCXLog.d(TAG, "download: " + url + " to " + path);
            new DownloaderThread(this, url, path) {
                @Override
                protected void onDownloadComplete() {
                    // Stopping the service also unregisters the connectivity receiver through
                    // onDestroy.
                    stopSelf();
                }
            }.start();
        }
        // Not restarted by the system after being killed; LCXUpdater starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(netWorkConnectionChangeReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
