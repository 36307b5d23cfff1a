/*
 * Hides or shows the on-screen keyboard through the InputMethodManager system service. Hiding
 * needs a window token, which it takes from an Activity's decor view; showing needs no token and
 * acts on whichever view has focus.
 */
package com.drarivo.suite.nicecountdown.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftInputUtils {

    /**
     * Hides the keyboard of the activity's window; other contexts have no window to hide it from.
     */
    public static void hideSoftInput(Context context) {
        if (context instanceof Activity) {
            View view = ((Activity) context).getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The decor view's token stands for the whole window, so the keyboard is hidden
            // whichever child holds the focus.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard for the view that has the focus.
     */
    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
}
