/*
 * Asks PackageManager for the running package's versionCode, using the app's own package name; a
 * failed lookup yields 0 instead of an exception.
 */
package com.garvinex.library.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The versionCode of the running app.
 */
public class InstalledVersion {

    public static int get(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
