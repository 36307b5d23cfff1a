/*
 * Answers questions about this app's own package and about other installed packages by asking the
 * PackageManager. Every package lookup goes through getPackageInfo, which turns an unknown package
 * into null, so callers return "", 0 or false instead of throwing.
 */
package com.garvinex.suite.utils.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about this app and the installed apps.
 */
public class DeviceInfo {

    public static String getVersionName(Context context) {
        // The app asks about its own package, so the lookup normally succeeds; the null branch
        // covers NameNotFoundException.
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? "" : info.versionName;
    }

    public static String getAppVersion(Context context) {
        return getVersionName(context);
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // The null check runs first, so a null name returns false without reaching the
        // PackageManager.
        return packageName != null && getPackageInfo(context, packageName) != null;
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        // Null when the package is not installed or has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    // What the app's own broadcast actions start with: the package name
    public static String getActionPrefix(Context context) {
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
