package com.obtarel.lcx.android.nativeplugin.core.update;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the downloaded APK to the package installer as a content Uri
 * (content://&lt;package&gt;.lcxfileprovider/&lt;root&gt;/&lt;path inside the root&gt;). Only files under
 * the app's cache dirs can be named, and they are opened read-only. Declared in the manifest as
 * not exported and granting URI permissions, so a reader needs the grant the install Intent carries.
 */
public class LCXFileProvider extends ContentProvider {
    private static final String AUTHORITY_SUFFIX = ".lcxfileprovider";
    private static final String ROOT_CACHE = "cache";
    private static final String ROOT_EXTERNAL_CACHE = "external_cache";
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final String[] DEFAULT_PROJECTION = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};

    /**
     * @param file a file under {@link Context#getCacheDir()} or {@link Context#getExternalCacheDir()}
     * @throws IllegalArgumentException when the file lies outside both
     */
    public static Uri getUriForFile(Context context, File file) {
        String filePath;
        try {
            // The canonical path resolves "..", and symlinks too, so the prefix test compares real
            // locations.
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve " + file, e);
        }
        // Roots are tried in this order; the first one containing the file names it in the Uri.
        String[] roots = {ROOT_EXTERNAL_CACHE, ROOT_CACHE};
        for (String root : roots) {
            String rootPath = getRootPath(context, root);
            // The separator keeps a sibling such as ".../cache2" from matching ".../cache", and
            // rejects the root dir itself. For example, ".../cache/update/a.apk" becomes
            // "/cache/update/a.apk".
            if (rootPath != null && filePath.startsWith(rootPath + File.separator)) {
                return new Uri.Builder()
                        .scheme(ContentResolver.SCHEME_CONTENT)
                        .authority(context.getPackageName() + AUTHORITY_SUFFIX)
                        .appendPath(root)
                        .appendEncodedPath(Uri.encode(filePath.substring(rootPath.length() + 1), "/"))
                        .build();
            }
        }
        throw new IllegalArgumentException("Not under the app's cache dirs: " + filePath);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; the roots are resolved on each call.
        return true;
    }

    /**
     * Opens the file read-only whatever mode is asked.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Whatever mode is asked for, including "w", is ignored.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Answers the display name and size of the file, the columns a reader of a content Uri asks.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            // An unknown Uri gives a null cursor rather than an exception.
            return null;
        }
        if (projection == null) {
            projection = DEFAULT_PROJECTION;
        }
        // Columns other than the two known ones are left null in the row.
        MatrixCursor cursor = new MatrixCursor(projection, 1);
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            if (OpenableColumns.DISPLAY_NAME.equals(projection[i])) {
                row[i] = file.getName();
            } else if (OpenableColumns.SIZE.equals(projection[i])) {
                row[i] = file.length();
            }
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.getPath();
        // The check ignores case, so ".APK" also gets the package MIME type.
        if (path != null && path.toLowerCase().endsWith(".apk")) {
            return APK_MIME_TYPE;
        }
        return "application/octet-stream";
    }

    /**
     * Read-only provider: nothing can be inserted.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    /**
     * Read-only provider: nothing can be updated.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    /**
     * Read-only provider: nothing can be deleted.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external deletes");
    }

    /**
     * Maps a Uri made by {@link #getUriForFile} back to its file.
     */
    private File getFileForUri(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        // Rejects an empty path and a bare "/", which name no root.
        if (path == null || path.length() < 2) {
            throw new FileNotFoundException("No file in " + uri);
        }
        // "/<root>/<path inside the root>"
        int split = path.indexOf('/', 1);
        if (split < 0) {
            // "/cache" alone names no file.
            throw new FileNotFoundException("No file in " + uri);
        }
        String rootPath = getRootPath(getContext(), path.substring(1, split));
        if (rootPath == null) {
            throw new FileNotFoundException("Unknown root in " + uri);
        }
        // getPath returns the decoded path, so the rest matches the escaped path getUriForFile
        // built.
        return new File(rootPath, path.substring(split + 1));
    }

    /**
     * @return the canonical path of the named cache dir, or null when the name is unknown or the
     * dir is unavailable
     */
    private static String getRootPath(Context context, String root) {
        File dir;
        if (ROOT_CACHE.equals(root)) {
            dir = context.getCacheDir();
        } else if (ROOT_EXTERNAL_CACHE.equals(root)) {
            dir = context.getExternalCacheDir();
        } else {
            return null;
        }
        // The external cache dir is null when shared storage is not available.
        if (dir == null) {
            return null;
        }
        try {
            return dir.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }
    }
}
