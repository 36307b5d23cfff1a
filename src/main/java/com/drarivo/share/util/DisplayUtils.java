/*
 * Returns the display density factor; for example, 2.0 means 1 dp is 2 px.
 */
package com.drarivo.share.util;

import android.content.Context;

/**
 * Display metrics.
 */
public class DisplayUtils {

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
