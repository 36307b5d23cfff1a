/*
 * A process-wide wrapper around one private SharedPreferences file named suite.prefs. getInstance
 * builds it once from the application context, and every later call returns that same object.
 */
package com.garvinex.suite.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The helper library's own key/value store.
 */
public class SuitePrefs {

    private static SuitePrefs instance;
    private final SharedPreferences prefs;

    public static synchronized SuitePrefs getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the singleton never holds an activity; the
            // Context passed on later calls is ignored.
            instance = new SuitePrefs(context.getApplicationContext());
        }
        return instance;
    }

    private SuitePrefs(Context context) {
        prefs = context.getSharedPreferences("suite.prefs", Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // commit writes synchronously before it returns, so the value is stored when the call
        // ends, and the calling thread waits for the write.
        prefs.edit().putString(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }
}
