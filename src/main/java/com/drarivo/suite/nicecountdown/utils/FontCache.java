package com.drarivo.suite.nicecountdown.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for managing fonts
 *
 */
public class FontCache {

    private static final Map<String, Typeface> typefaceCache = new HashMap<String, Typeface> ();

    /**
     * gets the default typeface used in the default Theme
     * @param context Context for asset path
     */
    public static Typeface getDefaultTypeface(Context context) {
        return loadTypeface(context, "fonts/FZLanTingHeiS_Regular.otf");
    }

    /**
     * Loads a typeface from asset, if it is in the cache, it loads it from there
     * @param context <p>Activity Context used for AssetManager</p>
     * @param name <p>FontName for AssetManager</p>
     * @return Typeface
     */
    private static Typeface loadTypeface(Context context, String name) {
        // Locking the map means concurrent first requests for one font create a single Typeface.
        synchronized (typefaceCache) {
            // Keyed by package name and asset path, so the same path under another package caches
            // separately.
            String key = context.getPackageName() + ":" + name;
            if (!typefaceCache.containsKey(key)) {
                try {
                    Typeface tf = Typeface.createFromAsset(context.getAssets(), name);
                    typefaceCache.put(key, tf);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures are not cached, so a later call retries the asset load.
                    return null;
                }
            }
            return  typefaceCache.get(key);
        }
    }
}
