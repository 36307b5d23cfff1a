/*
 * Keeps the app lock password as a plain string under the "APP_PWD" key in PrefsManager, with a
 * check for whether one is set.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.content.Context;

import com.drarivo.suite.nicecountdown.utils.PrefsManager;

public class AppLock {

    public static void setAppPassword(Context context, String password) {
        PrefsManager.getInstance(context).putString("APP_PWD", password);
    }

    public static boolean hasAppPassword(Context context) {
        String pwd = PrefsManager.getInstance(context).getString("APP_PWD", "");
        // An empty string counts as no password, so saving "" through setAppPassword turns the
        // lock off.
        return !pwd.isEmpty();
    }

    public static String getAppPassword(Context context) {
        return PrefsManager.getInstance(context).getString("APP_PWD", "");
    }

}
