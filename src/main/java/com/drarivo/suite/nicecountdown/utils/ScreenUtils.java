/*
 * Fills a new DisplayMetrics from the window service's default display, so callers get the
 * screen's pixel size and density without holding a WindowManager themselves.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * Size and density of the default display.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
