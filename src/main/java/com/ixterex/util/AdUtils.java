/*
 * Small helpers for the ad code: an empty-string test, a connected-network check, the host app's
 * package name, and whether a package is installed.
 */
package com.ixterex.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Needs a connected active network, not just an available one; with no ConnectivityManager
        // or no active network the result is false.
        return info != null && info.isConnected();
    }

    public static String getHostPackageName(Context context) {
        // A null context gives "" instead of throwing.
        return context == null ? "" : context.getPackageName();
    }

    public static boolean isInstalled(Context context, String pkg) {
        // A null or empty name returns false without asking the PackageManager.
        if (isEmpty(pkg)) {
            return false;
        }
        try {
            // Only whether the lookup throws matters; the returned PackageInfo is not used.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
