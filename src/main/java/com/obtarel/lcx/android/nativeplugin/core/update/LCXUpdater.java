/*
 * Runs an app update from start to finish. It reads the remote file size, shows an
 * LCXUpdateDialog, and either downloads the file through DownloadService or sends the user to a
 * store or browser link. For a downloaded file it then checks the MD5 and starts the package
 * installer. showAppUpdateDialog is the entry point and stores the callback that skip, success and
 * error outcomes are reported through. download stores its progress listener in a static field
 * exposed by getProcessChangeListener; that listener updates the dialog on the UI thread and
 * switches it to the install row once current equals total. The download path is built from the
 * expected MD5, so a file finished in an earlier run is found and reused. A network-state handler
 * registered in the constructor restarts the download when Wi-Fi or mobile data comes back.
 */
package com.obtarel.lcx.android.nativeplugin.core.update;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obtarel.lcx.android.nativeplugin.core.error.ErrorCode;
import com.obtarel.lcx.android.nativeplugin.core.error.ErrorType;
import com.obtarel.lcx.android.nativeplugin.core.model.AppUpdate;
import com.obtarel.lcx.android.nativeplugin.core.utility.LCXLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.NumberFormat;

public class LCXUpdater {

    private final static String TAG = LCXUpdater.class.getSimpleName();
    /**
     * Values of AppUpdate.getUrlType(). Types 0 and 2 never download; every other value, not only
     * 1, takes the download-and-install path in download, checkMd5 and tryToInstallApk.
     */
    private final static int URL_TYPE_GOOGLE_PLAY = 0;
    private final static int URL_TYPE_DOWNLOAD_BACKGROUND = 1;
    private final static int URL_TYPE_WEB_LINK = 2;


    /**
     * Applied to the connect phase only; no read timeout is set.
     */
    public static final int CONNECTION_TIMEOUT_MILLIS = 30000;
    private Activity mActivity;
    private AppUpdate updateModel;
    private File targetFile;
    private String targetFilePath;
    private DownloaderCache cache;
    /**
     * Static, so it outlives this instance; each download call overwrites it with its own
     * listener.
     */
    private static ProcessChangeListener mProcessChangeListener;
    private AppUpdateProvider.AppUpdateProviderCallback callback;
    private LCXUpdateDialog updateDialog;


    public LCXUpdater(Activity activity, AppUpdate appUpdate) {
        this.mActivity = activity;
        this.updateModel = appUpdate;
        // Must run after updateModel is assigned, because the path includes the model's MD5.
        this.targetFilePath = genDefaultTargetFilePath(mActivity);
        this.cache = new DownloaderCache(mActivity);
        // Registered through a static setter on the receiver class; download clears it once a
        // complete file of the right size is present.
        NetWorkConnectionChangeReceiver.setOnGetNetworkState(new NetWorkConnectionChangeReceiver.OnGetNetworkState() {
            @Override
            public void onGetState(int state) {
                // Connectivity changes to any other network type are ignored.
                if (ConnectivityManager.TYPE_WIFI == state || ConnectivityManager.TYPE_MOBILE == state) {
                    // If the unfinished download on record is this same URL, only the flag is
                    // cleared and the partial file is kept. A record for a different URL has its
                    // partial file deleted and its URL and path cleared.
                    if (cache.getUnfinishedTaskUrl() != null && appUpdate.getDownloadUrl().equals(cache.getUnfinishedTaskUrl())) {
                        cache.setUnfinishedTaskFlag(false);
                    } else if (cache.getUnfinishedTaskUrl() != null && cache.getUnfinishedTaskPath() != null) {
                        cache.setUnfinishedTaskFlag(false);
                        new File(cache.getUnfinishedTaskPath()).delete();
                        cache.setUnfinishedTaskUrl(null);
                        cache.setUnfinishedTaskPath(null);
                    }
                    // Runs in both branches, and also when no unfinished task is on record.
                    startDownloadService(appUpdate.getDownloadUrl(), targetFilePath);
                }
            }
        });
    }


