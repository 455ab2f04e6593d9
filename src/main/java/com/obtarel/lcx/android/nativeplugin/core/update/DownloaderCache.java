package com.obtarel.lcx.android.nativeplugin.core.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the download task in SharedPreferences so a later session knows which URL and file
 * a partial download belongs to. Setting a value to null removes it.
 */
public class DownloaderCache {
    private static final String PREFERENCES_NAME = "lcx_downloader_cache";
    private static final String KEY_TASK_URL = "unfinished_task_url";
    private static final String KEY_TASK_PATH = "unfinished_task_path";
    private static final String KEY_TASK_FLAG = "unfinished_task_flag";

    private final SharedPreferences preferences;

    public DownloaderCache(Context context) {
        // MODE_PRIVATE makes the preferences file readable only by this app.
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the URL of the recorded task, or null when none is recorded
     */
    public String getUnfinishedTaskUrl() {
        return preferences.getString(KEY_TASK_URL, null);
    }

    public void setUnfinishedTaskUrl(String url) {
        // apply writes to disk asynchronously, but a read right after still sees the new value
        // from memory. A null url removes the key.
        preferences.edit().putString(KEY_TASK_URL, url).apply();
    }

    /**
     * @return the local file path of the recorded task, or null when none is recorded
     */
    public String getUnfinishedTaskPath() {
        return preferences.getString(KEY_TASK_PATH, null);
    }

    public void setUnfinishedTaskPath(String path) {
        preferences.edit().putString(KEY_TASK_PATH, path).apply();
    }

    /**
     * @param unfinished true while the recorded task has not completed
     */
    public void setUnfinishedTaskFlag(boolean unfinished) {
        // Each setter applies its own edit, so the URL, path and flag are not written together
        // atomically.
        preferences.edit().putBoolean(KEY_TASK_FLAG, unfinished).apply();
    }
}
