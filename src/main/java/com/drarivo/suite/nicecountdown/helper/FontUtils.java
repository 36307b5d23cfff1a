/*
 * Gives numbers, titles and lock-screen text the same typeface, taken from FontCache with the
 * application instance as context. Because each role has its own getter, one role's font can
 * change without touching that role's callers.
 */
package com.drarivo.suite.nicecountdown.helper;

import android.graphics.Typeface;

import com.drarivo.suite.nicecountdown.application.ZUIDaysApplication;
import com.drarivo.suite.nicecountdown.utils.FontCache;

/**
 * The app's typefaces, all from its one font asset. Null while the asset is missing, which keeps
 * the default font.
 */
public class FontUtils {

    public static Typeface getTypeface() {
        return FontCache.getDefaultTypeface(ZUIDaysApplication.getInstance());
    }

    public static Typeface getNumberTypeface() {
        return getTypeface();
    }

    public static Typeface getTitleTypeface() {
        return getTypeface();
    }

    public static Typeface getLockTypeface() {
        return getTypeface();
    }
}