    public void showAppUpdateDialog(AppUpdateProvider.AppUpdateProviderCallback callback) {
        this.callback = callback;

        // The size request runs on a worker thread and its callback arrives on that thread, so the
        // dialog is built through runOnUiThread.
        asyncGetFileSizeFromUrl(updateModel.getDownloadUrl(), new OnGetFileSize() {
            @Override
            public void onGetFileSize(final int expectedFileSize) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showDefaultUI(expectedFileSize);
                    }
                });
            }
        });
    }


    private void showDefaultUI(final int expectedFileSize) {

        updateDialog = new LCXUpdateDialog(mActivity);

        // Null for updates that cannot be skipped; setButton then leaves the negative button
        // unchanged.
        DialogInterface.OnClickListener negativeButtonOnClickListener = updateModel.isCanSkip() ? new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // skip
                updateDialog.dismiss();
                // Reports "OK" to the callback, so the caller carries on without the update.
                continueProcessing();
            }
        } : null;

        final int targetFileSize = getTargetFileSize();

        // Reuses a finished file: it must exist, match the remote Content-Length and pass the MD5
        // check. The dialog then opens straight on the install row.
        if (isTargetFileExist() && targetFileSize == expectedFileSize && checkMd5()) {
            updateDialog.showInstallDialog(updateModel.getDescription(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tryToInstallApk(mActivity);
                }
            });
            return;
        }

        // For a skippable update with a download already running, no dialog is shown. Only the
        // positive-button steps run, which report "OK" and attach a new progress listener.
        if (updateModel.isCanSkip() && DownloaderThread.isAlive) {
            // if skip, and is downloading, return!(without showing dialog!)
            positiveButtonClickProcess();
            return;
        }


        // Otherwise the answer-button form is shown; the install listener is attached now for
        // after the download ends.
        updateDialog.showDialog(updateModel.getDescription(),
                positiveButtonOnClickListener,
                negativeButtonOnClickListener,
                installButtonOnclickListener);

    }


    private void asyncGetFileSizeFromUrl(final String url, final OnGetFileSize onGetFileSize) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL u = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) u.openConnection();
                    conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
                    conn.setRequestMethod("GET");
                    // getContentLength sends the request and returns an int read from the header,
                    // only reading headers; the body is never read before disconnect.
                    int urlFileSize = conn.getContentLength();
                    conn.disconnect();
                    // Called on this worker thread, not the UI thread.
                    onGetFileSize.onGetFileSize(urlFileSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    // unknown, as getContentLength answers without a length
                    onGetFileSize.onGetFileSize(-1);
                }
            }
        }).start();

    }

    private DialogInterface.OnClickListener positiveButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            positiveButtonClickProcess();
        }
    };

    /**
     * Reached from the positive button or straight from showDefaultUI, where the dialog may not be
     * showing; the isShowing check covers both cases.
     */
    private void positiveButtonClickProcess() {
        if (updateDialog.isShowing()) updateDialog.setProgressViewVisible();

        // A skippable update reports "OK" at once and hides the dialog, but the download below
        // still starts and goes on in the background.
        if (updateModel.isCanSkip()) {
            updateDialog.dismiss();
            continueProcessing();
        }

        // The widgets are fetched once and captured by the listener, which keeps updating them
        // even after a dismiss.
        final ProgressBar pb = updateDialog.getProgressBar();
        final TextView percentTv = updateDialog.getPercentTextView();
        final TextView sizeTv = updateDialog.getSizeTextView();
        download(new ProcessChangeListener() {
            @Override
            public void onProcessChange(final long totalSize, final long currentSize) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (pb != null) {
                            pb.setMax((int) totalSize);
                            pb.setProgress((int) currentSize);
                        }

                        if (percentTv != null) {
                            // Float division gives the whole percent, for example 5,242,880 of
                            // 10,485,760 bytes gives 50%. Link types report 1 of 1, so they show
                            // 100% at once.
                            int percent = (int) (currentSize * 100f / totalSize);
                            String percentText = percent + "%";
                            percentTv.setText(percentText);
                        }

                        if (sizeTv != null) {
                            // Shows something like "512K / 10M"; see getSizeText for the rounding.
                            String sizeText = getSizeText(currentSize) + " / " + getSizeText(totalSize);
                            sizeTv.setText(sizeText);
                        }
                        // Completion is an exact equality test. The installer starts on its own
                        // only if the MD5 matches; otherwise the install row is left for the user,
                        // and tryToInstallApk checks the MD5 again.
                        if (totalSize == currentSize) {
                            updateDialog.setInstallViewVisible();
                            if (checkMd5()) {
                                tryToInstallApk(mActivity);
                            }
                        }
                    }
                });

            }

            @Override
            public void onError(String message) {
                LCXLog.e(TAG, "error:" + message);
                // Failures go to the same callback as success, with a null result plus an error
                // type and code.
                callback.onCheckAppUpdate(null, message, ErrorType.SYSTEM_ERROR.name(), ErrorCode.CORE_UNDEFINED_ERROR.name());
            }
        });
    }

    private interface OnGetFileSize {
        void onGetFileSize(int expectedFileSize);
    }

    public void download(final ProcessChangeListener processChangeListener) {
        mProcessChangeListener = processChangeListener;
        // Store and web types have nothing to download, so 1 of 1 is reported at once and the
        // listener goes straight to install handling, where tryToInstallApk opens the link.
        if (updateModel.getUrlType() == URL_TYPE_GOOGLE_PLAY || updateModel.getUrlType() == URL_TYPE_WEB_LINK) {
            processChangeListener.onProcessChange(1, 1);
        } else if (isOnline(mActivity) && !TextUtils.isEmpty(updateModel.getDownloadUrl())) {
            asyncGetFileSizeFromUrl(updateModel.getDownloadUrl(), new OnGetFileSize() {
                @Override
                public void onGetFileSize(int expectedFileSize) {
                    int fileSize = getTargetFileSize();
                    if (isTargetFileExist()) {
                        LCXLog.d(TAG, "File exists: fileSize:" + fileSize + "/expectedFileSize:" + expectedFileSize);
                        // A complete-size file no longer needs a restart on reconnect, so the
                        // network handler is cleared before the MD5 check.
                        if (fileSize == expectedFileSize) {
                            NetWorkConnectionChangeReceiver.setOnGetNetworkState(null);
                            if (checkMd5()) {
                                LCXLog.d(TAG, "Local file size == expected file size, and check MD5 success, return!You can install it now!");
                                processChangeListener.onProcessChange(fileSize, fileSize);
                            } else {
                                LCXLog.d(TAG, "Local file size == expected file size, but check MD5 failure, delete and download again!");
                                targetFile.delete();
                                startDownloadService(updateModel.getDownloadUrl(), targetFilePath);
                            }

                        } else if (expectedFileSize >= 0 && fileSize > expectedFileSize) {
                            LCXLog.d(TAG, "Local file size > expected file size, delete and download again");
                            targetFile.delete();
                            startDownloadService(updateModel.getDownloadUrl(), targetFilePath);
                        } else {
                            LCXLog.d(TAG, "Local file size < expected file size, continue download");
                            startDownloadService(updateModel.getDownloadUrl(), targetFilePath);
                        }
                    } else {
                        startDownloadService(updateModel.getDownloadUrl(), targetFilePath);
                    }
                }
            });
        }
    }

    /**
     * DownloadService reads these two extra keys; the path is where the file is written.
     */
    private void startDownloadService(String downloadUrl, String filePath) {
        Intent intent = new Intent(mActivity, DownloadService.class);
        intent.putExtra("KeyDownloadURL", downloadUrl);
        intent.putExtra("KeyDownloadPATH", filePath);
        mActivity.startService(intent);
    }

    public boolean checkMd5() {
        // Store and web types have no local file to check, so they pass.
        if (updateModel.getUrlType() == URL_TYPE_GOOGLE_PLAY || updateModel.getUrlType() == URL_TYPE_WEB_LINK)
            return true;
        String localFileMD5 = getMd5FromLocalFile(targetFilePath);
        // Compared without regard to case because encodeHex yields lowercase hex.
        return updateModel.getMd5().equalsIgnoreCase(localFileMD5);
    }

    /**
     * Streams the file through the digest in 1 KB chunks, so the whole file is never held in
     * memory.
     */
    public String getMd5FromLocalFile(String localFilePath) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // 创建具有指定名称的文件读入流
            try (InputStream fis = new FileInputStream(localFilePath)) {
                // 创建一个大小为1024字节的数组
                byte[] buffer = new byte[1024];
                // 读取的字节数
                int len;
                do {
                    len = fis.read(buffer);
                    if (len > 0) {
                        // 调用更新数据的方法
                        md5.update(buffer, 0, len);
                    }
                } while (len != -1);
            }
        } catch (Exception e) {
            // A read failure is only printed; the digest of the bytes read so far is still
            // returned.
            e.printStackTrace();
        }
        // 将得到的结果转换为字符串（小写）
        return encodeHex(md5.digest());
    }

    /**
     * Writes two lowercase hex characters per byte: byte 0x0A gives value 10, so "0" and then "a";
     * byte -1 masks to 255 and gives "ff".
     */
    private String encodeHex(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);

        for (byte b : data) {
            int value = b & 0xff;
            // 转16进制 如果不足两位，向高位补0
            if (value < 16) {
                sb.append("0");
            }
            String hexString = Long.toString(value, 16);
            sb.append(hexString);
        }
        return sb.toString();
    }


    public void tryToInstallApk(Activity activity) {
        if (updateModel.getUrlType() == URL_TYPE_GOOGLE_PLAY) {
            redirectToMarket(activity);
        } else if (updateModel.getUrlType() == URL_TYPE_WEB_LINK) {
            redirectToBrowser(activity);
        } else {
            if (!checkMd5()) {
                LCXLog.e(TAG, "MD5 of downloaded file does not match, install skipped");
                return;
            }
            // From Android 8 on, installing needs this app's unknown-sources permission. Without
            // it, the install intent is still started and the settings screen for this package is
            // opened on top.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    installApk(activity);
                } else {
                    installApk(activity);
                    Intent installPermit = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName()));
                    installPermit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(installPermit);
                }
            } else {
                installApk(activity);
            }
        }

    }

    private void installApk(Activity activity) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        File apkFile = new File(targetFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = LCXFileProvider.getUriForFile(activity, apkFile);
            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        activity.startActivity(installIntent);
    }

    public void continueProcessing() {
        callback.onCheckAppUpdate("OK", null, null, null);
    }

    /**
     * The host must forward configuration changes here so the dialog width is recomputed after
     * rotation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (updateDialog != null) updateDialog.onConfigurationChanged(newConfig);
    }

    /**
     * Example: 5,500,000 bytes gives 5371 K by integer division, which is at least 1024, so 5371 /
     * 1024 = 5.245 is cut down to "5.2M"; 500,000 bytes gives "488K". The decimal separator
     * follows the default locale.
     */
    private String getSizeText(long fileSize) {
        fileSize /= 1024;
        String unit = "K";

        if (fileSize < 1024) {
            return fileSize + unit;
        }
        unit = "M";
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        nf.setRoundingMode(RoundingMode.DOWN);
        return nf.format(fileSize / 1024.0f) + unit;
    }

    /**
     * Uses the external cache directory when storage is mounted, otherwise the internal cache
     * directory.
     */
    private static String getAppRootDir(Context context) {
        File rootDir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            rootDir = context.getExternalCacheDir();
        }

        if (rootDir == null) {
            rootDir = context.getCacheDir();
        }

        return rootDir != null ? rootDir.getAbsolutePath() : null;
    }

    private String genDefaultTargetFilePath(Context context) {
        // The expected MD5 in the file name means a new release gets a new file, while a repeat of
        // the same release finds the file it left before.
        return getAppRootDir(context) + "/download/" + updateModel.getMd5() + ".apk";
    }


    /**
     * targetFile is created on first use and kept; download relies on this call having set it
     * before it deletes the file.
     */
    private boolean isTargetFileExist() {
        if (targetFile == null) {
            targetFile = new File(targetFilePath);
        }
        return targetFile.exists() && targetFile.isFile();
    }

    private int getTargetFileSize() {
        // The length is cast to int; a missing file counts as 0.
        if (isTargetFileExist()) return (int) targetFile.length();
        return 0;
    }

    public static ProcessChangeListener getProcessChangeListener() {
        return mProcessChangeListener;
    }

    /**
     * For downloads both values are byte counts; store and web types report 1 and 1.
     */
    public interface ProcessChangeListener {
        void onProcessChange(long total, long process);

        void onError(String message);
    }

    /**
     * The install action passed to showDialog; it does the same as the one used in
     * showInstallDialog.
     */
    private View.OnClickListener installButtonOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            tryToInstallApk(mActivity);
        }
    };


    private void redirectToMarket(Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id=" + activity.getPackageName()));

        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        } else {
            redirectToBrowser(activity);
        }
    }


    private void redirectToBrowser(Activity activity) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(updateModel.getDownloadUrl()));
        // resolveActivity checks that some app can open the URL; if none can, nothing is started.
        if (i.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(i);
        }
    }

    public static boolean isOnline(Context con) {
        ConnectivityManager connMgr = (ConnectivityManager) con
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
        // Returns false when there is no active network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.isAvailable();
    }

    @Override
    public String toString() {
        return "{downloadUrl:" + updateModel.getDownloadUrl() +
                ", canSkip:" + updateModel.isCanSkip() +
                ", urlType:" + updateModel.getUrlType() +
                ", fileMd5:" + updateModel.getMd5() +
                ", description:" + updateModel.getDescription() +
                ", targetFilePath:" + targetFilePath + "}";
    }
}
