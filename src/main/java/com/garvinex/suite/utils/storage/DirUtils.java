/*
 * Chooses folder paths for the app, preferring external storage when it is mounted and falling
 * back to the app's internal storage otherwise.
 */
package com.garvinex.suite.utils.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * The app's folders: the storage root and the cache folder.
 */
public class DirUtils {

    // The external storage root when it is mounted, else the app's own files folder
    public static String getRootDir(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // This is the shared storage root, not an app-specific folder, while the fallback
            // below is private to the app.
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return context.getFilesDir().getAbsolutePath();
    }

    // The external cache folder when there is one, else the internal cache folder
    public static String getCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage reads as mounted, so the internal
        // cache is the fallback in that case as well.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
