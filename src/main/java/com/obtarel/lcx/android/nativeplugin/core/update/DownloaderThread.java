package com.obtarel.lcx.android.nativeplugin.core.update;

import android.content.Context;
import android.os.SystemClock;

import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a local file, resuming a partial file with an HTTP Range request.
 * Progress and failures go to {@link LCXUpdater#getProcessChangeListener()}, read anew at every
 * report because a later dialog may replace it. The task is recorded in {@link DownloaderCache}
 * until it completes.
 */
public class DownloaderThread extends Thread {
    /**
     * Reads and writes are done in chunks of this many bytes.
     */
    private static final String TAG = DownloaderThread.class.getSimpleName();
    private static final int BUFFER_SIZE = 8192;
    /**
     * Progress is reported at most this often (the listener posts every report to the UI thread).
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * True from {@link #start()} until the download ends, successfully or not.
     */
    public static volatile boolean isAlive = false;

    private final Context context;
    private final String url;
    private final String path;

    public DownloaderThread(Context context, String url, String path) {
        this.context = context;
        this.url = url;
        this.path = path;
    }

    /**
     * Marks a download as running before the thread starts, so a second start request that
     * arrives meanwhile sees it.
     */
    @Override
    public synchronized void start() {
        isAlive = true;
        super.start();
    }

    @Override
    public void run() {
        // The task is recorded before any network work, so if the process dies mid-download the
        // cache still holds it as unfinished. The flag is cleared only after a complete download.
        DownloaderCache cache = new DownloaderCache(context);
        cache.setUnfinishedTaskUrl(url);
        cache.setUnfinishedTaskPath(path);
        cache.setUnfinishedTaskFlag(true);

        HttpURLConnection conn = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            // Creates the missing folders so FileOutputStream can create the file.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // A directory at the path counts as nothing downloaded.
            long downloaded = file.isFile() ? file.length() : 0;

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(LCXUpdater.CONNECTION_TIMEOUT_MILLIS);
            conn.setReadTimeout(LCXUpdater.CONNECTION_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            if (downloaded > 0) {
                // Asks for the rest of the file, e.g. "bytes=1000-" when 1000 bytes are already on
                // disk.
                conn.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }

            int responseCode = conn.getResponseCode();
            boolean append;
            // A 206 is appended only when a range was asked for.
            if (responseCode == HttpURLConnection.HTTP_PARTIAL && downloaded > 0) {
                append = true;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                // The server sends the whole file: start over.
                append = false;
                downloaded = 0;
            } else {
                // Any other code, such as 416 for a range past the end, ends the run here. The
                // finally block still runs.
                reportError("Download failed, HTTP response code " + responseCode + ": " + url);
                return;
            }
            long contentLength = conn.getContentLengthLong();
            // -1 while the size is unknown; then the end of the stream completes the download.
            long total = contentLength >= 0 ? downloaded + contentLength : -1;
            LCXLog.d(TAG, "download start: responseCode:" + responseCode + ", from:" + downloaded + ", total:" + total);

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                // Starting one interval in the past makes the first chunk report at once.
                long lastReport = -PROGRESS_INTERVAL_MS;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    downloaded += len;
                    long now = SystemClock.elapsedRealtime();
                    if (total > 0 && downloaded < total && now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportProgress(total, downloaded);
                    }
                }
            } finally {
                // The output is closed before the length check, so every byte written is on disk.
                out.close();
                in.close();
            }

            // A short read leaves the partial file and the unfinished flag in place, so the next
            // run resumes from there.
            if (total >= 0 && downloaded != total) {
                reportError("Download interrupted at " + downloaded + " of " + total + " bytes: " + url);
                return;
            }
            cache.setUnfinishedTaskFlag(false);
            LCXLog.d(TAG, "download complete: " + path);
            // Cleared before the final report, so a listener reacting to it already sees no
            // download running.
            isAlive = false;
            reportProgress(downloaded, downloaded);
            onDownloadComplete();
        } catch (Exception e) {
            reportError(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every path, including errors and early returns.
            isAlive = false;
        }
    }

    /**
     * Runs on this thread after the file is complete and the final progress is reported.
     * Does nothing here; {@link DownloadService} overrides it to stop itself.
     */
    protected void onDownloadComplete() {
    }

    private void reportProgress(long total, long current) {
        LCXUpdater.ProcessChangeListener listener = LCXUpdater.getProcessChangeListener();
        if (listener != null) {
            listener.onProcessChange(total, current);
        }
    }

    private void reportError(String message) {
        // Cleared before the listener runs, so a retry started from onError is not blocked.
        isAlive = false;
        LCXUpdater.ProcessChangeListener listener = LCXUpdater.getProcessChangeListener();
        if (listener != null) {
            listener.onError(message);
        }
    }
}
