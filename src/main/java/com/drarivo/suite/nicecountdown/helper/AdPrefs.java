/*
 * Static getters and setters for ad and download settings, each reading or writing one fixed key
 * in the shared SuitePrefs store obtained from getInstance(context). Nothing is cached here, so
 * every call goes to the store and a later setter is seen by the next getter. String getters
 * return an empty string and the boolean getter returns false when the key has never been written,
 * so callers must treat "" as unset rather than expect null.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.content.Context;

public class AdPrefs {

    /**
     * AdConfig
     */
    public static void setDownloadUrl(String downloadUrl, Context context) {
        // The value is stored under "download_url"; getDownloadUrl reads the same key, so both key
        // strings must change together.
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context).putString("download_url", downloadUrl);
    }

    public static String getDownloadUrl(
            Context context) {
        // Returns "" until setDownloadUrl has run, so callers can test with isEmpty() instead of a
        // null check.
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context).getString("download_url", "");
    }

    public static void setPackageName(String packageName,Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context).putString("package_name", packageName);
    }

    public static String getPackageName(
            Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context).getString("package_name", "");
    }


    public static void setDownloadPriority(String downloadPriority, Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putString("download_priority", downloadPriority);
    }

    public static String getDownloadPriority(
            Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getString("download_priority", "");
    }


    public static void setAdWxId(String wxId,Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putString("ad_wx_id", wxId);
    }

    public static String getAdWxId(Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getString("ad_wx_id", "");
    }

    public static void setAdType(String adType, Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putString("ad_type", adType);
    }

    public static String getAdType(
            Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getString("ad_type", "");
    }

    /**
     * Stored as a boolean, unlike the other settings here, so it must be read with isAdGdtSplash
     * and not with a string getter.
     */
    public static void setAdGdtSplash(boolean adGdtSplash,Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putBoolean("ad_gdt_splash", adGdtSplash);
    }

    public static boolean isAdGdtSplash(Context context) {
        // Defaults to false, so a missing setting reads the same as one explicitly turned off.
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getBoolean("ad_gdt_splash", false);
    }

    public static void setAdSplashLink(String splashLink,Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putString("ad_splash_link", splashLink);
    }

    public static String getAdSplashLink(
            Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getString("ad_splash_link", "");
    }

    public static void setDownloadAppTitle(String downloadAppTitle, Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putString("download_app_title", downloadAppTitle);
    }

    /**
     * Reads the same "download_app_title" key as getDownloadAppTitle, so the two getters always
     * return the same value.
     */
    public static String getDownloadAppTitleAlt(
            Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getString("download_app_title", "");
    }

    public static String getDownloadAppTitle(
            Context context) {
        return com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .getString("download_app_title", "");
    }

    /**
     * The index goes under its own int key, "download_app_title_index", and does not change the
     * title stored by setDownloadAppTitle.
     */
    public static void setDownloadAppTitleIndex(int index, Context context) {
        com.garvinex.suite.utils.prefs.SuitePrefs.getInstance(context)
                .putInt("download_app_title_index", index);
    }

    /**
     * AdConfig End
     */
}
