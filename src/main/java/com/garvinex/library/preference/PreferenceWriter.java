/*
 * Each get opens the shared garvinex_upgrade preferences and returns a new writer; put stores one
 * int or string and saves it with apply, in the background.
 */
package com.garvinex.library.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Writes values into the upgrade library's preferences file.
 */
public class PreferenceWriter {

    /**
     * Package-visible so VersionPreference reads and writes the same file.
     */
    static final String PREFS_NAME = "garvinex_upgrade";

    private SharedPreferences prefs;

    private PreferenceWriter(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceWriter get(Context context) {
        return new PreferenceWriter(context);
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
