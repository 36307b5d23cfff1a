/*
 * Tells whether an Intent would find any activity to start, by listing the matching activities
 * from the PackageManager.
 */
package com.garvinex.suite.utils.intent;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers.
 */
public class IntentUtils {

    // True when some activity can handle the intent
    public static boolean canResolveIntent(Context context, Intent intent) {
        // Flag 0 applies no extra match filter.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
