/*
 * Stores and reads the user id as an int under the "uid" key in PrefsManager.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.content.Context;

import com.drarivo.suite.nicecountdown.utils.PrefsManager;

public class UserPrefs {

    public static int getUid(Context context) {
        // Returns 0 when no id has been stored.
        return PrefsManager.getInstance(context).getInt("uid", 0);
    }

    public static void setUid(Context context, int uid) {
        PrefsManager.getInstance(context).putInt("uid", uid);
    }

}
