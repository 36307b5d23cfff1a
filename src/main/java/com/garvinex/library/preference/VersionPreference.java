/*
 * Reads and writes ignored_version in the same preferences file as PreferenceWriter; each get
 * returns a new wrapper with no state of its own.
 */
package com.garvinex.library.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version the user chose to ignore in the upgrade dialog.
 */
public class VersionPreference {

    private SharedPreferences prefs;

    private VersionPreference(Context context) {
        prefs = context.getSharedPreferences(PreferenceWriter.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static VersionPreference get(Context context) {
        return new VersionPreference(context);
    }

    public int getIgnoredVersion() {
        // 0 when the user never ignored a version.
        return prefs.getInt("ignored_version", 0);
    }

    public void setIgnoredVersion(int version) {
        prefs.edit().putInt("ignored_version", version).apply();
    }
}
